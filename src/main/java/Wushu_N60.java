/*
 * Sets up the game once in startApp: the display, five text styles, the strike and hit sound
 * players, the menu and fight canvases, name entry and the progress store, then shows the menu. It
 * then starts a thread that repaints whichever canvas is current every 100 ms until destroyApp
 * clears the running flag. The canvases and helpers are each built with this MIDlet, whose
 * package-visible fields hold the shared fonts, players and settings.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public class Wushu_N60 extends MIDlet
    implements Runnable
{

    public Wushu_N60()
    {
        screenWidth = 240;
        screenHeight = 320;
        volumeLevel = 5;
    }

    public void startApp()
    {
        // startApp can be called again after a pause; a non-null menu canvas means setup is done,
        // so resources and the repaint thread are created only once.
        if(menuCanvas != null)
        {
            return;
        }
        display = Display.getDisplay(this);
        labelFont = new GameFont(0xffffff, Font.STYLE_BOLD, Font.SIZE_SMALL);
        menuFont = new GameFont(0xe0e0e0, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        highlightFont = new GameFont(0xffcc00, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        titleFont = new GameFont(0xff3300, Font.STYLE_BOLD, Font.SIZE_LARGE);
        textFont = new GameFont(0xffffff, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // A loop count of 1 plays each effect once; the field is null if loading or prefetching
        // fails.
        strikeSound = createPlayer(getClass().getResourceAsStream("/strike.mid"), 1);
        hitSound = createPlayer(getClass().getResourceAsStream("/hit.mid"), 1);
        menuCanvas = new MenuCanvas(this);
        gameCanvas = new FightCanvas(this);
        menuCanvas.setFullScreenMode(true);
        gameCanvas.setFullScreenMode(true);
        nameEntry = new NameEntry(this);
        progressStore = new ProgressStore(this);
        display.setCurrent(menuCanvas);
        // The flag must be true before the thread starts, or run's loop would exit at once.
        running = true;
        new Thread(this).start();
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        // The repaint loop ends at its next check, within about 100 ms.
        running = false;
    }

    // Repaints the shown canvas about ten times a second; the canvases move on each paint.
    public void run()
    {
        while(running)
        {
            Displayable shown = display.getCurrent();
            if(shown instanceof Canvas)
            {
                ((Canvas)shown).repaint();
            }
            try
            {
                Thread.sleep(100);
            }
            catch(InterruptedException e) { }
        }
    }

    // Gives the menu a new looping title player, prefetched, when a fight has closed the last one.
    final void createTitlePlayer()
    {
        musicStream = getClass().getResourceAsStream("/title.mid");
        // A loop count of -1 repeats the title music without end.
        musicPlayer = createPlayer(musicStream, -1);
    }

    private Player createPlayer(InputStream stream, int loopCount)
    {
        try
        {
            Player player = Manager.createPlayer(stream, "audio/midi");
            player.setLoopCount(loopCount);
            player.prefetch();
            return player;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    static int screen;
    int screenWidth;
    int screenHeight;
    Display display;
    MenuCanvas menuCanvas;
    FightCanvas gameCanvas;
    NameEntry nameEntry;
    ProgressStore progressStore;
    GameFont labelFont;
    GameFont menuFont;
    GameFont highlightFont;
    GameFont titleFont;
    GameFont textFont;
    int soundMode;
    int volumeLevel;
    InputStream musicStream;
    Player musicPlayer;
    Player strikeSound;
    Player hitSound;
    VolumeControl volumeControl;
    /**
     * Volatile so the repaint thread sees the false written by destroyApp on another thread.
     */
    private volatile boolean running;
}
