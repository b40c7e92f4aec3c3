/*
 * Runs the game in headless MicroEmulator from a fresh home folder and drives it through keypad
 * key events. Each test polls the game's static screen number and its fields, read directly or by
 * reflection, until an expected state appears or a time limit fails the test. Helpers chain
 * together, so toFight goes through toMainMenu and throughStageIntro. Record stores are checked
 * directly and across a relaunch in the same JVM.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Plays the game headless in MicroEmulator, through its keys, and reads its own fields and record stores.
public class WushuTest
{

    /**
     * These are the character codes of the keypad keys '5', '2', '8', '4', '6', '3', '*' and '#'.
     */
    private static final int FIRE = 53, UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, KICK = 51, STAR = 42, POUND = 35;

    /**
     * A condition polled by waitFor and fight. It may throw, so reflective field reads can be used
     * inside lambdas.
     */
    interface Check
    {
        boolean holds() throws Exception;
    }

    /**
     * Replaced on each launch, including the relaunches inside a test.
     */
    private Wushu_N60 midlet;

    @Before
    public void start() throws Exception
    {
        // Pointing user.home at a fixed folder and deleting the emulator folder there gives each
        // test a fresh start.
        File home = new File("target/test-home");
        System.setProperty("user.home", home.getAbsolutePath());
        delete(new File(home, ".microemulator"));
        launch();
    }

    @After
    public void exit()
    {
        // The check skips teardown when the midlet has already ended, as in the exit test. Tests
        // also call this between launches.
        if(MIDletBridge.getCurrentMIDlet() == midlet)
        {
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
        }
    }

    @Test
    public void startLeadsThroughLoadingAndSoundPromptToMainMenu() throws Exception
    {
        waitFor("the second loading screen", () -> Wushu_N60.screen == 98);
        waitFor("the third loading screen", () -> Wushu_N60.screen == 99);
        waitFor("the sound prompt", () -> Wushu_N60.screen == 101);
        // At the sound prompt STAR moves straight to screen 1, and FIRE then reaches the main
        // menu, screen 2.
        press(STAR);
        assertEquals(1, Wushu_N60.screen);
        press(FIRE);
        waitFor("the main menu", () -> Wushu_N60.screen == 2);
        assertSame(midlet.menuCanvas, shown());
    }

    @Test
    public void soundPromptAndMenuItemSwitchTheSound() throws Exception
    {
        waitFor("the sound prompt", () -> Wushu_N60.screen == 101);
        // POUND at the prompt sets soundMode 1, which shows as "Sound On" in menu item 2.
        press(POUND);
        assertEquals(1, midlet.soundMode);
        press(FIRE);
        waitFor("the main menu", () -> Wushu_N60.screen == 2);
        assertEquals("Sound On", menuItems()[2]);
        // Two DOWN presses select menu item 2, so FIRE toggles the sound off and the item's label
        // follows.
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertEquals(0, midlet.soundMode);
        assertEquals("Sound Off", menuItems()[2]);
        waitFor("the title music", () -> midlet.musicPlayer.getState() == Player.STARTED);
    }

    @Test
    public void instructionsTurnPagesAndGoBack() throws Exception
    {
        toMainMenu();
        press(DOWN);
        press(FIRE);
        assertEquals(21, Wushu_N60.screen);
        press(RIGHT);
        // helpPage is private, so it is read by reflection.
        assertEquals(1, field(midlet.menuCanvas, "helpPage"));
        press(LEFT);
        assertEquals(0, field(midlet.menuCanvas, "helpPage"));
        press(STAR);
        assertEquals(2, Wushu_N60.screen);
    }

    @Test
    public void aboutScrollsAndGoesBack() throws Exception
    {
        toMainMenu();
        press(UP);
        press(UP);
        press(FIRE);
        // The screen number changes before the first page is set, so both are awaited together.
        waitFor("the About text", () -> Wushu_N60.screen == 24 && field(midlet.menuCanvas, "pageIndex") == 1);
        press(DOWN);
        waitFor("the second page", () -> field(midlet.menuCanvas, "pageIndex") == 2);
        press(STAR);
        assertEquals(2, Wushu_N60.screen);
    }

    @Test
    public void topScoreKeepsFinishedTotalsAcrossRestart() throws Exception
    {
        toMainMenu();
        // Each finished game feeds its total into the table, and the higher total sorts to row 0.
        finishGame(40);
        finishGame(77);
        assertEquals(77, midlet.menuCanvas.topScores[0]);
        assertEquals(40, midlet.menuCanvas.topScores[1]);
        // UP wraps from item 0 to item 5, so three UP presses reach item 3, which shows screen 23.
        press(UP);
        press(UP);
        press(UP);
        press(FIRE);
        assertEquals(23, Wushu_N60.screen);
        // Relaunching proves the table was stored. Row 2 stays 0 because the home folder was
        // cleared before this test.
        exit();
        launch();
        assertEquals(77, midlet.menuCanvas.topScores[0]);
        assertEquals(40, midlet.menuCanvas.topScores[1]);
        assertEquals(0, midlet.menuCanvas.topScores[2]);
    }

    @Test
    public void startGameLeadsThroughStoryAndStageIntroToTheFight() throws Exception
    {
        toMainMenu();
        press(FIRE);
        assertEquals(20, Wushu_N60.screen);
        press(FIRE);
        assertEquals(2100, Wushu_N60.screen);
        waitFor("the stage intro", () -> midlet.gameCanvas.stageFar != null);
        press(FIRE);
        waitFor("the fight", () -> shown() == midlet.gameCanvas);
        // These are the expected settings for the first opponent.
        assertEquals(1, midlet.gameCanvas.opponentIndex);
        assertEquals(3, midlet.gameCanvas.enemyDelay);
        assertEquals(50, midlet.gameCanvas.maxPower);
        waitFor("the count", () -> midlet.gameCanvas.countdown < 99);
    }

    @Test
    public void landedHitsLowerThePowerBars() throws Exception
    {
        toFight();
        fight("a hit each way", () -> midlet.gameCanvas.bonusScore > 0 && field(midlet.gameCanvas, "playerDamage") > 0);
        // This test expects the enemy's damage to equal four times the bonus score, with each
        // landed hit moving both.
        assertEquals(4 * midlet.gameCanvas.bonusScore, field(midlet.gameCanvas, "enemyDamage"));
    }

    @Test
    public void beatingOpponentOneLevelsUpToOpponentTwo() throws Exception
    {
        toFight();
        // State 2 is the level-up awaited after the first opponent loses.
        fight("the level-up", () -> midlet.gameCanvas.state == 2);
        press(FIRE);
        waitFor("the next stage intro", () -> Wushu_N60.screen == 2100);
        assertEquals(2, midlet.gameCanvas.opponentIndex);
        // Progress is checked both in memory and in the "progress" record store itself.
        assertEquals(1, midlet.menuCanvas.highestStageWon);
        assertEquals(1, storedProgress());
        press(FIRE);
        waitFor("the second fight", () -> shown() == midlet.gameCanvas);
        assertEquals(60, midlet.gameCanvas.maxPower);
    }

    @Test
    public void lostFightLeadsToScoreCardAndTopScore() throws Exception
    {
        toFight();
        fight("a landed hit", () -> midlet.gameCanvas.bonusScore > 0);
        // After one landed hit the player stops attacking and waits up to two minutes for the
        // fight to be lost. The bonus score then becomes the expected round score.
        waitFor(120000, "the lost fight", () -> midlet.gameCanvas.state == 11);
        int skill = midlet.gameCanvas.bonusScore;
        press(FIRE);
        waitFor("the score card", () -> Wushu_N60.screen == 910);
        assertEquals(skill, midlet.gameCanvas.roundScore);
        // At the lost fight's score card the countdown is expected to be 0, and the round score is
        // expected to carry whole into the total.
        assertEquals(0, midlet.gameCanvas.countdown);
        assertEquals(skill, midlet.gameCanvas.totalScore);
        press(STAR);
        waitFor("the main menu", () -> Wushu_N60.screen == 2);
        assertEquals(skill, midlet.menuCanvas.topScores[0]);
    }

    @Test
    public void pauseAndPauseMenu() throws Exception
    {
        toFight();
        // POUND toggles the pause in place, while STAR opens the pause menu, screen 100.
        press(POUND);
        assertTrue(midlet.gameCanvas.paused);
        press(POUND);
        assertTrue(!midlet.gameCanvas.paused);
        press(STAR);
        waitFor("the pause menu", () -> Wushu_N60.screen == 100);
        press(FIRE);
        waitFor("the fight again", () -> shown() == midlet.gameCanvas && !midlet.gameCanvas.paused);
        press(STAR);
        waitFor("the pause menu", () -> Wushu_N60.screen == 100);
        // Pause item 1 restarts at the story screen with opponent 1, and item 2 returns to the
        // main menu.
        press(DOWN);
        press(FIRE);
        assertEquals(20, Wushu_N60.screen);
        assertEquals(1, midlet.gameCanvas.opponentIndex);
        throughStageIntro();
        press(STAR);
        waitFor("the pause menu", () -> Wushu_N60.screen == 100);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertEquals(2, Wushu_N60.screen);
        assertSame(midlet.menuCanvas, shown());
    }

    @Test
    public void exitEndsTheMidlet() throws Exception
    {
        toMainMenu();
        // UP from item 0 wraps to item 5, which ends the midlet.
        press(UP);
        press(FIRE);
        waitFor("the end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    @Test
    public void nameEntryNamesTheStoredScore() throws Exception
    {
        toMainMenu();
        // An empty name keeps "Player". The later 60 under "Li" ranks above the 50.
        enterName(50, "");
        enterName(60, "Li");
        assertEquals("Li", midlet.menuCanvas.topScoreNames[0]);
        assertEquals("Player", midlet.menuCanvas.topScoreNames[1]);
    }

    @Test
    public void saveScoreKeepsTheTopFiveInOrder() throws Exception
    {
        toMainMenu();
        int scores[] = midlet.menuCanvas.topScores;
        String names[] = midlet.menuCanvas.topScoreNames;
        for(int row = 0; row < 5; row++)
        {
            scores[row] = 50 - row * 10;
        }
        // Slot 5 is the unsaved sixth row, and 5 is too low to enter the top five.
        scores[5] = 5;
        midlet.nameEntry.saveScore();
        assertEquals(10, scores[4]);
        // 25 sorts between 30 and 20. The former row-3 entry, expected to be named "D", moves down
        // to row 4.
        scores[5] = 25;
        names[5] = "Z";
        midlet.nameEntry.saveScore();
        assertEquals(30, scores[2]);
        assertEquals(25, scores[3]);
        assertEquals("Z", names[3]);
        assertEquals(20, scores[4]);
        assertEquals("D", names[4]);
    }

    @Test
    public void titleMusicReturnsWhenAFightClosedIt() throws Exception
    {
        toFight();
        fight("the level-up", () -> midlet.gameCanvas.state == 2);
        // The fight's player is kept, so the test can check that it was closed and replaced by a
        // new, prefetched title player.
        Player fightMusic = midlet.musicPlayer;
        press(FIRE);
        waitFor("the next stage intro", () -> Wushu_N60.screen == 2100);
        assertEquals(Player.CLOSED, fightMusic.getState());
        assertNotSame(fightMusic, midlet.musicPlayer);
        assertEquals(Player.PREFETCHED, midlet.musicPlayer.getState());
    }

    @Test
    public void menusWrapAndPagedTextStopsAtItsEnds() throws Exception
    {
        toMainMenu();
        press(UP);
        // Both the main menu and the pause menu wrap in both directions, while the About pages
        // clamp at page 1 and the last page.
        assertEquals(5, field(midlet.menuCanvas, "mainMenuSelection"));
        press(DOWN);
        assertEquals(0, field(midlet.menuCanvas, "mainMenuSelection"));
        press(UP);
        press(UP);
        press(FIRE);
        press(UP);
        waitFor("the first page", () -> field(midlet.menuCanvas, "pageIndex") == 1);
        press(DOWN);
        waitFor("the last page", () -> field(midlet.menuCanvas, "pageIndex") == 2);
        press(DOWN);
        waitFor("the last page kept", () -> field(midlet.menuCanvas, "pageIndex") == 2);
        press(STAR);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        throughStageIntro();
        press(STAR);
        waitFor("the pause menu", () -> Wushu_N60.screen == 100);
        press(UP);
        assertEquals(3, field(midlet.menuCanvas, "pauseMenuSelection"));
        press(DOWN);
        assertEquals(0, field(midlet.menuCanvas, "pauseMenuSelection"));
    }

    @Test
    public void progressIsSavedOnlyWhenHigherThanStored() throws Exception
    {
        toMainMenu();
        // Storing stage 2 and relaunching shows that loading works. Winning stage 1 afterward must
        // leave both the memory and store values at 2.
        midlet.menuCanvas.highestStageWon = 2;
        midlet.progressStore.save();
        exit();
        launch();
        assertEquals(2, midlet.menuCanvas.highestStageWon);
        toFight();
        fight("the level-up", () -> midlet.gameCanvas.state == 2);
        press(FIRE);
        waitFor("the next stage intro", () -> Wushu_N60.screen == 2100);
        assertEquals(2, midlet.menuCanvas.highestStageWon);
        assertEquals(2, storedProgress());
    }

    private void launch()
    {
        // The static screen field survives from an earlier launch in the same JVM, so it is reset
        // first. Otherwise waits on screen numbers could match stale values.
        Wushu_N60.screen = 0;
        // With the system class loader, the game runs on the same classes as the test, so the test
        // can read its static and package-visible fields directly.
        Headless.main(new String[] {
            "--usesystemclassloader", "--rms", "file", "--device", "org/microemu/device/large/device.xml", "Wushu_N60"
        });
        midlet = (Wushu_N60)MIDletBridge.getCurrentMIDlet();
    }

    private void toMainMenu() throws Exception
    {
        waitFor("the sound prompt", () -> Wushu_N60.screen == 101);
        press(STAR);
        press(FIRE);
        // A loaded button image shows that the menu has been drawn, not only selected.
        waitFor("the main menu", () -> Wushu_N60.screen == 2 && field(midlet.menuCanvas, "buttonImage") != 0);
    }

    private void toFight() throws Exception
    {
        toMainMenu();
        press(FIRE);
        throughStageIntro();
    }

    // From the story: the stage intro once it is drawn, then the fight once its count runs.
    private void throughStageIntro() throws Exception
    {
        press(FIRE);
        waitFor("the stage intro", () -> midlet.gameCanvas.stageFar != null);
        press(FIRE);
        waitFor("the fight", () -> shown() == midlet.gameCanvas && midlet.gameCanvas.countdown < 99);
    }

    // Kicks whenever the opponent stands close on the right, until done holds.
    private void fight(String what, Check done) throws Exception
    {
        // The fight fails once two minutes pass, or once the fight state leaves 0 before the
        // condition holds.
        long end = System.currentTimeMillis() + 120000;
        while(!done.holds())
        {
            if(System.currentTimeMillis() > end || midlet.gameCanvas.state != 0)
            {
                fail("no " + what);
            }
            // This is the enemy's screen x minus the player's screen x. For example, enemyX 300,
            // cameraX 100, playerX 170 and playerOffset 0 give 30, so the helper kicks.
            int distance = (field(midlet.gameCanvas, "enemyX") - field(midlet.gameCanvas, "cameraX")) - (field(midlet.gameCanvas, "playerX") - field(midlet.gameCanvas, "playerOffset"));
            if(distance >= 0 && distance <= 50)
            {
                press(KICK);
            }
            Thread.sleep(50);
        }
    }

    // Ends a game at the score card with the given total and takes it to Top Score.
    private void finishGame(int total) throws Exception
    {
        // Setting the total and the screen directly skips playing. Waiting for the score box image
        // makes sure the card has been drawn before STAR leaves it.
        midlet.gameCanvas.totalScore = total;
        Wushu_N60.screen = 910;
        waitFor("the score card", () -> field(midlet.menuCanvas, "scoreBoxImage") != 0);
        press(STAR);
        waitFor("the main menu", () -> Wushu_N60.screen == 2);
    }

    private void enterName(int total, String name) throws Exception
    {
        midlet.gameCanvas.totalScore = total;
        // Screen 13 is set directly, and STAR is expected to lead from it to the name box.
        Wushu_N60.screen = 13;
        press(STAR);
        waitFor("the name entry", () -> shown() == midlet.nameEntry);
        midlet.nameEntry.setString(name);
        // The OK command goes through the emulator's display access, just as a real press would,
        // instead of calling commandAction directly.
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(new Command("OK", Command.OK, 1), midlet.nameEntry);
        waitFor("the main menu", () -> Wushu_N60.screen == 2);
    }

    private int storedProgress() throws Exception
    {
        // Passing false makes a missing store throw, which fails the test.
        RecordStore store = RecordStore.openRecordStore("progress", false);
        int stage = store.getRecord(1)[0];
        store.closeRecordStore();
        return stage;
    }

    private String[] menuItems() throws Exception
    {
        return (String[])value(midlet.menuCanvas, "mainMenuItems");
    }

    private Object shown()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    // Sends a key and waits until the game's event queue has handled it.
    private void press(int key) throws Exception
    {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        final boolean handled[] = new boolean[1];
        // callSerially serializes the runnable with the event stream, so the flag is set only
        // after the key events queued ahead of it have been handled.
        midlet.display.callSerially(() -> handled[0] = true);
        waitFor("the key handled", () -> handled[0]);
    }

    private static void waitFor(String what, Check check) throws Exception
    {
        waitFor(20000, what, check);
    }

    private static void waitFor(long millis, String what, Check check) throws Exception
    {
        // Polls every 20 ms and fails with "no" plus the description once the time is up.
        long end = System.currentTimeMillis() + millis;
        while(!check.holds())
        {
            if(System.currentTimeMillis() > end)
            {
                fail("no " + what);
            }
            Thread.sleep(20);
        }
    }

    // A private field of the game as a number, an image as 1 when it is loaded.
    private static int field(Object owner, String name) throws Exception
    {
        Object value = value(owner, name);
        if(value instanceof Number)
        {
            return ((Number)value).intValue();
        }
        // Non-numeric values count as 1 when set and 0 when null, so an image field works as a
        // loaded test.
        return value == null ? 0 : 1;
    }

    private static Object value(Object owner, String name) throws Exception
    {
        // getDeclaredField looks only at the object's own runtime class, not at its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void delete(File file)
    {
        File files[] = file.listFiles();
        for(int i = 0; files != null && i < files.length; i++)
        {
            // Children are removed first because File.delete leaves a non-empty folder in place.
            // listFiles returns null for plain or missing files, which ends the recursion.
            delete(files[i]);
        }
        file.delete();
    }
}
