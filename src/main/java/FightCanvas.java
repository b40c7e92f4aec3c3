/*
 * Runs a round-based fight between the player and a computer opponent on a MIDP canvas. Each
 * unpaused paint call both draws the scene and advances the game by one tick, so whatever repaints
 * the canvas sets the game speed. Key handlers only set fields such as playerCommand,
 * playerAction, selectedMove, paused and continueRequested, and the next paint acts on them; the
 * enemy's moves are chosen inside paint from screen distance, a random number and frameCounter.
 * The state field picks the fight (0) or a result screen (1, 2, 10, 11), and inside the fight the
 * phase field steps from intro to fighting to a won or lost finish. loadImages has to run before a
 * fight is painted, resetFight restores the per-round values, and releaseImages frees the sprites
 * when control goes back to the menu canvas.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Keeps every fighter, camera, timer and score value in plain fields shared by paint, keyPressed
 * and keyReleased. Screen positions are derived rather than stored: the player is drawn at playerX
 * - playerOffset and the enemy at enemyX - cameraX, each with the sprite's bottom centre on
 * playerY or enemyY. A jump only subtracts a height from that y.
 */
final class FightCanvas extends Canvas {

    /**
     * Shared application object. This canvas reads its screen size, fonts, sound mode, hit and
     * strike sounds, volume level, display, menu canvas and progress store, and it replaces the
     * midlet's musicStream, musicPlayer and volumeControl whenever a round ends.
     */
    private Wushu_N60 midlet;

    /**
     * Copied once from the midlet in the constructor and used for full-screen fills and for
     * centring text and images; a later change to the midlet's size is not seen here.
     */
    private int screenWidth;
    int screenHeight;
    /**
     * Pixels by which the two stage halves are pushed below the bottom edge: their bottom anchor
     * is screenHeight + 20.
     */
    private int groundOffset = 20;
    /**
     * Guard for loadImages. It becomes true after a load and false again in releaseImages, so
     * repeated showNotify calls do not load the images twice.
     */
    private boolean imagesLoaded;

    /**
     * frameCounter advances only during fighting (phase 1) and is zeroed by resetFight. The
     * countdown steps on its multiples of 10, enemy attack choices on its multiples of enemyDelay,
     * and a knockdown finishes on an even value. animTick counts every unpaused paint and wraps
     * from 1000 back to 0.
     */
    private int frameCounter,
      animTick;

    /**
     * One generator shared by all enemy move choices; the result screens build a fresh Random for
     * their image pick instead.
     */
    private Random random = new Random();

    /**
     * Horizontal positions before scrolling. Scrolling can move a fighter on screen without
     * touching these two fields, because playerOffset and cameraX are subtracted when drawing.
     * resetFight starts them at a quarter and three quarters of the screen width.
     */
    private int playerX,
      enemyX;
    /**
     * Ground line for each fighter, used as the bottom of every sprite and hit box. Nothing in
     * this class assigns them, so they must be set before the first fight frame.
     */
    int playerY, enemyY;
    /**
     * phase is 0 for the VS intro, 1 for fighting, 2 once the enemy is down and 4 once the player
     * is down. selectedMove is 0 or 10 and is added to the digit key, so one keypad gives two move
     * sets; moveTimer limits how long 10 stays selected. playerAction and enemyAction are move
     * codes, where 29 means hurt and 30 knocked down. playerCommand and enemyDecision are 0 to
     * stand, 4 to walk left and 6 to walk right. The frame fields alternate 0 and 1, enemyStep and
     * playerActionTimer sequence attacks, and jump heights are pixels above the ground.
     */
    private int phase, phaseTimer, selectedMove, moveTimer,
      playerAction, enemyAction,
      playerCommand, enemyDecision, cameraX,
      playerFrame, enemyFrame, playerActionTimer,
      enemyStep, playerFrame2, enemyFrame2,
      playerJumpHeight, enemyJumpHeight, randomMove;

    /**
     * facing is 0 while the enemy is strictly right of the player and 1 otherwise, and it selects
     * normal or mirrored walk frames for both fighters. playerOffset changes only when the enemy
     * walks or leaps into a screen limit, and resetFight zeroes it. playerHitFlag and
     * enemyAnimTimer run from 1 to 10 after a hit and block further hits on that fighter while
     * non-zero; the two hit timers count hurt frames. Damage counts up to 50 for the player and to
     * maxPower for the enemy. bgOffsetA and bgOffsetB move by half and a quarter of each camera
     * step.
     */
    private int facing, bgOffsetA, bgOffsetB,
      playerOffset, playerHitFlag, playerHitTimer, enemyHitTimer,
      playerDamage, enemyDamage,
      enemyAnimTimer;

    /**
     * enemyDelay is the number of fight ticks between enemy attack choices; it is used as a
     * modulus, so it must not be 0. maxPower is the enemy's health and must also be non-zero,
     * because the enemy health bar divides by it.
     */
    int hitCount, missCount, enemyDelay,
      maxPower;

    /**
     * While true, paint draws only the PAUSED band and skips every game update, and every key
     * except the pause group is ignored.
     */
    boolean paused;

    /**
     * Top-level screen. 0 is the fight, 2 the level-up result, 10 the final win and 11 the loss; 1
     * is drawn as a result screen too. States 1, 2, 10 and 11 all block the pause and menu keys.
     */
    byte state;
    /**
     * totalScore sums roundScore across fights and resetFight does not clear it. countdown is the
     * two-digit timer, starting at 99. bonusScore counts the hits the enemy has taken this round.
     * roundScore is bonusScore + countdown + remaining player health on a win, and bonusScore
     * alone on a loss.
     */
    int totalScore, countdown, roundScore, bonusScore;

    /**
     * Chooses the enemy image folder, the portrait and the damage of each enemy hit (2, 3 or 4 for
     * opponents 1, 2 or 3). It also indexes digitImages when placing the prompt, so it must stay
     * within 0 to 9. A win raises it by one only while it is below 3.
     */
    byte opponentIndex;
    /**
     * The two stage halves, joined at the scrolling x, one drawn right-aligned and one
     * left-aligned. Both are assigned outside this class, and the 5 key on result screens 1 and 2
     * drops stageFar.
     */
    Image stageFar;
    Image stageNear;

    /**
     * Result of the latest collision test for each side. Each is overwritten just before it is
     * read, so a value only matters within one tick.
     */
    private boolean playerHitLanded = false,
      enemyHitLanded = false;
    /**
     * Sprite frames for both fighters, filled by loadImages and cleared by releaseImages. The
     * enemy set comes from a folder picked by opponentIndex, while the player set always comes
     * from the same folder.
     */
    private Image playerWalk0, playerWalk1,
      enemyWalk0, enemyWalk1,
      playerDown, enemyDown,
      playerJump0, enemyJump0,
      playerJump1, enemyJump1,
      playerHurt, enemyHurt,
      playerKick0, enemyKick0,
      playerKick1, enemyKick1,
      playerKick2, enemyKick2,
      playerSpin0, enemySpin0,
      playerSpin1, enemySpin1,
      playerSpin2, enemySpin2,
      playerSpin3, enemySpin3,
      playerSpin4, enemySpin4,
      playerSpin5, enemySpin5,
      playerSpin6, enemySpin6,
      playerSideKickRight, playerSideKickLeft,
      enemySideKickLeft, enemySideKickRight;

    /**
     * Mirrored copies of the walk frames, made with Sprite.TRANS_MIRROR in loadImages and used
     * while facing is 1. releaseImages does not clear these, so they keep their references until
     * the next load replaces them.
     */
    private Image flippedPlayerStand, flippedPlayerWalk1,
      flippedEnemyWalk0, flippedEnemyWalk1;
    /**
     * Health bar images for the player (left) and the enemy (right), plus the HUD panel drawn over
     * the fight every tick.
     */
    private Image powerBarLeft, powerBarRight, background;

    /**
     * opponentPortrait is loaded with the enemy sprites. promptImage and gameOverImage are loaded
     * lazily when a round ends and shown on the result screens.
     */
    private Image opponentPortrait, promptImage,
      gameOverImage;
    /**
     * Ten digit images at index 0 to 9, used by drawCounter and to measure the prompt's offset.
     */
    private Image[] digitImages;

    /**
     * Set by the 5 key on screens 10 and 11, and the next paint of those screens then leaves for
     * the menu. The fight countdown stops while it is set. Nothing in this class clears it.
     */
    boolean continueRequested;

    /**
     * Only copies the screen size and zeroes two counters. Images, positions and timers need
     * loadImages and resetFight before the first fight paint.
     */
    public FightCanvas(Wushu_N60 midlet) {
        hitCount = 0;
        missCount = 0;
        this.midlet = midlet;
        screenWidth = midlet.screenWidth;
        screenHeight = midlet.screenHeight;
    }

    /**
     * Loads the sprites for the current opponentIndex, so opponentIndex must be set first. If the
     * images are already loaded it returns at once, and a pause set by hideNotify then stays on
     * until the pause key toggles it. Otherwise it asks the menu canvas to free its images, then
     * loads three independent groups: enemy, player and panel. An exception in a group is printed
     * and leaves the rest of that group unset, while later groups still load. It ends by unpausing
     * and marking the set as loaded.
     */
    public final void loadImages() {
        if (imagesLoaded) {
            return;
        }

        // Runs before any fight image is created, so the menu's images can be reclaimed first.
        midlet.menuCanvas.releaseImages();

        try {
            // Enemy frames come from /enemyN/, where N is opponentIndex; for example,
            // opponentIndex 2 reads /enemy2/pwk0.png.
            this.enemyWalk0 = Image.createImage("/enemy" + this.opponentIndex + "/pwk0.png");
            this.enemyWalk1 = Image.createImage("/enemy" + this.opponentIndex + "/pwk1.png");
            // The mirrored frames are cut from the whole source image, so they depend on the loads
            // above. If pwk0 fails, the exception skips every later line of this group.
            this.flippedEnemyWalk0 = Image.createImage(this.enemyWalk0, 0, 0, this.enemyWalk0.getWidth(), this.enemyWalk0.getHeight(), Sprite.TRANS_MIRROR);
            this.flippedEnemyWalk1 = Image.createImage(this.enemyWalk1, 0, 0, this.enemyWalk1.getWidth(), this.enemyWalk1.getHeight(), Sprite.TRANS_MIRROR);
            this.enemyDown = Image.createImage("/enemy" + this.opponentIndex + "/pdd.png");
            this.enemyJump0 = Image.createImage("/enemy" + this.opponentIndex + "/pj0.png");
            this.enemyJump1 = Image.createImage("/enemy" + this.opponentIndex + "/pj1.png");
            this.enemyHurt = Image.createImage("/enemy" + this.opponentIndex + "/pht.png");
            this.enemyKick0 = Image.createImage("/enemy" + this.opponentIndex + "/p03.png");
            this.enemyKick1 = Image.createImage("/enemy" + this.opponentIndex + "/p09.png");
            this.enemyKick2 = Image.createImage("/enemy" + this.opponentIndex + "/p08.png");
            this.enemySpin0 = Image.createImage("/enemy" + this.opponentIndex + "/p52.png");
            this.enemySpin1 = Image.createImage("/enemy" + this.opponentIndex + "/p53.png");
            this.enemySpin2 = Image.createImage("/enemy" + this.opponentIndex + "/p59.png");
            this.enemySpin3 = Image.createImage("/enemy" + this.opponentIndex + "/p58.png");
            this.enemySpin4 = Image.createImage("/enemy" + this.opponentIndex + "/p56.png");
            this.enemySpin5 = Image.createImage("/enemy" + this.opponentIndex + "/p51.png");
            this.enemySpin6 = Image.createImage("/enemy" + this.opponentIndex + "/p57.png");
            this.enemySideKickLeft = Image.createImage("/enemy" + this.opponentIndex + "/p5l.png");
            this.enemySideKickRight = Image.createImage("/enemy" + this.opponentIndex + "/p5r.png");
        } catch (Exception ex) {
            // Only prints the error; loading goes on with the player group.
            System.out.println("Error in image Enemy" + ex);
        }
        try {
            // The player group has a fixed folder and does not depend on opponentIndex.
            this.playerWalk0 = Image.createImage("/man/nwk0.png");
            this.playerWalk1 = Image.createImage("/man/nwk1.png");
            this.playerDown = Image.createImage("/man/ndd.png");
            this.playerJump0 = Image.createImage("/man/nj0.png");
            this.playerJump1 = Image.createImage("/man/nj1.png");
            this.playerHurt = Image.createImage("/man/nht.png");
            this.playerKick0 = Image.createImage("/man/n01.png");
            this.playerKick1 = Image.createImage("/man/n07.png");
            this.playerKick2 = Image.createImage("/man/n08.png");
            this.playerSpin0 = Image.createImage("/man/n52.png");
            this.playerSpin1 = Image.createImage("/man/n51.png");
            this.playerSpin2 = Image.createImage("/man/n57.png");
            this.playerSpin3 = Image.createImage("/man/n58.png");
            this.playerSpin4 = Image.createImage("/man/n54.png");
            this.playerSpin5 = Image.createImage("/man/n53.png");
            this.playerSpin6 = Image.createImage("/man/n59.png");
            this.playerSideKickRight = Image.createImage("/man/n5r.png");
            this.playerSideKickLeft = Image.createImage("/man/n5l.png");
            // The mirrored walk0 serves as the left-facing standing frame.
            this.flippedPlayerStand = Image.createImage(this.playerWalk0, 0, 0, this.playerWalk0.getWidth(), this.playerWalk0.getHeight(), Sprite.TRANS_MIRROR);
            this.flippedPlayerWalk1 = Image.createImage(this.playerWalk1, 0, 0, this.playerWalk1.getWidth(), this.playerWalk1.getHeight(), Sprite.TRANS_MIRROR);
        } catch (Exception ex) {
            // Only prints the error; the panel group still loads.
            System.out.println("Error in image Play:" + ex);
        }
        try {
            this.powerBarLeft = Image.createImage("/panel/power_l.png");
            this.powerBarRight = Image.createImage("/panel/power_r.png");
            this.background = Image.createImage("/panel/bg.png");
            // The portrait follows opponentIndex, so the third opponent reads
            // /panel/opponent_3.png.
            this.opponentPortrait = Image.createImage("/panel/opponent_" + this.opponentIndex + ".png");
            this.digitImages = new Image[10];

            // Reads s0.png to s9.png, so digitImages[d] shows the digit d.
            for (int digit = 0; digit < this.digitImages.length; digit++) {
                this.digitImages[digit] = Image.createImage("/panel/s" + digit + ".png");
            }
        } catch (Exception ex) {
            // A failure here can leave digitImages partly filled; the other groups are unaffected.
            System.out.println("Error in image loading" + ex);
        }

        // Clears the pause left by releaseImages, so the fight runs again once loaded.
        this.paused = false;
        this.imagesLoaded = true;
    }

    /**
     * Drops the references to the fighter sprites, power bars, panel, digits and result images,
     * asks for garbage collection and marks the set as unloaded, so the next loadImages reloads
     * everything. It also pauses the canvas, so a later paint draws only the PAUSED band and
     * touches none of the cleared images.
     */
    public final void releaseImages() {
        try {
            this.powerBarLeft = null;
            this.powerBarRight = null;
            this.enemyWalk0 = null;
            this.enemyWalk1 = null;
            this.enemyDown = null;
            this.enemyJump0 = null;
            this.enemyJump1 = null;
            this.enemyHurt = null;
            this.enemyKick0 = null;
            this.enemyKick1 = null;
            this.enemyKick2 = null;
            this.enemySpin0 = null;
            this.enemySpin1 = null;
            this.enemySpin2 = null;
            this.enemySpin3 = null;
            this.enemySpin4 = null;
            this.enemySpin5 = null;
            this.enemySpin6 = null;
            this.enemySideKickLeft = null;
            this.enemySideKickRight = null;
            this.playerWalk0 = null;
            this.playerWalk1 = null;
            this.playerDown = null;
            this.playerJump0 = null;
            this.playerJump1 = null;
            this.playerHurt = null;
            this.playerKick0 = null;
            this.playerKick1 = null;
            this.playerKick2 = null;
            this.playerSpin0 = null;
            this.playerSpin1 = null;
            this.playerSpin2 = null;
            this.playerSpin3 = null;
            this.playerSpin4 = null;
            this.playerSpin5 = null;
            this.playerSpin6 = null;
            this.playerSideKickRight = null;
            this.playerSideKickLeft = null;
            this.background = null;
            this.digitImages = null;
            this.gameOverImage = null;
            this.promptImage = null;
            // System.gc runs only after every reference is cleared, so the images are no longer
            // reachable from this canvas when collection is requested.
            System.gc();
            this.imagesLoaded = false;
        } catch (Exception ex) {
            System.out.println("Error in image loading" + ex);
        }
        // Outside the try, so the canvas is paused even if clearing throws.
        this.paused = true;
    }

    /**
     * Called when the canvas becomes visible; it reloads the images only if releaseImages ran in
     * between.
     */
    public final void showNotify() {
        this.loadImages();
    }

    /**
     * Called when the canvas is hidden, for example after the star key shows the menu. The pause
     * stops every update, and the repaint draws the PAUSED band.
     */
    public final void hideNotify() {
        this.paused = true;
        this.repaint();
    }

    // Bounding-box overlap of two bottom-centre anchored images.
    private static boolean collides(Image first, Image second, int firstX, int firstY, int secondX, int secondY) {
        // Each box is the full image size, centred on its x and resting on its y. Edges that only
        // touch still count as a hit because the tests use >=. Example: a 20-wide box at x 100
        // spans 90 to 110, and a 30-wide box at x 125 spans 110 to 140, so 110 >= 110 gives a hit;
        // at x 130 the second box spans 115 to 145 and there is no hit.
        boolean hit = false;
        int firstWidth = first.getWidth();
        int firstHeight = first.getHeight();
        int secondWidth = second.getWidth();
        int secondHeight = second.getHeight();
        // Integer division puts the odd pixel on the right: a 21-wide image at x 100 spans 90 to
        // 111.
        int firstLeft = firstX - (firstWidth / 2);
        int secondLeft = secondX - (secondWidth / 2);
        // The top is the anchor y minus the full height, because sprites are anchored at their
        // bottom. Callers lower a box by passing y plus half a height.
        int firstTop = firstY - firstHeight;
        int secondTop = secondY - secondHeight;

        // The first two tests check horizontal overlap and the last two vertical overlap, each as
        // one box's far edge reaching the other's near edge.
        if (firstLeft + firstWidth >= secondLeft && firstLeft <= secondLeft + secondWidth && secondTop + secondHeight >= firstTop && firstTop + firstHeight >= secondTop) {
            hit = true;
        }
        return hit;
    }

    /**
     * Draws and advances one game tick per call unless paused. In a fight tick the enemy's move
     * runs first and the player's second, so a hit the enemy lands this tick already puts the
     * player in hurt action 29 before the player's switch draws it. The HUD is drawn after both
     * fighters, so it lies on top of them.
     */
    public final void paint(Graphics g) {
        if (!this.paused) {
            // The whole screen is cleared to black each tick, so nothing from the previous frame
            // remains.
            g.setColor(0);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);

            // animTick goes 999, 1000, then back to 0.
            if (this.animTick < 1000) {
                ++this.animTick;
            } else {
                this.animTick = 0;
            }

            // Only state 0 changes game values; the other cases draw a result screen and wait for
            // the 5 key.
            switch (this.state) {
                case 0:
                    // Keeps the stage join within half a screen of the centre. The movement code
                    // limits cameraX to ±120 on its own, so this clamp only takes effect on
                    // screens narrower than 240 pixels.
                    if (this.cameraX > this.screenWidth / 2) {
                        this.cameraX = this.screenWidth / 2;
                    } else if (this.cameraX < -this.screenWidth / 2) {
                        this.cameraX = -this.screenWidth / 2;
                    }

                    // Anchor 40 is RIGHT|BOTTOM and 36 is LEFT|BOTTOM, so stageFar ends and
                    // stageNear begins at the same x, and a larger cameraX shifts both left.
                    // Example: a 176-pixel screen with cameraX 16 puts the join at x 72.
                    g.drawImage(this.stageFar, this.screenWidth / 2 - this.cameraX, this.screenHeight + this.groundOffset, 40);
                    g.drawImage(this.stageNear, this.screenWidth / 2 - this.cameraX, this.screenHeight + this.groundOffset, 36);

                    // Phase 0 shows the intro, phase 1 is the fight, and phases 2 and 4 each run
                    // once to finish the round as won or lost.
                    switch (this.phase) {
                        case 0:
                            // Tick trace: on the first tick phaseTimer goes from 0 to 1 here and
                            // to 2 below without showing VS. The ticks with phaseTimer 2 to 7 show
                            // VS, and at 8 the intro ends, so VS appears on six of eight ticks.
                            if (this.phaseTimer == 0) {
                                ++this.phaseTimer;
                            } else if (this.phaseTimer < 8) {
                                this.midlet.titleFont.drawString(g, "VS", this.screenWidth / 2, this.screenHeight / 2, 17);
                            }

                            // The fighters are drawn without the camera or offset terms.
                            // resetFight leaves both at 0, so these match the positions used once
                            // fighting starts.
                            g.drawImage(this.playerWalk0, this.playerX, this.playerY, 33);
                            g.drawImage(this.enemyWalk0, this.enemyX, this.enemyY, 33);
                            if (this.phaseTimer < 8) {
                                if (this.phaseTimer > 0) {
                                    ++this.phaseTimer;
                                }
                            } else {
                                this.phaseTimer = 0;
                                this.phase = 1;
                            }
                            break;
                        case 1:
                            // frameCounter advances only while fighting, so the countdown and the
                            // enemy's timing do not run during the intro.
                            ++this.frameCounter;
                            // The timer drops one step every 10 ticks and stops at 0; from 99 it
                            // reaches 0 after 990 fighting ticks. At 0 its share of the win score
                            // is gone.
                            if (this.frameCounter % 10 == 0 && this.countdown > 0 && !this.continueRequested) {
                                --this.countdown;
                            }

                            // The special set stays selected for 11 ticks: moveTimer climbs from 0
                            // to 10, and the tick after that restores set 0. A second press of 5
                            // inside the window switches back early.
                            if (this.selectedMove == 10) {
                                if (this.moveTimer < 10) {
                                    ++this.moveTimer;
                                } else {
                                    this.selectedMove = 0;
                                    this.moveTimer = 0;
                                }
                            }

                            // Once set to 1, the window climbs to 10 and then drops to 0, about
                            // ten ticks; any value outside 1 to 9 is forced to 0. Player attacks
                            // require enemyAnimTimer to be 0, so the enemy cannot be hit again
                            // inside its window.
                            if (this.enemyAnimTimer > 0 && this.enemyAnimTimer < 10) {
                                ++this.enemyAnimTimer;
                            } else {
                                this.enemyAnimTimer = 0;
                            }

                            // Same window for the player; every enemy attack tests for
                            // playerHitFlag == 0.
                            if (this.playerHitFlag > 0 && this.playerHitFlag < 10) {
                                ++this.playerHitFlag;
                            } else {
                                this.playerHitFlag = 0;
                            }

                            // Action 0 is the idle state that walks or picks an attack. Most other
                            // codes play a fixed sequence and return to 0 by themselves; 29
                            // returns to 0 or moves on to 30, and 30 ends the round.
                            switch (this.enemyAction) {
                                case 0:
                                    // enemy walks towards the player, otherwise picks a random attack
                                    if (this.enemyX - this.cameraX - (this.playerX - this.playerOffset) > 25) {
                                        // Distances compare screen positions. Example: an enemy at
                                        // 132 and a player at 44 are 88 apart, more than 25, so
                                        // the enemy walks left.
                                        this.enemyDecision = 4;
                                    } else if (this.playerX - this.playerOffset - (this.enemyX - this.cameraX) > 25) {
                                        // Mirror case: more than 25 pixels left of the player, so
                                        // the enemy walks right.
                                        this.enemyDecision = 6;
                                    } else {
                                        // Within 25 pixels the enemy stands and may attack, but
                                        // only on ticks where frameCounter is a multiple of
                                        // enemyDelay. With enemyDelay 8, a choice happens at ticks
                                        // 8, 16, 24 and so on.
                                        this.enemyFrame = 0;
                                        this.enemyDecision = 0;
                                        // From the right, any of ten moves can be picked: Math.abs
                                        // of nextInt() % 10 gives 0 to 9, and each value maps to
                                        // one action code. The step, frame and jump height are
                                        // zeroed first, so the chosen sequence starts from its
                                        // first frame.
                                        if (this.enemyX - this.cameraX > this.playerX - this.playerOffset && this.frameCounter % this.enemyDelay == 0) {
                                            this.randomMove = Math.abs(this.random.nextInt() % 10);
                                            this.enemyFrame2 = 0;
                                            this.enemyStep = 0;
                                            this.enemyJumpHeight = 0;
                                            switch (this.randomMove) {
                                                case 0:
                                                    this.enemyAction = 1;
                                                    break;
                                                case 1:
                                                    this.enemyAction = 3;
                                                    break;
                                                case 2:
                                                    this.enemyAction = 7;
                                                    break;
                                                case 3:
                                                    this.enemyAction = 8;
                                                    break;
                                                case 4:
                                                    this.enemyAction = 9;
                                                    break;
                                                case 5:
                                                    this.enemyAction = 11;
                                                    break;
                                                case 6:
                                                    this.enemyAction = 12;
                                                    break;
                                                case 7:
                                                    this.enemyAction = 14;
                                                    break;
                                                case 8:
                                                    this.enemyAction = 17;
                                                    break;
                                                case 9:
                                                    this.enemyAction = 18;
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        // From the left only three moves are offered: 9, a leap
                                        // with no hit test, and 13 and 19, whose hit tests look
                                        // for the player at or right of the enemy.
                                        if (this.enemyX - this.cameraX < this.playerX - this.playerOffset && this.frameCounter % this.enemyDelay == 0) {
                                            this.randomMove = Math.abs(this.random.nextInt() % 3);
                                            this.enemyFrame2 = 0;
                                            this.enemyStep = 0;
                                            this.enemyJumpHeight = 0;
                                            switch (this.randomMove) {
                                                case 0:
                                                    this.enemyAction = 9;
                                                    break;
                                                case 1:
                                                    this.enemyAction = 13;
                                                    break;
                                                case 2:
                                                    this.enemyAction = 19;
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        // When both are at the same screen x, the player's half of
                                        // the screen decides: the right half uses the ten-move
                                        // list and the left half uses the three-move list.
                                        if (this.enemyX - this.cameraX == this.playerX - this.playerOffset) {
                                            if (this.playerX - this.playerOffset >= this.screenWidth / 2) {
                                                if (this.frameCounter % this.enemyDelay == 0) {
                                                    this.randomMove = Math.abs(this.random.nextInt() % 10);
                                                    this.enemyFrame2 = 0;
                                                    this.enemyStep = 0;
                                                    this.enemyJumpHeight = 0;
                                                    switch (this.randomMove) {
                                                        case 0:
                                                            this.enemyAction = 1;
                                                            break;
                                                        case 1:
                                                            this.enemyAction = 3;
                                                            break;
                                                        case 2:
                                                            this.enemyAction = 7;
                                                            break;
                                                        case 3:
                                                            this.enemyAction = 8;
                                                            break;
                                                        case 4:
                                                            this.enemyAction = 9;
                                                            break;
                                                        case 5:
                                                            this.enemyAction = 11;
                                                            break;
                                                        case 6:
                                                            this.enemyAction = 12;
                                                            break;
                                                        case 7:
                                                            this.enemyAction = 14;
                                                            break;
                                                        case 8:
                                                            this.enemyAction = 17;
                                                            break;
                                                        case 9:
                                                            this.enemyAction = 18;
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                            } else if (this.frameCounter % this.enemyDelay == 0) {
                                                this.randomMove = Math.abs(this.random.nextInt() % 3);
                                                this.enemyFrame2 = 0;
                                                this.enemyStep = 0;
                                                this.enemyJumpHeight = 0;
                                                switch (this.randomMove) {
                                                    case 0:
                                                        this.enemyAction = 9;
                                                        break;
                                                    case 1:
                                                        this.enemyAction = 13;
                                                        break;
                                                    case 2:
                                                        this.enemyAction = 19;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        }
                                    }

                                    // Draws and moves according to the decision made above;
                                    // decision 0 draws the stance without moving.
                                    switch (this.enemyDecision) {
                                        case 0:
                                            // facing is updated in the player's idle branch, which
                                            // runs after this switch, so the enemy's stance shows
                                            // the previous tick's value.
                                            switch (this.facing) {
                                                case 0:
                                                    g.drawImage(this.enemyWalk0, this.enemyX - this.cameraX, this.enemyY, 33);
                                                    break;
                                                case 1:
                                                    g.drawImage(this.flippedEnemyWalk0, this.enemyX - this.cameraX, this.enemyY, 33);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        case 4:
                                            switch (this.facing) {
                                                case 0:
                                                    // enemyFrame alternates 0 and 1 each tick, swapping
                                                    // walk1 and walk0 to make a two-frame walk cycle.
                                                    switch (this.enemyFrame) {
                                                        case 0:
                                                            g.drawImage(this.enemyWalk1, this.enemyX - this.cameraX, this.enemyY, 33);
                                                            break;
                                                        case 1:
                                                            g.drawImage(this.enemyWalk0, this.enemyX - this.cameraX, this.enemyY, 33);
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                case 1:
                                                    switch (this.enemyFrame) {
                                                        case 0:
                                                            g.drawImage(this.flippedEnemyWalk1, this.enemyX - this.cameraX, this.enemyY, 33);
                                                            break;
                                                        case 1:
                                                            g.drawImage(this.flippedEnemyWalk0, this.enemyX - this.cameraX, this.enemyY, 33);
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }

                                            // The frame flips after drawing, so the next tick
                                            // shows the other image.
                                            if (this.enemyFrame < 1) {
                                                ++this.enemyFrame;
                                            } else {
                                                this.enemyFrame = 0;
                                            }

                                            // The enemy walks 8 pixels left until its screen x
                                            // reaches 40. At that limit cameraX and playerOffset
                                            // both drop by 8, so both fighters and the stage join
                                            // move 8 pixels right on screen. This happens only
                                            // while cameraX is above -120 and the player is left
                                            // of x 200.
                                            if (this.enemyX - this.cameraX > 40) {
                                                this.enemyX -= 8;
                                            } else if (this.cameraX > -120 && this.playerX - this.playerOffset < 200) {
                                                this.playerOffset -= 8;
                                                this.cameraX -= 8;
                                                this.bgOffsetA -= 4;
                                                this.bgOffsetB -= 2;
                                            }
                                            break;
                                        case 6:
                                            switch (this.facing) {
                                                case 0:
                                                    switch (this.enemyFrame) {
                                                        case 0:
                                                            g.drawImage(this.enemyWalk1, this.enemyX - this.cameraX, this.enemyY, 33);
                                                            break;
                                                        case 1:
                                                            g.drawImage(this.enemyWalk0, this.enemyX - this.cameraX, this.enemyY, 33);
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                case 1:
                                                    switch (this.enemyFrame) {
                                                        case 0:
                                                            g.drawImage(this.flippedEnemyWalk1, this.enemyX - this.cameraX, this.enemyY, 33);
                                                            break;
                                                        case 1:
                                                            g.drawImage(this.flippedEnemyWalk0, this.enemyX - this.cameraX, this.enemyY, 33);
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }

                                            if (this.enemyFrame < 1) {
                                                ++this.enemyFrame;
                                            } else {
                                                this.enemyFrame = 0;
                                            }

                                            // Mirror of the walk left: 8 pixels right until screen
                                            // x 200, then cameraX and playerOffset grow by 8,
                                            // shifting both fighters and the stage left. This
                                            // applies while cameraX is below 120 and the player is
                                            // right of x 40.
                                            if (this.enemyX - this.cameraX < 200) {
                                                this.enemyX += 8;
                                            } else if (this.cameraX < 120 && this.playerX - this.playerOffset > 40) {
                                                this.playerOffset += 8;
                                                this.cameraX += 8;
                                                this.bgOffsetA += 4;
                                                this.bgOffsetB += 2;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 1:
                                    // Action 1, a kick, is drawn for three ticks (enemyStep 0, 1,
                                    // 2), and a hit is tested on each of them.
                                    g.drawImage(this.enemyKick0, this.enemyX - this.cameraX, this.enemyY, 33);
                                    // The player is tested only if not already hurt, outside the
                                    // after-hit window, and at or left of the enemy. The player's
                                    // body box always takes playerWalk1's size, whatever frame is
                                    // shown.
                                    if (this.playerAction != 29 && this.playerHitFlag == 0 && this.playerX - this.playerOffset <= this.enemyX - this.cameraX) {
                                        this.playerHitLanded = collides(this.playerWalk1, this.enemyKick0, this.playerX - this.playerOffset, this.playerY, this.enemyX - this.cameraX, this.enemyY);
                                        if (this.playerHitLanded) {
                                            // Sound plays only when soundMode is 0. A
                                            // MediaException from start is printed, and the hit
                                            // still counts.
                                            if (this.midlet.soundMode == 0) {
                                                try {
                                                    this.midlet.hitSound.start();
                                                } catch (MediaException ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                            // Zeroing playerHitTimer starts the player's
                                            // three-tick hurt sequence; the damage is applied when
                                            // it ends.
                                            this.playerHitTimer = 0;
                                            // This replaces whatever the player was doing,
                                            // including a jump or an attack under way, starting
                                            // with this same tick.
                                            this.playerAction = 29;
                                        }
                                    }
                                    // enemyStep goes from 0 to 1, then from 1 to 2, and on the
                                    // third tick the kick ends back in action 0.
                                    if (this.enemyStep < 2) {
                                        ++this.enemyStep;
                                    } else {
                                        this.enemyAction = 0;
                                        this.enemyStep = 0;
                                    }
                                    break;
                                case 2:
                                    // Action 2 is a leap in place; the two jump frames alternate
                                    // each tick.
                                    switch (this.enemyFrame2) {
                                        case 0:
                                            g.drawImage(this.enemyJump0, this.enemyX - this.cameraX, this.enemyY - this.enemyJumpHeight, 33);
                                            break;
                                        case 1:
                                            g.drawImage(this.enemyJump1, this.enemyX - this.cameraX, this.enemyY - this.enemyJumpHeight, 33);
                                            break;
                                        default:
                                            break;
                                    }
                                    if (this.enemyFrame2 < 1) {
                                        ++this.enemyFrame2;
                                    } else {
                                        this.enemyFrame2 = 0;
                                    }
                                    // The enemy rises 20 per tick to 100, then falls while above
                                    // 40. Trace: 0, 20, 40, 60, 80, 100, a turning tick, then 80,
                                    // 60, 40, and the action ends. enemyJumpHeight is left at 40
                                    // here; the next attack choice zeroes it, and the idle frames
                                    // ignore it.
                                    switch (this.enemyStep) {
                                        case 0:
                                            if (this.enemyJumpHeight < 100) {
                                                this.enemyJumpHeight += 20;
                                            } else {
                                                this.enemyStep = 1;
                                            }
                                            break;
                                        case 1:
                                            if (this.enemyJumpHeight > 40) {
                                                this.enemyJumpHeight -= 20;
                                            } else {
                                                this.enemyAction = 0;
                                                this.enemyStep = 0;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 3:
                                    switch (this.enemyFrame2) {
                                        case 0:
                                            g.drawImage(this.enemyJump0, this.enemyX - this.cameraX, this.enemyY - this.enemyJumpHeight, 33);
                                            break;
                                        case 1:
                                            g.drawImage(this.enemyJump1, this.enemyX - this.cameraX, this.enemyY - this.enemyJumpHeight, 33);
                                            break;
                                        default:
                                            break;
                                    }
                                    if (this.enemyFrame2 < 1) {
                                        ++this.enemyFrame2;
                                    } else {
                                        this.enemyFrame2 = 0;
                                    }
                                    // Action 3 is a leap left. The enemy rises 20 per tick to 120
                                    // and falls back to 0, moving 16 pixels left on every airborne
                                    // step, or scrolling by 16 at the left limit with the same
                                    // bounds as walking. Starting from 0 it takes six rising
                                    // ticks, one turning tick, six falling ticks and one ending
                                    // tick.
                                    switch (this.enemyStep) {
                                        case 0:
                                            if (this.enemyJumpHeight < 120) {
                                                this.enemyJumpHeight += 20;
                                                if (this.enemyX - this.cameraX > 40) {
                                                    this.enemyX -= 16;
                                                } else if (this.cameraX > -120 && this.playerX - this.playerOffset < 200) {
                                                    this.playerOffset -= 16;
                                                    this.cameraX -= 16;
                                                    this.bgOffsetA -= 8;
                                                    this.bgOffsetB -= 4;
                                                }
                                            } else {
                                                this.enemyStep = 1;
                                            }
                                            break;
                                        case 1:
                                            // Falling stops at 0 exactly, because 120 is six steps
                                            // of 20.
                                            if (this.enemyJumpHeight > 0) {
                                                this.enemyJumpHeight -= 20;
                                                if (this.enemyX - this.cameraX > 40) {
                                                    this.enemyX -= 16;
                                                } else if (this.cameraX > -120 && this.playerX - this.playerOffset < 200) {
                                                    this.playerOffset -= 16;
                                                    this.cameraX -= 16;
                                                    this.bgOffsetA -= 8;
                                                    this.bgOffsetB -= 4;
                                                }
                                            } else {
                                                this.enemyAction = 0;
                                                this.enemyStep = 0;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 7:
                                    // Action 7 follows the same three-tick kick pattern as action
                                    // 1, using the enemyKick1 frame.
                                    g.drawImage(this.enemyKick1, this.enemyX - this.cameraX, this.enemyY, 33);
                                    if (this.playerAction != 29 && this.playerHitFlag == 0 && this.playerX - this.playerOffset <= this.enemyX - this.cameraX) {
                                        this.playerHitLanded = collides(this.playerWalk1, this.enemyKick1, this.playerX - this.playerOffset, this.playerY, this.enemyX - this.cameraX, this.enemyY);
                                        if (this.playerHitLanded) {
                                            if (this.midlet.soundMode == 0) {
                                                try {
                                                    this.midlet.hitSound.start();
                                                } catch (MediaException ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                            this.playerHitTimer = 0;
                                            this.playerAction = 29;
                                        }
                                    }
                                    if (this.enemyStep < 2) {
                                        ++this.enemyStep;
                                    } else {
                                        this.enemyAction = 0;
                                        this.enemyStep = 0;
                                    }
                                    break;
                                case 8:
                                    // Action 8 follows the same three-tick kick pattern, using
                                    // enemyKick2.
                                    g.drawImage(this.enemyKick2, this.enemyX - this.cameraX, this.enemyY, 33);
                                    if (this.playerAction != 29 && this.playerHitFlag == 0 && this.playerX - this.playerOffset <= this.enemyX - this.cameraX) {
                                        this.playerHitLanded = collides(this.playerWalk1, this.enemyKick2, this.playerX - this.playerOffset, this.playerY, this.enemyX - this.cameraX, this.enemyY);
                                        if (this.playerHitLanded) {
                                            if (this.midlet.soundMode == 0) {
                                                try {
                                                    this.midlet.hitSound.start();
                                                } catch (MediaException ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                            this.playerHitTimer = 0;
                                            this.playerAction = 29;
                                        }
                                    }
                                    if (this.enemyStep < 2) {
                                        ++this.enemyStep;
                                    } else {
                                        this.enemyAction = 0;
                                        this.enemyStep = 0;
                                    }
                                    break;
                                case 9:
                                    switch (this.enemyFrame2) {
                                        case 0:
                                            g.drawImage(this.enemyJump0, this.enemyX - this.cameraX, this.enemyY - this.enemyJumpHeight, 33);
                                            break;
                                        case 1:
                                            g.drawImage(this.enemyJump1, this.enemyX - this.cameraX, this.enemyY - this.enemyJumpHeight, 33);
                                            break;
                                        default:
                                            break;
                                    }
                                    if (this.enemyFrame2 < 1) {
                                        ++this.enemyFrame2;
                                    } else {
                                        this.enemyFrame2 = 0;
                                    }
                                    // Action 9 is the rightward twin of action 3, moving +16 per
                                    // step or scrolling the other way at the right limit. It has
                                    // no hit test, and on landing it clears the step, the action
                                    // and the height.
                                    switch (this.enemyStep) {
                                        case 0:
                                            if (this.enemyJumpHeight < 120) {
                                                this.enemyJumpHeight += 20;
                                                if (this.enemyX - this.cameraX < 200) {
                                                    this.enemyX += 16;
                                                } else if (this.cameraX < 120 && this.playerX - this.playerOffset > 40) {
                                                    this.playerOffset += 16;
                                                    this.cameraX += 16;
                                                    this.bgOffsetA += 8;
                                                    this.bgOffsetB += 4;
                                                }
                                            } else {
                                                this.enemyStep = 1;
                                            }
                                            break;
                                        case 1:
                                            if (this.enemyJumpHeight > 0) {
                                                this.enemyJumpHeight -= 20;
                                                if (this.enemyX - this.cameraX < 200) {
                                                    this.enemyX += 16;
                                                } else if (this.cameraX < 120 && this.playerX - this.playerOffset > 40) {
                                                    this.playerOffset += 16;
                                                    this.cameraX += 16;
                                                    this.bgOffsetA += 8;
                                                    this.bgOffsetB += 4;
                                                }
                                            } else {
                                                this.enemyStep = 0;
                                                this.enemyAction = 0;
                                                this.enemyJumpHeight = 0;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 11:
                                    // Action 11 is a two-stage spin. The first tick only draws the
                                    // side-kick wind-up and moves enemyFrame2 to 1, then the
                                    // strike frame runs for three ticks with hit tests, four ticks
                                    // in all. Its hits play strikeSound rather than hitSound.
                                    switch (this.enemyFrame2) {
                                        case 0:
                                            g.drawImage(this.enemySideKickRight, this.enemyX - this.cameraX, this.enemyY, 33);
                                            // Moving to frame 1 here shows the wind-up for exactly
                                            // one tick.
                                            this.enemyFrame2 = 1;
                                            break;
                                        case 1:
                                            g.drawImage(this.enemySpin1, this.enemyX - this.cameraX, this.enemyY, 33);
                                            if (this.playerAction != 29 && this.playerHitFlag == 0 && this.playerX - this.playerOffset <= this.enemyX - this.cameraX) {
                                                this.playerHitLanded = collides(this.playerWalk1, this.enemySpin1, this.playerX - this.playerOffset, this.playerY, this.enemyX - this.cameraX, this.enemyY);
                                                if (this.playerHitLanded) {
                                                    if (this.midlet.soundMode == 0) {
                                                        try {
                                                            this.midlet.strikeSound.start();
                                                        } catch (MediaException ex) {
                                                            ex.printStackTrace();
                                                        }
                                                    }
                                                    this.playerHitTimer = 0;
                                                    this.playerAction = 29;
                                                }
                                            }
                                            if (this.enemyStep < 2) {
                                                ++this.enemyStep;
                                            } else {
                                                this.enemyAction = 0;
                                                this.enemyStep = 0;
                                                // enemyFrame2 is cleared on exit, so the next spin
                                                // again starts with its wind-up.
                                                this.enemyFrame2 = 0;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 12:
                                    // Action 12 is a flying spin, drawn and tested at its raised
                                    // height. It rises 20 per tick to 80, falls while above 40,
                                    // then drops to the ground. Trace: 0, 20, 40, 60, 80, a
                                    // turning tick, 60, 40, end.
                                    g.drawImage(this.enemySpin0, this.enemyX - this.cameraX, this.enemyY - this.enemyJumpHeight, 33);
                                    if (this.playerAction != 29 && this.playerHitFlag == 0 && this.playerX - this.playerOffset <= this.enemyX - this.cameraX) {
                                        // The enemy's box is raised by the same jump height the
                                        // frame is drawn at.
                                        this.playerHitLanded = collides(this.playerWalk1, this.enemySpin0, this.playerX - this.playerOffset, this.playerY, this.enemyX - this.cameraX, this.enemyY - this.enemyJumpHeight);
                                        if (this.playerHitLanded) {
                                            if (this.midlet.soundMode == 0) {
                                                try {
                                                    this.midlet.strikeSound.start();
                                                } catch (MediaException ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                            this.playerHitTimer = 0;
                                            this.playerAction = 29;
                                        }
                                    }

                                    // The move happens before the height update on every tick, so
                                    // the spin travels 8 pixels on each of its 8 ticks, 64 pixels
                                    // in all, unless it scrolls instead.
                                    if (this.enemyX - this.cameraX > 40) {
                                        this.enemyX -= 8;
                                    } else if (this.cameraX > -120 && this.playerX - this.playerOffset < 200) {
                                        this.playerOffset -= 8;
                                        this.cameraX -= 8;
                                        this.bgOffsetA -= 4;
                                        this.bgOffsetB -= 2;
                                    }

                                    switch (this.enemyStep) {
                                        case 0:
                                            if (this.enemyJumpHeight < 80) {
                                                this.enemyJumpHeight += 20;
                                            } else {
                                                this.enemyStep = 1;
                                            }
                                            break;
                                        case 1:
                                            if (this.enemyJumpHeight > 40) {
                                                this.enemyJumpHeight -= 20;
                                            } else {
                                                // The enemy snaps to the ground from 40 instead of
                                                // falling further.
                                                this.enemyJumpHeight = 0;
                                                this.enemyAction = 0;
                                                this.enemyStep = 0;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 13:
                                    // Action 13 mirrors 11, with the left wind-up and the
                                    // enemySpin5 frame, and it tests only a player at or right of
                                    // the enemy.
                                    switch (this.enemyFrame2) {
                                        case 0:
                                            g.drawImage(this.enemySideKickLeft, this.enemyX - this.cameraX, this.enemyY, 33);
                                            this.enemyFrame2 = 1;
                                            break;
                                        case 1:
                                            g.drawImage(this.enemySpin5, this.enemyX - this.cameraX, this.enemyY, 33);
                                            if (this.playerAction != 29 && this.playerHitFlag == 0 && this.playerX - this.playerOffset >= this.enemyX - this.cameraX) {
                                                this.playerHitLanded = collides(this.playerWalk1, this.enemySpin5, this.playerX - this.playerOffset, this.playerY, this.enemyX - this.cameraX, this.enemyY);
                                                if (this.playerHitLanded) {
                                                    if (this.midlet.soundMode == 0) {
                                                        try {
                                                            this.midlet.strikeSound.start();
                                                        } catch (MediaException ex) {
                                                            ex.printStackTrace();
                                                        }
                                                    }
                                                    this.playerHitTimer = 0;
                                                    this.playerAction = 29;
                                                }
                                            }
                                            if (this.enemyStep < 2) {
                                                ++this.enemyStep;
                                            } else {
                                                this.enemyAction = 0;
                                                this.enemyStep = 0;
                                                this.enemyFrame2 = 0;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 14:
                                    // Action 14 follows the same four-tick wind-up and strike
                                    // pattern as 11, using enemySpin4.
                                    switch (this.enemyFrame2) {
                                        case 0:
                                            g.drawImage(this.enemySideKickRight, this.enemyX - this.cameraX, this.enemyY, 33);
                                            this.enemyFrame2 = 1;
                                            break;
                                        case 1:
                                            g.drawImage(this.enemySpin4, this.enemyX - this.cameraX, this.enemyY, 33);
                                            if (this.playerAction != 29 && this.playerHitFlag == 0 && this.playerX - this.playerOffset <= this.enemyX - this.cameraX) {
                                                this.playerHitLanded = collides(this.playerWalk1, this.enemySpin4, this.playerX - this.playerOffset, this.playerY, this.enemyX - this.cameraX, this.enemyY);
                                                if (this.playerHitLanded) {
                                                    if (this.midlet.soundMode == 0) {
                                                        try {
                                                            this.midlet.strikeSound.start();
                                                        } catch (MediaException ex) {
                                                            ex.printStackTrace();
                                                        }
                                                    }
                                                    this.playerHitTimer = 0;
                                                    this.playerAction = 29;
                                                }
                                            }
                                            if (this.enemyStep < 2) {
                                                ++this.enemyStep;
                                            } else {
                                                this.enemyAction = 0;
                                                this.enemyStep = 0;
                                                this.enemyFrame2 = 0;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 17:
                                    // Action 17 follows the same four-tick pattern, using
                                    // enemySpin2.
                                    switch (this.enemyFrame2) {
                                        case 0:
                                            g.drawImage(this.enemySideKickRight, this.enemyX - this.cameraX, this.enemyY, 33);
                                            this.enemyFrame2 = 1;
                                            break;
                                        case 1:
                                            g.drawImage(this.enemySpin2, this.enemyX - this.cameraX, this.enemyY, 33);
                                            if (this.playerAction != 29 && this.playerHitFlag == 0 && this.playerX - this.playerOffset <= this.enemyX - this.cameraX) {
                                                this.playerHitLanded = collides(this.playerWalk1, this.enemySpin2, this.playerX - this.playerOffset, this.playerY, this.enemyX - this.cameraX, this.enemyY);
                                                if (this.playerHitLanded) {
                                                    if (this.midlet.soundMode == 0) {
                                                        try {
                                                            this.midlet.strikeSound.start();
                                                        } catch (MediaException ex) {
                                                            ex.printStackTrace();
                                                        }
                                                    }
                                                    this.playerHitTimer = 0;
                                                    this.playerAction = 29;
                                                }
                                            }
                                            if (this.enemyStep < 2) {
                                                ++this.enemyStep;
                                            } else {
                                                this.enemyAction = 0;
                                                this.enemyStep = 0;
                                                this.enemyFrame2 = 0;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 18:
                                    g.drawImage(this.enemySpin3, this.enemyX - this.cameraX, this.enemyY, 33);
                                    if (this.playerAction != 29 && this.playerHitFlag == 0 && this.playerX - this.playerOffset <= this.enemyX - this.cameraX) {
                                        // Action 18 tests its box lowered by half the frame
                                        // height. Example: a 40-pixel frame at enemyY 150 is drawn
                                        // from 110 to 150 but tested from 130 to 170, so only the
                                        // lower half of the drawn frame lies inside the tested
                                        // box.
                                        this.playerHitLanded = collides(this.playerWalk1, this.enemySpin3, this.playerX - this.playerOffset, this.playerY, this.enemyX - this.cameraX, this.enemyY + this.enemySpin3.getHeight() / 2);
                                        if (this.playerHitLanded) {
                                            if (this.midlet.soundMode == 0) {
                                                try {
                                                    this.midlet.strikeSound.start();
                                                } catch (MediaException ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                            this.playerHitTimer = 0;
                                            this.playerAction = 29;
                                        }
                                    }
                                    if (this.enemyStep < 2) {
                                        ++this.enemyStep;
                                    } else {
                                        this.enemyAction = 0;
                                        this.enemyStep = 0;
                                        this.enemyFrame2 = 0;
                                    }
                                    break;
                                case 19:
                                    g.drawImage(this.enemySpin6, this.enemyX - this.cameraX, this.enemyY, 33);
                                    // Action 19 uses the same lowered box with enemySpin6, and it
                                    // tests only a player at or right of the enemy.
                                    if (this.playerAction != 29 && this.playerHitFlag == 0 && this.playerX - this.playerOffset >= this.enemyX - this.cameraX) {
                                        this.playerHitLanded = collides(this.playerWalk1, this.enemySpin6, this.playerX - this.playerOffset, this.playerY, this.enemyX - this.cameraX, this.enemyY + this.enemySpin6.getHeight() / 2);
                                        if (this.playerHitLanded) {
                                            if (this.midlet.soundMode == 0) {
                                                try {
                                                    this.midlet.strikeSound.start();
                                                } catch (MediaException ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                            this.playerHitTimer = 0;
                                            this.playerAction = 29;
                                        }
                                    }
                                    if (this.enemyStep < 2) {
                                        ++this.enemyStep;
                                    } else {
                                        this.enemyAction = 0;
                                        this.enemyStep = 0;
                                        this.enemyFrame2 = 0;
                                    }
                                    break;
                                case 29:
                                    // A player hit enters this with enemyHitTimer at 0. The hurt
                                    // frame shows for three ticks, then 4 damage and one bonus
                                    // point are added. Setting enemyAnimTimer to 1 during those
                                    // ticks holds off new hits, and setting it again on recovery
                                    // starts the ten-tick window. Example: with maxPower 40, the
                                    // tenth hit brings damage to 40, which is clamped and becomes
                                    // knockdown action 30.
                                    g.drawImage(this.enemyHurt, this.enemyX - this.cameraX, this.enemyY, 33);
                                    if (this.enemyHitTimer < 2) {
                                        ++this.enemyHitTimer;
                                        this.enemyAnimTimer = 1;
                                    } else {
                                        this.enemyStep = 0;
                                        this.enemyFrame2 = 0;
                                        this.enemyJumpHeight = 0;
                                        this.enemyDamage += 4;
                                        // bonusScore counts every completed enemy hurt sequence,
                                        // including the knockout one.
                                        ++this.bonusScore;
                                        if (this.maxPower - this.enemyDamage > 0) {
                                            this.enemyAnimTimer = 1;
                                            this.enemyAction = 0;
                                        } else {
                                            this.enemyDamage = this.maxPower;
                                            this.enemyAction = 30;
                                        }
                                    }
                                    break;
                                case 30:
                                    // Knocked down: the round moves to phase 2 on this tick or the
                                    // next, whichever has an even frameCounter.
                                    g.drawImage(this.enemyDown, this.enemyX - this.cameraX, this.enemyY, 33);
                                    if (this.frameCounter % 2 == 0) {
                                        this.phaseTimer = 0;
                                        this.phase = 2;
                                    }
                                    break;
                                default:
                                    break;
                            }

                            // Runs after the enemy's switch. keyPressed sets these codes as
                            // selectedMove plus a digit key, so 9 gives 9 or 19; 29 and 30 come
                            // only from enemy hits.
                            switch (this.playerAction) {
                                case 0:
                                    // facing is updated only while the player is idle: it is 0
                                    // when the enemy is strictly right of the player, and 1 when
                                    // level with or left of the player.
                                    if (this.enemyX - this.cameraX > this.playerX - this.playerOffset) {
                                        this.facing = 0;
                                    } else {
                                        this.facing = 1;
                                    }

                                    // playerCommand comes from the 4 and 6 keys and returns to 0
                                    // when they are released.
                                    switch (this.playerCommand) {
                                        case 0:
                                            switch (this.facing) {
                                                case 0:
                                                    // Standing uses walk0 as the stance frame, mirrored
                                                    // when facing is 1.
                                                    g.drawImage(this.playerWalk0, this.playerX - this.playerOffset, this.playerY, 33);
                                                    break;
                                                case 1:
                                                    g.drawImage(this.flippedPlayerStand, this.playerX - this.playerOffset, this.playerY, 33);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        case 4:
                                            switch (this.facing) {
                                                case 0:
                                                    switch (this.playerFrame) {
                                                        case 0:
                                                            g.drawImage(this.playerWalk1, this.playerX - this.playerOffset, this.playerY, 33);
                                                            break;
                                                        case 1:
                                                            g.drawImage(this.playerWalk0, this.playerX - this.playerOffset, this.playerY, 33);
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                case 1:
                                                    switch (this.playerFrame) {
                                                        case 0:
                                                            g.drawImage(this.flippedPlayerWalk1, this.playerX - this.playerOffset, this.playerY, 33);
                                                            break;
                                                        case 1:
                                                            g.drawImage(this.flippedPlayerStand, this.playerX - this.playerOffset, this.playerY, 33);
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }

                                            if (this.playerFrame < 1) {
                                                ++this.playerFrame;
                                            } else {
                                                this.playerFrame = 0;
                                            }

                                            // Walking left moves playerX by 8 until the player's
                                            // screen x reaches 40. After that only the camera
                                            // scrolls: the enemy and the stage shift 8 right while
                                            // the player stays put. This holds while cameraX is
                                            // above -120 and the enemy is left of x 200.
                                            if (this.playerX - this.playerOffset > 40) {
                                                this.playerX -= 8;
                                            } else if (this.cameraX > -120 && this.enemyX - this.cameraX < 200) {
                                                this.cameraX -= 8;
                                                this.bgOffsetA -= 4;
                                                this.bgOffsetB -= 2;
                                            }
                                            break;
                                        case 6:
                                            switch (this.facing) {
                                                case 0:
                                                    switch (this.playerFrame) {
                                                        case 0:
                                                            g.drawImage(this.playerWalk1, this.playerX - this.playerOffset, this.playerY, 33);
                                                            break;
                                                        case 1:
                                                            g.drawImage(this.playerWalk0, this.playerX - this.playerOffset, this.playerY, 33);
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                case 1:
                                                    switch (this.playerFrame) {
                                                        case 0:
                                                            g.drawImage(this.flippedPlayerWalk1, this.playerX - this.playerOffset, this.playerY, 33);
                                                            break;
                                                        case 1:
                                                            g.drawImage(this.flippedPlayerStand, this.playerX - this.playerOffset, this.playerY, 33);
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }

                                            if (this.playerFrame < 1) {
                                                ++this.playerFrame;
                                            } else {
                                                this.playerFrame = 0;
                                            }

                                            // Mirror of the left walk: +8 until screen x 200, then
                                            // cameraX +8, which pulls the enemy and the stage 8
                                            // left, while cameraX is below 120 and the enemy is
                                            // right of x 40.
                                            if (this.playerX - this.playerOffset < 200) {
                                                this.playerX += 8;
                                            } else if (this.cameraX < 120 && this.enemyX - this.cameraX > 40) {
                                                this.cameraX += 8;
                                                this.bgOffsetA += 4;
                                                this.bgOffsetB += 2;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 1:
                                    switch (this.playerFrame2) {
                                        case 0:
                                            // Jump frames are drawn at the current height before
                                            // it changes, so the first leap tick is drawn on the
                                            // ground.
                                            g.drawImage(this.playerJump0, this.playerX - this.playerOffset, this.playerY - this.playerJumpHeight, 33);
                                            break;
                                        case 1:
                                            g.drawImage(this.playerJump1, this.playerX - this.playerOffset, this.playerY - this.playerJumpHeight, 33);
                                            break;
                                        default:
                                            break;
                                    }

                                    if (this.playerFrame2 < 1) {
                                        ++this.playerFrame2;
                                    } else {
                                        this.playerFrame2 = 0;
                                    }

                                    // Action 1 is a leap right. The player rises 20 per tick to
                                    // 120 and falls to 0, moving 16 right each step, or pushing
                                    // cameraX by 16 at the right limit if the enemy is right of x
                                    // 40. The clamp keeps cameraX at 120 or below: a 16 step from
                                    // 112 would reach 128.
                                    switch (this.playerActionTimer) {
                                        case 0:
                                            if (this.playerJumpHeight < 120) {
                                                this.playerJumpHeight += 20;
                                                if (this.playerX - this.playerOffset < 200) {
                                                    this.playerX += 16;
                                                } else if (this.cameraX < 120) {
                                                    if (this.enemyX - this.cameraX > 40) {
                                                        this.cameraX += 16;
                                                        this.bgOffsetA += 8;
                                                        this.bgOffsetB += 4;
                                                    }
                                                    if (this.cameraX > 120) {
                                                        this.cameraX = 120;
                                                    }
                                                }
                                            } else {
                                                this.playerActionTimer = 1;
                                            }
                                            break;
                                        case 1:
                                            if (this.playerJumpHeight > 0) {
                                                this.playerJumpHeight -= 20;
                                                if (this.playerX - this.playerOffset < 200) {
                                                    this.playerX += 16;
                                                } else if (this.cameraX < 120) {
                                                    if (this.enemyX - this.cameraX > 40) {
                                                        this.cameraX += 16;
                                                        this.bgOffsetA += 8;
                                                        this.bgOffsetB += 4;
                                                    }
                                                    if (this.cameraX > 120) {
                                                        this.cameraX = 120;
                                                    }
                                                }
                                            } else {
                                                this.playerJumpHeight = 0;
                                                this.playerAction = 0;
                                                this.playerActionTimer = 0;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 2:
                                    switch (this.playerFrame2) {
                                        case 0:
                                            g.drawImage(this.playerJump0, this.playerX - this.playerOffset, this.playerY - this.playerJumpHeight, 33);
                                            break;
                                        case 1:
                                            g.drawImage(this.playerJump1, this.playerX - this.playerOffset, this.playerY - this.playerJumpHeight, 33);
                                            break;
                                        default:
                                            break;
                                    }

                                    if (this.playerFrame2 < 1) {
                                        ++this.playerFrame2;
                                    } else {
                                        this.playerFrame2 = 0;
                                    }

                                    // Action 2 is a leap in place. The player rises to 100, falls
                                    // while above 40, then snaps to the ground, following the same
                                    // curve as the enemy's action 2.
                                    switch (this.playerActionTimer) {
                                        case 0:
                                            if (this.playerJumpHeight < 100) {
                                                this.playerJumpHeight += 20;
                                            } else {
                                                this.playerActionTimer = 1;
                                            }
                                            break;
                                        case 1:
                                            if (this.playerJumpHeight > 40) {
                                                this.playerJumpHeight -= 20;
                                            } else {
                                                this.playerJumpHeight = 0;
                                                this.playerAction = 0;
                                                this.playerActionTimer = 0;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 3:
                                    // Action 3 is a kick lasting three ticks. The enemy is tested
                                    // only when at or right of the player, and its body box also
                                    // takes playerWalk1's size.
                                    g.drawImage(this.playerKick0, this.playerX - this.playerOffset, this.playerY, 33);
                                    if (this.enemyAction != 29 && this.enemyAnimTimer == 0 && this.playerX - this.playerOffset <= this.enemyX - this.cameraX) {
                                        // The kick frame is the first box and the enemy's body the
                                        // second, both tested at ground level.
                                        this.enemyHitLanded = collides(this.playerKick0, this.playerWalk1, this.playerX - this.playerOffset, this.playerY, this.enemyX - this.cameraX, this.enemyY);
                                        if (this.enemyHitLanded) {
                                            if (this.midlet.soundMode == 0) {
                                                try {
                                                    this.midlet.hitSound.start();
                                                } catch (MediaException ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                            this.enemyHitTimer = 0;
                                            this.enemyAction = 29;
                                        }
                                    }
                                    // Same three-tick counter as the enemy kicks: 0, 1, 2, then
                                    // back to idle.
                                    if (this.playerActionTimer < 2) {
                                        ++this.playerActionTimer;
                                    } else {
                                        this.playerAction = 0;
                                        this.playerActionTimer = 0;
                                    }
                                    break;
                                case 7:
                                    switch (this.playerFrame2) {
                                        case 0:
                                            g.drawImage(this.playerJump0, this.playerX - this.playerOffset, this.playerY - this.playerJumpHeight, 33);
                                            break;
                                        case 1:
                                            g.drawImage(this.playerJump1, this.playerX - this.playerOffset, this.playerY - this.playerJumpHeight, 33);
                                            break;
                                        default:
                                            break;
                                    }

                                    if (this.playerFrame2 < 1) {
                                        ++this.playerFrame2;
                                    } else {
                                        this.playerFrame2 = 0;
                                    }

                                    // Action 7 is a leap left, the mirror of action 1; cameraX is
                                    // clamped at -120 after a 16 step, for example -112 - 16 =
                                    // -128 becomes -120.
                                    switch (this.playerActionTimer) {
                                        case 0:
                                            if (this.playerJumpHeight < 120) {
                                                this.playerJumpHeight += 20;
                                                if (this.playerX - this.playerOffset > 40) {
                                                    this.playerX -= 16;
                                                } else if (this.cameraX > -120) {
                                                    if (this.enemyX - this.cameraX < 200) {
                                                        this.cameraX -= 16;
                                                        this.bgOffsetA -= 8;
                                                        this.bgOffsetB -= 4;
                                                    }
                                                    if (this.cameraX < -120) {
                                                        this.cameraX = -120;
                                                    }
                                                }
                                            } else {
                                                this.playerActionTimer = 1;
                                            }
                                            break;
                                        case 1:
                                            if (this.playerJumpHeight > 0) {
                                                this.playerJumpHeight -= 20;
                                                if (this.playerX - this.playerOffset > 40) {
                                                    this.playerX -= 16;
                                                } else {
                                                    if (this.cameraX > -120 && this.enemyX - this.cameraX < 200) {
                                                        this.cameraX -= 16;
                                                        this.bgOffsetA -= 8;
                                                        this.bgOffsetB -= 4;
                                                    }
                                                    if (this.cameraX < -120) {
                                                        this.cameraX = -120;
                                                    }
                                                }
                                            } else {
                                                this.playerJumpHeight = 0;
                                                this.playerAction = 0;
                                                this.playerActionTimer = 0;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 8:
                                    // Action 8 is a kick with playerKick2, following the same
                                    // rules as action 3.
                                    g.drawImage(this.playerKick2, this.playerX - this.playerOffset, this.playerY, 33);
                                    if (this.enemyAction != 29 && this.enemyAnimTimer == 0 && this.playerX - this.playerOffset <= this.enemyX - this.cameraX) {
                                        this.enemyHitLanded = collides(this.playerKick2, this.playerWalk1, this.playerX - this.playerOffset, this.playerY, this.enemyX - this.cameraX, this.enemyY);
                                        if (this.enemyHitLanded) {
                                            if (this.midlet.soundMode == 0) {
                                                try {
                                                    this.midlet.hitSound.start();
                                                } catch (MediaException ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                            this.enemyHitTimer = 0;
                                            this.enemyAction = 29;
                                        }
                                    }
                                    if (this.playerActionTimer < 2) {
                                        ++this.playerActionTimer;
                                    } else {
                                        this.playerAction = 0;
                                        this.playerActionTimer = 0;
                                    }
                                    break;
                                case 9:
                                    // Action 9 is a kick with playerKick1, following the same
                                    // rules as action 3.
                                    g.drawImage(this.playerKick1, this.playerX - this.playerOffset, this.playerY, 33);
                                    if (this.enemyAction != 29 && this.enemyAnimTimer == 0 && this.playerX - this.playerOffset <= this.enemyX - this.cameraX) {
                                        this.enemyHitLanded = collides(this.playerKick1, this.playerWalk1, this.playerX - this.playerOffset, this.playerY, this.enemyX - this.cameraX, this.enemyY);
                                        if (this.enemyHitLanded) {
                                            if (this.midlet.soundMode == 0) {
                                                try {
                                                    this.midlet.hitSound.start();
                                                } catch (MediaException ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                            this.enemyHitTimer = 0;
                                            this.enemyAction = 29;
                                        }
                                    }
                                    if (this.playerActionTimer < 2) {
                                        ++this.playerActionTimer;
                                    } else {
                                        this.playerAction = 0;
                                        this.playerActionTimer = 0;
                                    }
                                    break;
                                case 11:
                                    // Action 11 shows one wind-up tick with the right side-kick
                                    // frame, then three strike ticks with playerSpin5. These
                                    // strike ticks test only an enemy at or left of the player,
                                    // and a hit here starts the enemy's hurt sequence without any
                                    // sound.
                                    switch (this.playerFrame2) {
                                        case 0:
                                            g.drawImage(this.playerSideKickRight, this.playerX - this.playerOffset, this.playerY, 33);
                                            this.playerFrame2 = 1;
                                            break;
                                        case 1:
                                            g.drawImage(this.playerSpin5, this.playerX - this.playerOffset, this.playerY, 33);
                                            if (this.enemyAction != 29 && this.enemyAnimTimer == 0 && this.playerX - this.playerOffset >= this.enemyX - this.cameraX) {
                                                this.enemyHitLanded = collides(this.playerSpin5, this.playerWalk1, this.playerX - this.playerOffset, this.playerY, this.enemyX - this.cameraX, this.enemyY);
                                                if (this.enemyHitLanded) {
                                                    this.enemyHitTimer = 0;
                                                    this.enemyAction = 29;
                                                }
                                            }
                                            if (this.playerActionTimer < 2) {
                                                ++this.playerActionTimer;
                                            } else {
                                                this.playerAction = 0;
                                                this.playerActionTimer = 0;
                                                this.playerFrame2 = 0;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 12:
                                    // Action 12 is a flying spin to the right, drawn and tested at
                                    // its raised height. It moves +8 per tick, or pushes the
                                    // camera with a clamp at 120, rising to 80 and falling while
                                    // above 40 as in the enemy's action 12.
                                    g.drawImage(this.playerSpin0, this.playerX - this.playerOffset, this.playerY - this.playerJumpHeight, 33);
                                    if (this.enemyAction != 29 && this.enemyAnimTimer == 0 && this.playerX - this.playerOffset <= this.enemyX - this.cameraX) {
                                        // Because the test uses the raised height, the spin passes
                                        // over the enemy's box once the jump height exceeds that
                                        // box's height.
                                        this.enemyHitLanded = collides(this.playerSpin0, this.playerWalk1, this.playerX - this.playerOffset, this.playerY - this.playerJumpHeight, this.enemyX - this.cameraX, this.enemyY);
                                        if (this.enemyHitLanded) {
                                            if (this.midlet.soundMode == 0) {
                                                try {
                                                    this.midlet.strikeSound.start();
                                                } catch (MediaException ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                            this.enemyHitTimer = 0;
                                            this.enemyAction = 29;
                                        }
                                    }

                                    if (this.playerX - this.playerOffset < 200) {
                                        this.playerX += 8;
                                    } else {
                                        if (this.cameraX < 120 && this.enemyX - this.cameraX > 40) {
                                            this.cameraX += 8;
                                            this.bgOffsetA += 4;
                                            this.bgOffsetB += 2;
                                        }
                                        // The clamp matters after a +8 step taken from above 112.
                                        if (this.cameraX > 120) {
                                            this.cameraX = 120;
                                        }
                                    }

                                    switch (this.playerActionTimer) {
                                        case 0:
                                            if (this.playerJumpHeight < 80) {
                                                this.playerJumpHeight += 20;
                                            } else {
                                                this.playerActionTimer = 1;
                                            }
                                            break;
                                        case 1:
                                            if (this.playerJumpHeight > 40) {
                                                this.playerJumpHeight -= 20;
                                            } else {
                                                this.playerJumpHeight = 0;
                                                this.playerAction = 0;
                                                this.playerActionTimer = 0;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 13:
                                    // Action 13 shows the left wind-up, then playerSpin1 for three
                                    // ticks, testing an enemy at or right of the player.
                                    switch (this.playerFrame2) {
                                        case 0:
                                            g.drawImage(this.playerSideKickLeft, this.playerX - this.playerOffset, this.playerY, 33);
                                            this.playerFrame2 = 1;
                                            break;
                                        case 1:
                                            g.drawImage(this.playerSpin1, this.playerX - this.playerOffset, this.playerY, 33);
                                            if (this.enemyAction != 29 && this.enemyAnimTimer == 0 && this.playerX - this.playerOffset <= this.enemyX - this.cameraX) {
                                                this.enemyHitLanded = collides(this.playerSpin1, this.playerWalk1, this.playerX - this.playerOffset, this.playerY, this.enemyX - this.cameraX, this.enemyY);
                                                if (this.enemyHitLanded) {
                                                    if (this.midlet.soundMode == 0) {
                                                        try {
                                                            this.midlet.strikeSound.start();
                                                        } catch (MediaException ex) {
                                                            ex.printStackTrace();
                                                        }
                                                    }
                                                    this.enemyHitTimer = 0;
                                                    this.enemyAction = 29;
                                                }
                                            }
                                            if (this.playerActionTimer < 2) {
                                                ++this.playerActionTimer;
                                            } else {
                                                this.playerAction = 0;
                                                this.playerActionTimer = 0;
                                                this.playerFrame2 = 0;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 16:
                                    // Action 16 comes from key 6 in the special set and follows
                                    // the same four-tick pattern with playerSpin4, testing an
                                    // enemy at or right of the player.
                                    switch (this.playerFrame2) {
                                        case 0:
                                            g.drawImage(this.playerSideKickLeft, this.playerX - this.playerOffset, this.playerY, 33);
                                            this.playerFrame2 = 1;
                                            break;
                                        case 1:
                                            g.drawImage(this.playerSpin4, this.playerX - this.playerOffset, this.playerY, 33);
                                            if (this.enemyAction != 29 && this.enemyAnimTimer == 0 && this.playerX - this.playerOffset <= this.enemyX - this.cameraX) {
                                                this.enemyHitLanded = collides(this.playerSpin4, this.playerWalk1, this.playerX - this.playerOffset, this.playerY, this.enemyX - this.cameraX, this.enemyY);
                                                if (this.enemyHitLanded) {
                                                    if (this.midlet.soundMode == 0) {
                                                        try {
                                                            this.midlet.strikeSound.start();
                                                        } catch (MediaException ex) {
                                                            ex.printStackTrace();
                                                        }
                                                    }
                                                    this.enemyHitTimer = 0;
                                                    this.enemyAction = 29;
                                                }
                                            }
                                            if (this.playerActionTimer < 2) {
                                                ++this.playerActionTimer;
                                            } else {
                                                this.playerAction = 0;
                                                this.playerActionTimer = 0;
                                                this.playerFrame2 = 0;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 17:
                                    // Action 17 shows a single frame for three ticks. The player's
                                    // box is lowered by half of playerSpin6's height, as in the
                                    // enemy's actions 18 and 19, and only an enemy at or left of
                                    // the player is tested.
                                    g.drawImage(this.playerSpin6, this.playerX - this.playerOffset, this.playerY, 33);
                                    if (this.enemyAction != 29 && this.enemyAnimTimer == 0 && this.playerX - this.playerOffset >= this.enemyX - this.cameraX) {
                                        this.enemyHitLanded = collides(this.playerSpin6, this.playerWalk1, this.playerX - this.playerOffset, this.playerY + this.playerSpin6.getHeight() / 2, this.enemyX - this.cameraX, this.enemyY);
                                        if (this.enemyHitLanded) {
                                            if (this.midlet.soundMode == 0) {
                                                try {
                                                    this.midlet.strikeSound.start();
                                                } catch (MediaException ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                            this.enemyHitTimer = 0;
                                            this.enemyAction = 29;
                                        }
                                    }
                                    if (this.playerActionTimer < 2) {
                                        ++this.playerActionTimer;
                                    } else {
                                        this.playerAction = 0;
                                        this.playerActionTimer = 0;
                                        this.playerFrame2 = 0;
                                    }
                                    break;
                                case 18:
                                    // Action 18 uses a lowered box with playerSpin3 and tests an
                                    // enemy at or right of the player.
                                    g.drawImage(this.playerSpin3, this.playerX - this.playerOffset, this.playerY, 33);
                                    if (this.enemyAction != 29 && this.enemyAnimTimer == 0 && this.playerX - this.playerOffset <= this.enemyX - this.cameraX) {
                                        this.enemyHitLanded = collides(this.playerSpin3, this.playerWalk1, this.playerX - this.playerOffset, this.playerY + this.playerSpin3.getHeight() / 2, this.enemyX - this.cameraX, this.enemyY);
                                        if (this.enemyHitLanded) {
                                            if (this.midlet.soundMode == 0) {
                                                try {
                                                    this.midlet.strikeSound.start();
                                                } catch (MediaException ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                            this.enemyHitTimer = 0;
                                            this.enemyAction = 29;
                                        }
                                    }
                                    if (this.playerActionTimer < 2) {
                                        ++this.playerActionTimer;
                                    } else {
                                        this.playerAction = 0;
                                        this.playerActionTimer = 0;
                                        this.playerFrame2 = 0;
                                    }
                                    break;
                                case 19:
                                    // Action 19 shows the left wind-up, then playerSpin2 for three
                                    // ticks.
                                    switch (this.playerFrame2) {
                                        case 0:
                                            g.drawImage(this.playerSideKickLeft, this.playerX - this.playerOffset, this.playerY, 33);
                                            this.playerFrame2 = 1;
                                            break;
                                        case 1:
                                            g.drawImage(this.playerSpin2, this.playerX - this.playerOffset, this.playerY, 33);
                                            if (this.enemyAction != 29 && this.enemyAnimTimer == 0 && this.playerX - this.playerOffset <= this.enemyX - this.cameraX) {
                                                this.enemyHitLanded = collides(this.playerSpin2, this.playerWalk1, this.playerX - this.playerOffset, this.playerY, this.enemyX - this.cameraX, this.enemyY);
                                                if (this.enemyHitLanded) {
                                                    if (this.midlet.soundMode == 0) {
                                                        try {
                                                            this.midlet.strikeSound.start();
                                                        } catch (MediaException ex) {
                                                            ex.printStackTrace();
                                                        }
                                                    }
                                                    this.enemyHitTimer = 0;
                                                    this.enemyAction = 29;
                                                }
                                            }
                                            if (this.playerActionTimer < 2) {
                                                ++this.playerActionTimer;
                                            } else {
                                                this.playerAction = 0;
                                                this.playerActionTimer = 0;
                                                this.playerFrame2 = 0;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 29:
                                    // Player hurt: the hurt frame shows for three ticks with
                                    // playerHitFlag held at 1, then damage depends on the
                                    // opponent: 2, 3 or 4, and none for an index outside 1 to 3.
                                    // Health is fixed at 50. Example: opponent 3 deals 4 per hit,
                                    // so the thirteenth hit reaches 52, which is clamped to 50,
                                    // and the player goes down; opponent 1 needs 25 hits.
                                    g.drawImage(this.playerHurt, this.playerX - this.playerOffset, this.playerY, 33);
                                    if (this.playerHitTimer < 2) {
                                        ++this.playerHitTimer;
                                        this.playerHitFlag = 1;
                                    } else {
                                        // The hit interrupts any jump, so the height is cleared
                                        // before the next action starts.
                                        this.playerJumpHeight = 0;
                                        switch (this.opponentIndex) {
                                            case 1:
                                                this.playerDamage += 2;
                                                break;
                                            case 2:
                                                this.playerDamage += 3;
                                                break;
                                            case 3:
                                                this.playerDamage += 4;
                                                break;
                                            default:
                                                break;
                                        }

                                        if (50 - this.playerDamage > 0) {
                                            this.playerHitFlag = 1;
                                            this.playerAction = 0;
                                        } else {
                                            this.playerDamage = 50;
                                            this.playerAction = 30;
                                        }
                                    }
                                    break;
                                case 30:
                                    // Player down: the round moves to phase 4 on this tick or the
                                    // next, whichever has an even frameCounter.
                                    g.drawImage(this.playerDown, this.playerX - this.playerOffset, this.playerY, 33);
                                    if (this.frameCounter % 2 == 0) {
                                        this.phaseTimer = 0;
                                        this.phase = 4;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                            // Phase 2 lasts a single tick because it moves state away from 0, so
                            // its scoring and music code run once per win.
                            g.drawImage(this.enemyDown, this.enemyX - this.cameraX, this.enemyY, 33);
                            g.drawImage(this.playerWalk0, this.playerX - this.playerOffset, this.playerY, 33);

                            // Example: bonusScore 10, countdown 60 and playerDamage 14 give 10 +
                            // 60 + 36 = 106, which is added to totalScore.
                            this.roundScore = this.bonusScore + this.countdown + (50 - this.playerDamage);
                            this.totalScore += this.roundScore;
                            // Beating opponent 1 or 2 leads to the level-up screen (state 2) and
                            // the next opponent. Beating opponent 3 leads to the final win screen
                            // (state 10) without raising opponentIndex.
                            if (this.opponentIndex < 3) {
                                if (this.midlet.soundMode == 0) {
                                    try {
                                        // Replaces the midlet's music player with a new one for
                                        // win.mid. volumeLevel is multiplied by 20 onto
                                        // VolumeControl's 0 to 100 scale, so level 3 becomes 60.
                                        this.midlet.musicStream = this.getClass().getResourceAsStream("/win.mid");
                                        // An IOException or MediaException is printed, and the
                                        // result screen still follows with whatever musicPlayer
                                        // now holds.
                                        this.midlet.musicPlayer = Manager.createPlayer(this.midlet.musicStream, "audio/midi");
                                        this.midlet.musicPlayer.realize();
                                        this.midlet.volumeControl = (VolumeControl) this.midlet.musicPlayer.getControl("VolumeControl");
                                        this.midlet.volumeControl.setLevel(this.midlet.volumeLevel * 20);
                                        this.midlet.musicPlayer.start();
                                    } catch (IOException ex) {
                                        ex.printStackTrace();
                                    } catch (MediaException ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                // Loaded only when no prompt is held; releaseImages clears it
                                // between fights.
                                if (this.promptImage == null) {
                                    try {
                                        // The level-up prompt; the same field holds the win or
                                        // lose prompt at the end of other rounds.
                                        this.promptImage = Image.createImage("/go_levelup.png");
                                    } catch (IOException ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                // Raised before the next loadImages, so the next fight loads the
                                // next enemy folder. keyPressed compares it with the saved highest
                                // stage.
                                ++this.opponentIndex;
                                this.state = 2;
                            } else {
                                if (this.midlet.soundMode == 0) {
                                    try {
                                        this.midlet.musicStream = this.getClass().getResourceAsStream("/win.mid");
                                        this.midlet.musicPlayer = Manager.createPlayer(this.midlet.musicStream, "audio/midi");
                                        this.midlet.musicPlayer.realize();
                                        this.midlet.volumeControl = (VolumeControl) this.midlet.musicPlayer.getControl("VolumeControl");
                                        this.midlet.volumeControl.setLevel(this.midlet.volumeLevel * 20);
                                        this.midlet.musicPlayer.start();
                                    } catch (IOException ex) {
                                        ex.printStackTrace();
                                    } catch (MediaException ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                if (this.promptImage == null) {
                                    try {
                                        this.promptImage = Image.createImage("/go_win.png");
                                    } catch (IOException ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                this.state = 10;
                            }
                            break;
                        // Phase 4 also runs only once: it plays lose.mid, loads the lose prompt
                        // and moves to state 11.
                        case 4:
                            g.drawImage(this.playerDown, this.playerX - this.playerOffset, this.playerY, 33);
                            g.drawImage(this.enemyWalk0, this.enemyX - this.cameraX, this.enemyY, 33);
                            if (this.midlet.soundMode == 0) {
                                try {
                                    this.midlet.musicStream = this.getClass().getResourceAsStream("/lose.mid");
                                    this.midlet.musicPlayer = Manager.createPlayer(this.midlet.musicStream, "audio/midi");
                                    this.midlet.musicPlayer.realize();
                                    this.midlet.volumeControl = (VolumeControl) this.midlet.musicPlayer.getControl("VolumeControl");
                                    this.midlet.volumeControl.setLevel(this.midlet.volumeLevel * 20);
                                    this.midlet.musicPlayer.start();
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                } catch (MediaException ex) {
                                    ex.printStackTrace();
                                }
                            }

                            if (this.promptImage == null) {
                                try {
                                    this.promptImage = Image.createImage("/go_lose.png");
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            }
                            this.state = 11;
                            // A loss scores only the hits landed, not the time or health left.
                            this.roundScore = this.bonusScore;
                            this.totalScore += this.roundScore;
                            break;
                        default:
                            break;
                    }

                    // The HUD is drawn after the fighters: the panel at the top-left, the portrait
                    // right-aligned at the top-right (anchor 24), then the two health bars.
                    g.drawImage(this.background, 0, 0, 20);
                    g.drawImage(this.opponentPortrait, this.screenWidth, 0, 24);
                    // The clip shows only the remaining health: (50 - playerDamage) * barWidth /
                    // 50 pixels from x 30. Example: a 60-pixel bar with damage 20 leaves 36 pixels
                    // visible. The clip is reset to the full screen after each bar.
                    g.setClip(30, 11, (50 - this.playerDamage) * this.powerBarLeft.getWidth() / 50, this.powerBarLeft.getHeight());
                    // Anchor 20 draws the bar from its top-left corner at (30, 11), under the
                    // clip.
                    g.drawImage(this.powerBarLeft, 30, 11, 20);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    // The enemy bar is clipped from its right end at screenWidth - 30, so it
                    // shrinks towards the right edge. The visible width is (maxPower -
                    // enemyDamage) * barWidth / maxPower; with maxPower 40, damage 12 and a
                    // 60-pixel bar, 42 pixels show.
                    g.setClip(this.screenWidth - 30 - (this.maxPower - this.enemyDamage) * this.powerBarRight.getWidth() / this.maxPower, 11, (this.maxPower - this.enemyDamage) * this.powerBarRight.getWidth() / this.maxPower, this.powerBarRight.getHeight());
                    g.drawImage(this.powerBarRight, this.screenWidth - 30 - this.powerBarRight.getWidth(), 11, 20);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    // The countdown digits go on top of the panel and the bars.
                    this.drawCounter(g);

                    // The labels sit at the menu canvas's side margin, above its bottom bar
                    // height. They name the star and pound key groups handled in keyPressed.
                    this.midlet.textFont.drawString(g, "Menu(*)", this.midlet.menuCanvas.sideMargin, this.screenHeight - this.midlet.menuCanvas.bottomBarHeight, 20);
                    this.midlet.textFont.drawString(g, "Pause(#)", this.screenWidth - this.midlet.menuCanvas.sideMargin, this.screenHeight - this.midlet.menuCanvas.bottomBarHeight, 24);

                    // The prompt's y is half the screen height plus the height of the digit image
                    // for opponentIndex and two 5-pixel gaps.
                    if (this.phase == 0 && this.phaseTimer == 0) {
                        this.midlet.titleFont.drawString(g, "Press 5/joystick", this.midlet.screenWidth / 2, this.screenHeight / 2 + 5 + this.digitImages[this.opponentIndex].getHeight() + 5, 17);
                    }
                    break;
                case 1:
                    // The result screens restart the music whenever the player is back in
                    // PREFETCHED, which an MMAPI player reaches when playback ends, so the tune
                    // repeats while the screen is shown. musicPlayer must be non-null whenever
                    // soundMode is 0 here.
                    if (this.midlet.soundMode == 0 && this.midlet.musicPlayer.getState() == Player.PREFETCHED) {
                        try {
                            this.midlet.musicPlayer.start();
                        } catch (Exception ex) {
                        }
                    }
                    // Unlike states 2, 10 and 11, state 1 does not load gameOverImage itself.
                    g.drawImage(this.gameOverImage, this.screenWidth / 2, this.screenHeight / 2, 3);
                    g.drawImage(this.promptImage, this.screenWidth / 2, this.screenHeight - 15, 33);
                    this.midlet.titleFont.drawString(g, "Press 5/joystick", this.midlet.screenWidth / 2, this.screenHeight - 15, 17);
                    break;
                case 2:
                    if (this.midlet.soundMode == 0 && this.midlet.musicPlayer.getState() == Player.PREFETCHED) {
                        try {
                            this.midlet.musicPlayer.start();
                        } catch (Exception ex) {
                        }
                    }

                    g.setColor(0);
                    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    if (this.gameOverImage == null) {
                        // Picks gameover1.png or gameover2.png, since Math.abs of nextInt() % 2 is
                        // 0 or 1. In state 2 the first paint only loads the image, so it shows
                        // from the next paint on.
                        int imageNumber = Math.abs(new Random().nextInt() % 2) + 1;
                        System.out.println("/gameover" + imageNumber + ".png");

                        try {
                            this.gameOverImage = Image.createImage("/gameover" + imageNumber + ".png");
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        g.drawImage(this.gameOverImage, this.screenWidth / 2, this.screenHeight / 2, 3);
                        g.drawImage(this.promptImage, this.screenWidth / 2, this.screenHeight - 15, 33);
                    }

                    this.midlet.textFont.drawString(g, "Press 5/joystick", this.midlet.screenWidth / 2, this.screenHeight - 15, 17);
                    break;
                case 10:
                    // Same music loop as the other result screens.
                    if (this.midlet.soundMode == 0 && this.midlet.musicPlayer.getState() == Player.PREFETCHED) {
                        try {
                            this.midlet.musicPlayer.start();
                        } catch (Exception ex) {
                        }
                    }

                    g.setColor(0);
                    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    if (this.gameOverImage == null) {
                        // Same 1-or-2 pick as state 2, but here the image is drawn in the same
                        // paint that loads it.
                        int imageNumber = Math.abs(new Random().nextInt() % 2) + 1;

                        try {
                            this.gameOverImage = Image.createImage("/gameover" + imageNumber + ".png");
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }

                    g.drawImage(this.gameOverImage, this.screenWidth / 2, this.screenHeight / 2, 3);
                    g.drawImage(this.promptImage, this.screenWidth / 2, this.screenHeight - 15, 33);
                    // continueRequested is set by the 5 key, so the exit happens on the first
                    // paint after the press.
                    if (this.continueRequested) {
                        this.exitAfterWin();
                    }

                    this.midlet.textFont.drawString(g, "Press 5/joystick", this.midlet.screenWidth / 2, this.screenHeight - 15, 17);
                    break;
                case 11:
                    if (this.midlet.soundMode == 0 && this.midlet.musicPlayer.getState() == Player.PREFETCHED) {
                        try {
                            this.midlet.musicPlayer.start();
                        } catch (Exception ex) {
                        }
                    }

                    g.setColor(0);
                    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    if (this.gameOverImage == null) {
                        int imageNumber = Math.abs(new Random().nextInt() % 2) + 1;

                        try {
                            this.gameOverImage = Image.createImage("/gameover" + imageNumber + ".png");
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }

                    g.drawImage(this.gameOverImage, this.screenWidth / 2, this.screenHeight / 2, 3);
                    g.drawImage(this.promptImage, this.screenWidth / 2, this.screenHeight - 15, 33);
                    // exitAfterLose also zeroes the countdown before returning to the menu.
                    if (this.continueRequested) {
                        this.exitAfterLose();
                    }

                    this.midlet.textFont.drawString(g, "Press 5/joystick", this.midlet.screenWidth / 2, this.screenHeight - 15, 17);
                    break;
                default:
                    break;
            }
        } else {
            // Paused view: a black 20-pixel band across the middle with the PAUSED text; no game
            // value changes while paused.
            g.setColor(0, 0, 0);
            g.fillRect(0, this.screenHeight / 2 - 10, this.screenWidth, 20);
            this.midlet.textFont.drawString(g, "PAUSED", this.screenWidth / 2, this.screenHeight / 2 - 8, 17);
        }
    }

    /**
     * Turns keys into fields that the next paint reads; only the menu switch, the progress save
     * and the return from result screens 1 and 2 act at once. Each group lists raw negative codes
     * next to the Canvas key constants, so either form triggers the same branch.
     */
    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -22:
            case -7:
            case 22:
            case KEY_POUND:
                // Pause toggles only on the fight screen; on result screens 1, 2, 10 and 11 the
                // key is ignored.
                if (this.state != 1) {
                    switch (this.state) {
                        case 1:
                        case 2:
                        case 10:
                        case 11:
                            return;
                        default:
                            this.paused = !this.paused;
                            this.repaint();
                            break;
                    }
                }
                break;
            case -21:
            case -6:
            case 21:
            case KEY_STAR:
                // On the fight screen the star key shows the menu and sets the shared screen code
                // to 15. The hideNotify that follows pauses the fight, and since showNotify finds
                // the images loaded, it stays paused until the pause key is pressed.
                if (!this.paused) {
                    switch (this.state) {
                        case 1:
                        case 2:
                        case 10:
                        case 11:
                            return;
                        default:
                            Wushu_N60.screen = 15;
                            this.midlet.display.setCurrent(this.midlet.menuCanvas);
                            return;
                    }
                }
                break;
            case -5:
            case KEY_NUM5:
                if (!this.paused) {
                    switch (this.state) {
                        case 0:
                            switch (this.phase) {
                                case 1:
                                    // During fighting, 5 toggles between the ordinary and special
                                    // move sets and restarts the 11-tick window.
                                    this.moveTimer = 0;
                                    switch (this.selectedMove) {
                                        case 0:
                                            this.moveTimer = 0;
                                            this.selectedMove = 10;
                                            break;
                                        case 10:
                                            this.selectedMove = 0;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 1:
                            // On result screen 1 or 2, 5 returns to the menu with screen code 14.
                            // The fight images and stageFar are released, and with sound on the
                            // music player is closed and dropped.
                            if (this.opponentIndex < 4) {
                                Wushu_N60.screen = 14;
                                this.midlet.menuCanvas.screenState = 0;
                                // releaseImages also pauses this canvas; the next loadImages
                                // unpauses it.
                                this.releaseImages();
                                this.stageFar = null;
                                this.midlet.display.setCurrent(this.midlet.menuCanvas);
                                if (this.midlet.soundMode == 0) {
                                    try {
                                        this.midlet.musicPlayer.close();
                                    } catch (Exception ex) {
                                    }
                                    // The player is nulled after close, so the next round's win or
                                    // loss creates a fresh one.
                                    this.midlet.musicPlayer = null;
                                    this.midlet.volumeControl = null;
                                }
                            }
                            break;
                        case 2:
                            if (this.opponentIndex < 4) {
                                Wushu_N60.screen = 14;
                                this.midlet.menuCanvas.screenState = 0;
                                this.releaseImages();
                                this.stageFar = null;
                                this.midlet.display.setCurrent(this.midlet.menuCanvas);
                                if (this.midlet.soundMode == 0) {
                                    try {
                                        this.midlet.musicPlayer.close();
                                    } catch (Exception ex) {
                                    }
                                    this.midlet.musicPlayer = null;
                                    this.midlet.volumeControl = null;
                                }
                            }
                            break;
                        case 10:
                        case 11:
                            // On the final screens 5 only sets continueRequested; paint performs
                            // the exit.
                            if (!this.continueRequested) {
                                this.continueRequested = true;
                            }
                            break;
                        default:
                            break;
                    }
                    // unlock the next opponent and store progress
                    if (this.opponentIndex - 1 > this.midlet.menuCanvas.highestStageWon) {
                        // Example: after beating opponent 1, opponentIndex is 2, so stage 1 is
                        // stored when the saved value is 0. This check runs on every unpaused 5
                        // press but saves only when the value grows.
                        this.midlet.menuCanvas.highestStageWon = this.opponentIndex - 1;
                        this.midlet.progressStore.save();
                    }
                }
                break;
            case -4:
            case KEY_NUM6:
                // In the ordinary set, 6 walks right while the player is idle; in the special set
                // it starts action 16.
                if (!this.paused && this.state == 0 && this.phase == 1) {
                    switch (this.selectedMove) {
                        case 0:
                            if (this.playerAction == 0) {
                                this.playerCommand = 6;
                            }
                            break;
                        case 10:
                            if (this.playerAction == 0) {
                                this.playerActionTimer = 0;
                                this.playerFrame2 = 0;
                                // selectedMove is 10 in this case, so the action is always 16.
                                this.playerAction = this.selectedMove + 6;
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case -3:
            case KEY_NUM4:
                if (!this.paused && this.state == 0 && this.phase == 1) {
                    // 4 has no special move; it only walks left in the ordinary set.
                    if (this.selectedMove == 0 && this.playerAction == 0) {
                        this.playerCommand = 4;
                    }
                }
                break;
            case -2:
            case KEY_NUM8:
                // Digit keys start action selectedMove + digit when the player is idle, and they
                // reset the sequence counters so each move begins at its first frame. Key 8 gives
                // kick 8 or spin 18.
                if (!this.paused && this.state == 0 && this.phase == 1 && this.playerAction == 0) {
                    this.playerActionTimer = 0;
                    this.playerFrame2 = 0;
                    this.playerAction = this.selectedMove + 8;
                }
                break;
            case -1:
            case KEY_NUM2:
                // Key 2 gives leap in place 2 or flying spin 12.
                if (!this.paused && this.state == 0 && this.phase == 1 && this.playerAction == 0) {
                    this.playerActionTimer = 0;
                    this.playerFrame2 = 0;
                    this.playerAction = this.selectedMove + 2;
                }
                break;
            case KEY_NUM1:
                // Key 1 gives leap right 1 or spin 11.
                if (!this.paused && this.state == 0 && this.phase == 1 && this.playerAction == 0) {
                    this.playerActionTimer = 0;
                    this.playerFrame2 = 0;
                    this.playerAction = this.selectedMove + 1;
                }
                break;
            case KEY_NUM3:
                // Key 3 gives kick 3 or spin 13.
                if (!this.paused && this.state == 0 && this.phase == 1 && this.playerAction == 0) {
                    this.playerActionTimer = 0;
                    this.playerFrame2 = 0;
                    this.playerAction = this.selectedMove + 3;
                }
                break;
            case KEY_NUM7:
                // Key 7 gives leap left 7 or spin 17.
                if (!this.paused && this.state == 0 && this.phase == 1 && this.playerAction == 0) {
                    this.playerActionTimer = 0;
                    this.playerFrame2 = 0;
                    this.playerAction = this.selectedMove + 7;
                }
                break;
            case KEY_NUM9:
                // Key 9 gives kick 9 or spin 19.
                if (!this.paused && this.state == 0 && this.phase == 1 && this.playerAction == 0) {
                    this.playerActionTimer = 0;
                    this.playerFrame2 = 0;
                    this.playerAction = this.selectedMove + 9;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Releasing 4 or 6 stops the walk and resets its frame. While the special set is selected the
     * release is ignored, so a walk already under way goes on until a later release in the
     * ordinary set.
     */
    public final void keyReleased(int keyCode) {
        switch (keyCode) {
            case -4:
            case KEY_NUM6:
                if (!this.paused && this.state == 0 && this.selectedMove == 0) {
                    this.playerCommand = 0;
                    this.playerFrame = 0;
                }
                break;
            case -3:
            case KEY_NUM4:
                if (!this.paused && this.state == 0 && this.selectedMove == 0) {
                    this.playerCommand = 0;
                    this.playerFrame = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the countdown as two digits meeting at the screen centre, 8 pixels from the top.
     * Example: 47 draws digit 4 and then 47 - 40 = 7, and 5 draws 0 and 5. Values outside 0 to 99
     * draw nothing.
     */
    private void drawCounter(Graphics g) {
        if (this.countdown >= 0 && this.countdown <= 9) {
            g.drawImage(this.digitImages[0], this.screenWidth / 2, 8, 24);
            // The tens image uses anchor 24 (RIGHT|TOP) so it ends at the centre, and the units
            // image uses 20 (LEFT|TOP) so it starts there.
            g.drawImage(this.digitImages[this.countdown], this.screenWidth / 2, 8, 20);
        } else if (this.countdown >= 10 && this.countdown <= 99) {
            g.drawImage(this.digitImages[this.countdown / 10], this.screenWidth / 2, 8, 24);
            // countdown - countdown / 10 * 10 is the remainder after dividing by 10, the units
            // digit.
            g.drawImage(this.digitImages[this.countdown - this.countdown / 10 * 10], this.screenWidth / 2, 8, 20);
        }
    }

    /**
     * Leaves the loss screen for the menu with screen code 9999. With sound on, the music player
     * is closed, any exception from close is swallowed, and both references are still cleared. It
     * also zeroes countdown and drops the result image, so the next result screen picks a new one.
     */
    private void exitAfterLose() {
        if (this.midlet.soundMode == 0) {
            try {
                this.midlet.musicPlayer.close();
            } catch (Exception ex) {
            }

            this.midlet.musicPlayer = null;
            this.midlet.volumeControl = null;
        }

        this.gameOverImage = null;
        this.countdown = 0;
        Wushu_N60.screen = 9999;
        this.midlet.display.setCurrent(this.midlet.menuCanvas);
    }

    /**
     * Same exit as the loss path, except countdown keeps its value.
     */
    private void exitAfterWin() {
        if (this.midlet.soundMode == 0) {
            try {
                this.midlet.musicPlayer.close();
            } catch (Exception ex) {
            }

            this.midlet.musicPlayer = null;
            this.midlet.volumeControl = null;
        }
        this.gameOverImage = null;
        Wushu_N60.screen = 9999;
        this.midlet.display.setCurrent(this.midlet.menuCanvas);
    }

    /**
     * Restores every per-round field: the player at a quarter of the width and the enemy at three
     * quarters (44 and 132 on a 176-pixel screen), no scrolling, no damage, idle actions, the
     * intro phase and countdown 99. totalScore, opponentIndex, state, the ground lines and
     * continueRequested are left alone, so callers handle those.
     */
    public final void resetFight() {
        this.playerX = this.screenWidth / 4;
        this.enemyX = this.screenWidth / 4 + this.screenWidth / 2;
        this.enemyAction = 0;
        this.playerAction = 0;
        this.phase = 0;
        this.selectedMove = 0;
        this.cameraX = 0;
        this.playerOffset = 0;
        this.playerCommand = 0;
        this.enemyDecision = 0;
        this.phaseTimer = 0;
        this.playerActionTimer = 0;
        this.enemyStep = 0;
        this.enemyFrame = 0;
        this.playerFrame = 0;
        this.playerFrame2 = 0;
        this.enemyFrame2 = 0;
        this.playerJumpHeight = 0;
        this.enemyJumpHeight = 0;
        this.randomMove = 0;
        this.frameCounter = 0;
        this.playerDamage = 0;
        this.enemyDamage = 0;
        this.playerHitFlag = 0;
        this.enemyAnimTimer = 0;
        this.playerHitTimer = 0;
        this.enemyHitTimer = 0;
        this.bgOffsetA = 0;
        this.bgOffsetB = 0;
        // 99 is the largest value drawCounter can show.
        this.countdown = 99;
        this.bonusScore = 0;
        this.roundScore = 0;
        this.facing = 0;
    }
}
