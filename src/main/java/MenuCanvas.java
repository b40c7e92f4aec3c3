/*
 * Draws and drives the menu-side screens by switching on the shared static Wushu_N60.screen code.
 * These screens are the splash bars, sound prompt, intro, main and pause menus, story,
 * instructions, top scores, about, scorecard and stage intro. keyPressed and handleSelect only
 * change that code, the selection indexes and the midlet's shared flags, and paint then renders
 * the new code. For the transition codes (14–19, 210, 7778, 9999, 11112), paint also does the work
 * of the step: it loads or frees images, sets flags and moves on to the next code. Control passes
 * to the game canvas by setting screenState to 2 and calling display.setCurrent; loadHelpImages
 * frees the game canvas images before loading menu ones, and case 7778 frees menu images before
 * the game canvas loads its own.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class MenuCanvas extends Canvas
{

    /**
     * Builds the menu tables and loads the startup images. The screen size is copied from the
     * owner once, though many draw calls still read midlet.screenWidth and midlet.screenHeight
     * directly.
     */
    public MenuCanvas(Wushu_N60 owner)
    {
        // Case 16 writes the finished game's result into slot 5 of both score arrays, while the
        // top-score screen draws only slots 0 to 4.
        topScoreNames = (new String[] {
            "A", "B", "C", "D", "E", "F"
        });
        topScores = new int[6];
        // Index 0 is relabelled between Start Game and New Game, and index 2 between Sound On and
        // Sound Off. handleSelect compares these exact strings, so the labels double as state and
        // must keep this spelling.
        mainMenuItems = (new String[] {
            "Start Game", "Instructions", "Sound On", "Top Score", "About", "Exit"
        });
        pauseMenuItems = (new String[] {
            "Continue", "New Game", "Main Menu", "Exit"
        });
        // Layout values in pixels: footer labels sit bottomBarHeight above the bottom edge, side
        // labels sit sideMargin in from the edge, and titles and menu rows start at contentTop.
        bottomBarHeight = 22;
        sideMargin = 5;
        contentTop = 75;
        storyLines = (new String[] {
            "This is the final ", "stage where ", "DON has to fight ", "against Vardhaan ", "and Jabbar to ", "eliminate them ", "and his henchmen.", "", 
            "Play through ", "the boss fight ", "against Vardhaan ", "and Jabbar with ", "unique combination ", "of moves ", "comprising gun ", "fight, hand to ", 
            "hand combat and ", "quick-time events."
        });
        midlet = owner;
        screenWidth = owner.screenWidth;
        screenHeight = owner.screenHeight;
        // A failed load is only printed and leaves the matching field null, so every resource
        // named here must be present.
        try
        {
            introImage = Image.createImage("/intro.png");
            soundImage = Image.createImage("/sound.png");
            arrowUpImage = Image.createImage("/aru.png");
            arrowDownImage = Image.createImage("/ard.png");
            menuBackground = Image.createImage("/mbg.png");
            loadingImage1 = Image.createImage("/loading1.png");
            loadingImage2 = Image.createImage("/loading2.png");
            loadingImage3 = Image.createImage("/loading3.png");
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Drops the menu images that loadHelpImages or a lazy load in paint can recreate, plus the
     * intro and sound images, which only the constructor loads. menuBackground, the up/down arrows
     * and the loading images are kept. System.gc is a hint to reclaim the bitmaps before the game
     * canvas loads its own.
     */
    public final void releaseImages()
    {
        arrowLeftImage = null;
        arrowRightImage = null;
        introImage = null;
        buttonImage = null;
        instruction1Image = null;
        instruction2Image = null;
        soundImage = null;
        levelImage = null;
        scoreBoxImage = null;
        maskImage = null;
        stageImage = null;
        System.gc();
    }

    /**
     * MIDP calls this each time the canvas becomes visible. Creating the title player only when
     * none exists gives the music code in paint a player to start or stop.
     */
    protected void showNotify()
    {
        if(midlet.musicPlayer == null)
        {
            midlet.createTitlePlayer();
        }
    }

    /**
     * Game canvas images are released first so that the two image sets are not held at the same
     * moment. Only then are the button, instruction and side-arrow images loaded; every transition
     * back to the menus calls this.
     */
    private void loadHelpImages()
    {
        midlet.gameCanvas.releaseImages();
        try
        {
            buttonImage = Image.createImage("/mbtn.png");
            instruction1Image = Image.createImage("/inst1.png");
            instruction2Image = Image.createImage("/inst2.png");
            Image.createImage("/vol0.png");
            Image.createImage("/vol1.png");
            arrowLeftImage = Image.createImage("/arr_left.png");
            arrowRightImage = Image.createImage("/arr_right.png");
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Works in two passes. The first keeps the music in step with soundMode on the listed menu
     * screens; the second draws, or advances, the screen chosen by Wushu_N60.screen.
     */
    public final void paint(Graphics g)
    {
        switch(Wushu_N60.screen)
        {
        case 2:
        case 20:
        case 21:
        case 22:
        case 23:
        case 24:
        case 100:
        case 211:
        case 910:
            // soundMode 0 means music on, matching the Sound Off label. The player is started only
            // from PREFETCHED, the state a stopped MIDP player returns to, so a player that is
            // already STARTED is not restarted on each repaint.
            if(midlet.soundMode == 0)
            {
                if(midlet.musicPlayer.getState() == Player.PREFETCHED)
                {
                    try
                    {
                        midlet.musicPlayer.start();
                    }
                    catch(Exception e) { }
                }
            } else
            {
                try
                {
                    midlet.musicPlayer.stop();
                }
                catch(Exception e) { }
            }
            break;
        }

        System.out.println("screen=\t" + Wushu_N60.screen);
        switch(Wushu_N60.screen)
        {
        // Splash with a progress bar. Each paint widens the red bar by 5 px inside a 160 px frame
        // centred 40 px above the bottom, so the bar is full after 32 paints; loadProgress then
        // resets and screen 98 repeats this with the next image.
        case 0:
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
            g.drawImage(loadingImage1, midlet.screenWidth / 2, midlet.screenHeight / 2, 3);
            g.setColor(255, 255, 255);
            g.fillRect(midlet.screenWidth / 2 - 80, midlet.screenHeight - 40, 160, 10);
            g.setColor(255, 0, 0);
            loadProgress += 5;
            g.fillRect(midlet.screenWidth / 2 - 80, midlet.screenHeight - 40, loadProgress, 10);
            g.setColor(0, 0, 0);
            g.drawRect(midlet.screenWidth / 2 - 80, midlet.screenHeight - 40, 160, 10);
            if(loadProgress >= 160)
            {
                loadProgress = 0;
                Wushu_N60.screen = 98;
            }
            break;

        // Intro screen. Select moves to 11112, which swaps in the menu images and opens the main
        // menu.
        case 1:
            if(midlet.soundMode == 0)
            {
                try
                {
                    midlet.musicPlayer.start();
                }
                catch(Exception e) { }
            }
            g.drawImage(introImage, midlet.screenWidth / 2, 0, 17);
            midlet.labelFont.drawString(g, "Press 5/joystick", midlet.screenWidth / 2, screenHeight - bottomBarHeight, 17);
            break;

        // The first paint after the intro only frees introImage and returns without drawing, so
        // its memory can be reclaimed before the menu images are drawn. The menu appears on the
        // next paint.
        case 2:
            if(introImage != null)
            {
                introImage = null;
                System.gc();
                return;
            }
            // Resetting helpPage here makes the instructions open at their first page.
            if(helpPage != 0)
            {
                helpPage = 0;
            }
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
            g.drawImage(menuBackground, midlet.screenWidth / 2, 0, 17);
            // Button i is drawn at contentTop + 30*i with its label 5 px lower; item 3, for
            // example, sits at y = 75 + 90 = 165. The selected item is drawn with highlightFont.
            for(int item = 0; item < mainMenuItems.length; item++)
            {
                g.drawImage(buttonImage, midlet.screenWidth / 2, contentTop + item * 30, 17);
                if(item != mainMenuSelection)
                {
                    midlet.menuFont.drawString(g, mainMenuItems[item], screenWidth / 2, contentTop + item * 30 + 5, 17);
                } else
                {
                    midlet.highlightFont.drawString(g, mainMenuItems[item], screenWidth / 2, contentTop + item * 30 + 5, 17);
                }
            }

            break;

        // Lose screen. Pressing 5 here, as on the win screen below, goes to 9999 and then to the
        // scorecard.
        case 9:
            g.drawImage(menuBackground, 0, 0, 20);
            midlet.labelFont.drawString(g, "GAME LOSE", screenWidth / 2, screenHeight / 2, 17);
            midlet.labelFont.drawString(g, "Press 5/joystick", midlet.screenWidth / 2, screenHeight - bottomBarHeight, 17);
            break;

        case 10:
            g.drawImage(menuBackground, 0, 0, 20);
            midlet.labelFont.drawString(g, "GAME WIN", screenWidth / 2, screenHeight / 2, 17);
            midlet.labelFont.drawString(g, "Press 5/joystick", midlet.screenWidth / 2, screenHeight - bottomBarHeight, 17);
            break;

        case 11:
            drawLoading(g);
            break;

        // Score-submission prompt. Seven lines at 7 per page make exactly one page, so
        // drawPagedText draws no arrows; star opens name entry and pound goes to 16.
        case 13:
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            infoLines = (new String[] {
                "Submit your score", "to compete with gamers", "all round the globe.", "(This feature will", "depend on carrier", "networks and handset", "compatibility.)"
            });
            drawPagedText(g, infoLines, 70, 7, 16);
            midlet.labelFont.drawString(g, "No(#)", screenWidth - sideMargin, screenHeight - bottomBarHeight, 24);
            midlet.labelFont.drawString(g, "Yes(*)", sideMargin, screenHeight - bottomBarHeight, 20);
            break;

        // Codes 14 to 19 are transition screens. Each shows Loading, reloads the menu images, sets
        // the label and flags for its path, picks the next code and shows this canvas again. Here
        // gameStage advances and code 210 leads to the next stage intro.
        case 14:
            drawLoading(g);
            loadHelpImages();
            Wushu_N60.screen = 210;
            screenState = 0;
            gameStage++;
            newGame = false;
            midlet.display.setCurrent(midlet.menuCanvas);
            break;

        // Menu item 0 becomes New Game and newGame becomes true, so picking item 0 later hands
        // control straight back to the game canvas. The pause menu (100) opens with its first item
        // selected.
        case 15:
            drawLoading(g);
            if(midlet.soundMode == 0)
            {
                try
                {
                    midlet.musicPlayer.start();
                }
                catch(Exception e) { }
            }
            loadHelpImages();
            mainMenuItems[0] = "New Game";
            newGame = true;
            pauseMenuSelection = 0;
            Wushu_N60.screen = 100;
            screenState = 0;
            midlet.display.setCurrent(midlet.menuCanvas);
            break;

        // Copies the game canvas totalScore and the entered name into slot 5 before saveScore. It
        // then restores the Start Game label and clears newGame before the main menu opens.
        case 16:
            drawLoading(g);
            if(midlet.soundMode == 0)
            {
                try
                {
                    midlet.musicPlayer.start();
                }
                catch(Exception e) { }
            }
            topScores[5] = midlet.gameCanvas.totalScore;
            topScoreNames[5] = midlet.nameEntry.playerName;
            midlet.nameEntry.saveScore();
            loadHelpImages();
            mainMenuItems[0] = "Start Game";
            newGame = false;
            Wushu_N60.screen = 2;
            screenState = 0;
            midlet.display.setCurrent(midlet.menuCanvas);
            break;

        // The lose (17) and win (18) paths both set newGame and the New Game label, then open
        // screen 9 or 10.
        case 17:
            drawLoading(g);
            if(midlet.soundMode == 0)
            {
                try
                {
                    midlet.musicPlayer.start();
                }
                catch(Exception e) { }
            }
            loadHelpImages();
            newGame = true;
            mainMenuItems[0] = "New Game";
            screenState = 0;
            Wushu_N60.screen = 9;
            midlet.display.setCurrent(midlet.menuCanvas);
            break;

        case 18:
            if(midlet.soundMode == 0)
            {
                try
                {
                    midlet.musicPlayer.start();
                }
                catch(Exception e) { }
            }
            drawLoading(g);
            loadHelpImages();
            newGame = true;
            mainMenuItems[0] = "New Game";
            screenState = 0;
            Wushu_N60.screen = 10;
            midlet.display.setCurrent(midlet.menuCanvas);
            break;

        // Returns to the main menu with item 0 as New Game and leaves newGame as it is.
        case 19:
            drawLoading(g);
            if(midlet.soundMode == 0)
            {
                try
                {
                    midlet.musicPlayer.start();
                }
                catch(Exception e) { }
            }
            loadHelpImages();
            mainMenuItems[0] = "New Game";
            screenState = 0;
            Wushu_N60.screen = 2;
            midlet.display.setCurrent(midlet.menuCanvas);
            break;

        // While newGame is true, this screen shows no story and instead sets screenState 2 and
        // gives the display to the game canvas.
        case 20:
            if(!newGame)
            {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
                g.drawImage(menuBackground, 0, 0, 20);
                drawPagedText(g, storyLines, contentTop, 12, 15);
                midlet.labelFont.drawString(g, "Press 5/joystick", midlet.screenWidth / 2, screenHeight - bottomBarHeight, 17);
            } else
            {
                screenState = 2;
                midlet.display.setCurrent(midlet.gameCanvas);
            }
            break;

        // helpPage 0 shows the first image with a right arrow on the right edge; page 1 shows the
        // second image with a left arrow on the left edge. Code 211 draws the same pages, but its
        // back key returns to the game canvas instead of the menu.
        case 21:
        case 211:
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            switch(helpPage)
            {
            case 0:
                g.drawImage(instruction1Image, midlet.screenWidth / 2, screenHeight / 2, 3);
                g.drawImage(arrowRightImage, screenWidth, screenHeight / 2, 10);
                break;

            case 1:
                g.drawImage(instruction2Image, midlet.screenWidth / 2, screenHeight / 2, 3);
                g.drawImage(arrowLeftImage, 0, screenHeight / 2, 6);
                break;

            default:
                break;
            }
            midlet.labelFont.drawString(g, "Back(*)", sideMargin, screenHeight - bottomBarHeight, 20);
            break;

        // The table is drawn only while screenState is 0, the value each menu transition sets. Row
        // r (0–4) sits at contentTop + 30*(r+1), with the rank at x 30, the score at the centre
        // and a separator line at the row top.
        case 23:
            if(screenState == 0)
            {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
                g.drawImage(menuBackground, midlet.screenWidth / 2, 0, 17);
                midlet.highlightFont.drawString(g, mainMenuItems[3], screenWidth / 2, contentTop, 17);
                for(int row = 0; row < topScores.length - 1; row++)
                {
                    g.setColor(255, 255, 255);
                    midlet.highlightFont.drawString(g, String.valueOf(row + 1), 30, contentTop + (row + 1) * 30 + 7, 20);
                    midlet.highlightFont.drawString(g, String.valueOf(topScores[row]), screenWidth / 2, contentTop + (row + 1) * 30 + 7, 20);
                    g.drawLine(14, contentTop + (row + 1) * 30, midlet.screenWidth - 14, contentTop + (row + 1) * 30);
                }

            }
            midlet.labelFont.drawString(g, "Back(*)", sideMargin, screenHeight - bottomBarHeight, 20);
            break;

        // About text: 16 lines at 10 per page make two pages, drawn from 30 px below the title.
        case 24:
            infoLines = (new String[] {
                "Tarang Play ", "Labs, a part ", "of Tarang ", "Interactive ", "Works ", "Pvt Ltd, is ", "India's first ", "gaming studio ", "which aggregates,", "develops and ", 
                "publishes gaming ", "content across", "multiple digital ", "screens-Mobile, ", "PC and Television.", "www.tarang.example"
            });
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
            g.drawImage(menuBackground, midlet.screenWidth / 2, 0, 17);
            midlet.highlightFont.drawString(g, mainMenuItems[4], screenWidth / 2, contentTop, 17);
            drawPagedText(g, infoLines, contentTop + 30, 10, 16);
            midlet.labelFont.drawString(g, "Back(*)", sideMargin, screenHeight - bottomBarHeight, 20);
            break;

        // Exit: destroyApp(false) runs before notifyDestroyed, the order MIDP expects when a
        // midlet ends itself.
        case 25:
            midlet.destroyApp(false);
            midlet.notifyDestroyed();
            break;

        // Second splash stage, using the same 32-paint bar as case 0. It leads to 99, which in
        // turn leads to the sound prompt 101.
        case 98:
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
            g.drawImage(loadingImage2, midlet.screenWidth / 2, midlet.screenHeight / 2, 3);
            g.setColor(255, 255, 255);
            g.fillRect(midlet.screenWidth / 2 - 80, midlet.screenHeight - 40, 160, 10);
            g.setColor(255, 0, 0);
            loadProgress += 5;
            g.fillRect(midlet.screenWidth / 2 - 80, midlet.screenHeight - 40, loadProgress, 10);
            g.setColor(0, 0, 0);
            g.drawRect(midlet.screenWidth / 2 - 80, midlet.screenHeight - 40, 160, 10);
            if(loadProgress >= 160)
            {
                loadProgress = 0;
                Wushu_N60.screen = 99;
            }
            break;

        case 99:
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
            g.drawImage(loadingImage3, midlet.screenWidth / 2, midlet.screenHeight / 2, 3);
            g.setColor(255, 255, 255);
            g.fillRect(midlet.screenWidth / 2 - 80, midlet.screenHeight - 40, 160, 10);
            g.setColor(255, 0, 0);
            loadProgress += 5;
            g.fillRect(midlet.screenWidth / 2 - 80, midlet.screenHeight - 40, loadProgress, 10);
            g.setColor(0, 0, 0);
            g.drawRect(midlet.screenWidth / 2 - 80, midlet.screenHeight - 40, 160, 10);
            if(loadProgress >= 160)
            {
                loadProgress = 0;
                Wushu_N60.screen = 101;
            }
            break;

        // Pause menu rows start at y 120 and are 30 px apart, with labels 7 px lower; item 2, for
        // example, is drawn at y 180.
        case 100:
            g.drawImage(menuBackground, midlet.screenWidth / 2, 0, 17);
            for(int item = 0; item < pauseMenuItems.length; item++)
            {
                g.drawImage(buttonImage, midlet.screenWidth / 2, 120 + item * 30, 17);
                if(item != pauseMenuSelection)
                {
                    midlet.menuFont.drawString(g, pauseMenuItems[item], screenWidth / 2, 120 + item * 30 + 7, 17);
                } else
                {
                    midlet.highlightFont.drawString(g, pauseMenuItems[item], screenWidth / 2, 120 + item * 30 + 7, 17);
                }
            }

            break;

        // Sound prompt. A black footer strip bottomBarHeight tall holds Yes on the left and No on
        // the right; pound sets soundMode 1 and select sets the Sound Off label, and both then go
        // to the intro.
        case 101:
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(soundImage, screenWidth / 2, screenHeight / 2, 3);
            g.setColor(0, 0, 0);
            g.fillRect(0, screenHeight - bottomBarHeight, screenWidth, bottomBarHeight);
            midlet.labelFont.drawString(g, "Yes(*)", sideMargin, screenHeight - bottomBarHeight, 20);
            midlet.labelFont.drawString(g, "No(#)", screenWidth - sideMargin, screenHeight - bottomBarHeight, 24);
            break;

        // Forwards to the stage intro 2100 after case 14 has reloaded the menu images.
        case 210: 
            Wushu_N60.screen = 2100;
            midlet.display.setCurrent(midlet.menuCanvas);
            break;

        // Scorecard, reached through 9999 after a win or a loss. The box image is loaded here only
        // when null, and star clears it again when leaving this screen.
        case 910:
            if(scoreBoxImage == null)
            {
                try
                {
                    scoreBoxImage = Image.createImage("/sc_box.png");
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
            g.drawImage(menuBackground, 0, 0, 20);
            midlet.highlightFont.drawString(g, "ScoreCard", screenWidth / 2, contentTop, 17);
            midlet.highlightFont.drawString(g, "SKILL PTS:", 20, contentTop + 30 + 10, 20);
            midlet.highlightFont.drawString(g, "TIME BONUS:", 20, contentTop + 60 + 10, 20);
            midlet.highlightFont.drawString(g, "LEVEL PTS:", 20, contentTop + 90 + 10, 20);
            midlet.highlightFont.drawString(g, "TOTAL PTS:", 20, contentTop + 120 + 10, 20);
            // Boxes are centred at two thirds of the width plus 20, and values start 10 px right
            // of two thirds. A 240 px width, for example, gives (240<<1)/3 = 160, so boxes are
            // centred at 180 and values start at x 170; rows are 30 px apart from contentTop + 30.
            g.drawImage(scoreBoxImage, (screenWidth << 1) / 3 + 20, contentTop + 30 + 7, 17);
            g.drawImage(scoreBoxImage, (screenWidth << 1) / 3 + 20, contentTop + 60 + 7, 17);
            g.drawImage(scoreBoxImage, (screenWidth << 1) / 3 + 20, contentTop + 90 + 7, 17);
            g.drawImage(scoreBoxImage, (screenWidth << 1) / 3 + 20, contentTop + 120 + 7, 17);
            midlet.highlightFont.drawString(g, String.valueOf(midlet.gameCanvas.bonusScore), (midlet.screenWidth << 1) / 3 + 10, contentTop + 30 + 10, 20);
            midlet.highlightFont.drawString(g, String.valueOf(midlet.gameCanvas.countdown), (midlet.screenWidth << 1) / 3 + 10, contentTop + 60 + 10, 20);
            midlet.highlightFont.drawString(g, String.valueOf(midlet.gameCanvas.roundScore), (midlet.screenWidth << 1) / 3 + 10, contentTop + 90 + 10, 20);
            midlet.highlightFont.drawString(g, String.valueOf(midlet.gameCanvas.totalScore), (screenWidth << 1) / 3 + 10, contentTop + 120 + 10, 20);
            midlet.labelFont.drawString(g, "Menu(*)", sideMargin, screenHeight - bottomBarHeight, 20);
            break;

        // Stage intro. Each image is loaded only while its field is null, with the file name built
        // from opponentIndex; index 2, for example, reads /level_2.png, /s_2.png, /bg/bg2_1.png
        // and /bg/bg2_2.png. The near background is loaded only when the far one is null, so
        // callers set both to null to change stage.
        case 2100:
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
            try
            {
                if(levelImage == null)
                {
                    levelImage = Image.createImage("/level_" + midlet.gameCanvas.opponentIndex + ".png");
                }
                if(stageImage == null)
                {
                    stageImage = Image.createImage("/s_" + midlet.gameCanvas.opponentIndex + ".png");
                }
                if(midlet.gameCanvas.stageFar == null)
                {
                    midlet.gameCanvas.stageFar = Image.createImage("/bg/bg" + midlet.gameCanvas.opponentIndex + "_1.png");
                    midlet.gameCanvas.stageNear = Image.createImage("/bg/bg" + midlet.gameCanvas.opponentIndex + "_2.png");
                }
                if(maskImage == null)
                {
                    maskImage = Image.createImage("/mask.png");
                }
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            // Drawn back to front: far background, mask, then the stage image placed 10 px below
            // the level image's height, and finally the level image at the top.
            g.drawImage(midlet.gameCanvas.stageFar, midlet.screenWidth / 2, 0, 17);
            g.drawImage(maskImage, midlet.screenWidth / 2, 0, 17);
            g.drawImage(stageImage, screenWidth / 2, 10 + levelImage.getHeight(), 17);
            g.drawImage(levelImage, screenWidth / 2, 0, 17);
            midlet.labelFont.drawString(g, "Press 5/joystick", midlet.screenWidth / 2, screenHeight - bottomBarHeight, 17);
            break;

        // Fight setup. Music stops and the menu images are released, so levelImage and stageImage
        // reload at the next 2100; opponents 1–4 then get their fighter Y, enemyDelay and maxPower
        // before resetFight, and any other index leaves these values untouched.
        case 7778: 
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
            if(midlet.soundMode == 0)
            {
                try
                {
                    midlet.musicPlayer.stop();
                }
                catch(Exception e) { }
            }
            releaseImages();
            // Per-opponent fighter placement and difficulty
            switch(midlet.gameCanvas.opponentIndex)
            {
            case 1:
                midlet.gameCanvas.playerY = midlet.gameCanvas.screenHeight - 20;
                midlet.gameCanvas.enemyY = midlet.gameCanvas.screenHeight - 20;
                midlet.gameCanvas.enemyDelay = 3;
                midlet.gameCanvas.maxPower = 50;
                midlet.gameCanvas.resetFight();
                break;

            case 2:
                midlet.gameCanvas.playerY = midlet.gameCanvas.screenHeight - 20;
                midlet.gameCanvas.enemyY = midlet.gameCanvas.screenHeight - 20;
                midlet.gameCanvas.enemyDelay = 2;
                midlet.gameCanvas.maxPower = 60;
                midlet.gameCanvas.resetFight();
                break;

            case 3:
                // Opponent 3 stands 60 px above the bottom instead of 20. Across opponents 1 to 4,
                // enemyDelay falls from 3 to 1 and maxPower rises from 50 to 95.
                midlet.gameCanvas.playerY = midlet.gameCanvas.screenHeight - 60;
                midlet.gameCanvas.enemyY = midlet.gameCanvas.screenHeight - 60;
                midlet.gameCanvas.enemyDelay = 2;
                midlet.gameCanvas.maxPower = 75;
                midlet.gameCanvas.resetFight();
                break;

            case 4:
                midlet.gameCanvas.playerY = midlet.gameCanvas.screenHeight - 20;
                midlet.gameCanvas.enemyY = midlet.gameCanvas.screenHeight - 20;
                midlet.gameCanvas.enemyDelay = 1;
                midlet.gameCanvas.maxPower = 95;
                midlet.gameCanvas.resetFight();
                break;
            }
            // As on every path to the game canvas, screenState is set to 2 before setCurrent.
            midlet.gameCanvas.continueRequested = false;
            midlet.gameCanvas.loadImages();
            midlet.gameCanvas.state = 0;
            drawLoading(g);
            screenState = 2;
            midlet.display.setCurrent(midlet.gameCanvas);
            break;

        // Reached by pressing 5 on the win or lose screen. Sets newGame and the New Game label,
        // swaps in the menu images and opens the scorecard (910).
        case 9999: 
            drawLoading(g);
            if(midlet.soundMode == 0)
            {
                try
                {
                    midlet.musicPlayer.start();
                }
                catch(Exception e) { }
            }
            newGame = true;
            releaseImages();
            loadHelpImages();
            mainMenuItems[0] = "New Game";
            screenState = 0;
            levelImage = null;
            Wushu_N60.screen = 910;
            midlet.display.setCurrent(midlet.menuCanvas);
            break;

        // Entered from the intro: releases the startup images, loads the menu images and opens the
        // main menu.
        case 11112: 
            releaseImages();
            loadHelpImages();
            Wushu_N60.screen = 2;
            break;

        default:
            break;
        }
    }

    /**
     * Keys only change Wushu_N60.screen, the selections and the flags; drawing happens in paint.
     * Each case groups raw key codes with a Canvas key constant.
     */
    public final void keyPressed(int keyCode)
    {
        switch(keyCode)
        {
        case -22: 
        case -7: 
        case 22:
        case KEY_POUND:
            // Pound declines music on the sound prompt, or skips submission on 13 by going to 16,
            // which saves the score. On any other screen it does nothing.
            if(Wushu_N60.screen == 101)
            {
                midlet.soundMode = 1;
                Wushu_N60.screen = 1;
            } else
            if(Wushu_N60.screen == 13)
            {
                Wushu_N60.screen = 16;
            }
            break;

        case -21: 
        case -6: 
        case 21:
        case KEY_STAR:
            // Star does nothing on 10, 7 and 11. On 13 it opens name entry, and on the scorecard
            // it frees the two score images and moves to 16; every other screen treats it as
            // select.
            if(Wushu_N60.screen == 10 || Wushu_N60.screen == 7 || Wushu_N60.screen == 13 || Wushu_N60.screen == 11 || Wushu_N60.screen == 910)
            {
                if(Wushu_N60.screen == 13)
                {
                    midlet.display.setCurrent(midlet.nameEntry);
                } else
                if(Wushu_N60.screen == 910)
                {
                    levelImage = null;
                    scoreBoxImage = null;
                    Wushu_N60.screen = 16;
                    midlet.display.setCurrent(midlet.menuCanvas);
                }
            } else
            {
                handleSelect();
            }
            break;

        case -5: 
        case KEY_NUM5:
            // Pressing 5 on the win or lose screen goes to 9999. It is ignored on 7, 11 and 13,
            // and acts as select everywhere else.
            if(Wushu_N60.screen == 10 || Wushu_N60.screen == 7 || Wushu_N60.screen == 13 || Wushu_N60.screen == 11 || Wushu_N60.screen == 9)
            {
                if(Wushu_N60.screen == 10)
                {
                    Wushu_N60.screen = 9999;
                    midlet.display.setCurrent(midlet.menuCanvas);
                } else
                if(Wushu_N60.screen == 9)
                {
                    Wushu_N60.screen = 9999;
                    midlet.display.setCurrent(midlet.menuCanvas);
                }
            } else
            {
                handleSelect();
            }
            break;

        case -2: 
        case KEY_NUM8:
            if(Wushu_N60.screen == 2)
            {
                // Selection wraps around: with six items, moving down from 5 goes to 0.
                mainMenuSelection = mainMenuSelection >= mainMenuItems.length - 1 ? 0 : mainMenuSelection + 1;
            } else
            if(Wushu_N60.screen == 20 || Wushu_N60.screen == 24)
            {
                // pageIndex may run past the last page here; drawPagedText clamps it to
                // 1..pageCount on the next paint.
                pageIndex++;
            } else
            if(Wushu_N60.screen == 100)
            {
                pauseMenuSelection = pauseMenuSelection >= pauseMenuItems.length - 1 ? 0 : pauseMenuSelection + 1;
            }
            break;

        case -1: 
        case KEY_NUM2:
            if(Wushu_N60.screen == 2)
            {
                // Moving up from 0 adds length - 1, so with six items 0 becomes 5.
                mainMenuSelection = mainMenuSelection <= 0 ? mainMenuSelection + (mainMenuItems.length - 1) : mainMenuSelection - 1;
            } else
            if(Wushu_N60.screen == 20 || Wushu_N60.screen == 24)
            {
                pageIndex--;
            } else
            if(Wushu_N60.screen == 100)
            {
                pauseMenuSelection = pauseMenuSelection <= 0 ? pauseMenuSelection + (pauseMenuItems.length - 1) : pauseMenuSelection - 1;
            }
            break;

        case -4: 
        case KEY_NUM6:
            if(Wushu_N60.screen == 21 || Wushu_N60.screen == 211)
            {
                // helpPage stays within 0 and 1, the two instruction pages.
                if(helpPage < 1)
                {
                    helpPage++;
                }
            } else
            if(Wushu_N60.screen == 2)
            {
                return;
            }
            break;

        case -3: 
        case KEY_NUM4:
            if(Wushu_N60.screen == 21 || Wushu_N60.screen == 211)
            {
                if(helpPage > 0)
                {
                    helpPage--;
                }
            } else
            if(Wushu_N60.screen == 2)
            {
                return;
            }
            break;
        }
    }

    /**
     * Applies the select action for the current screen. pageIndex is zeroed at the end of every
     * call, so paged text reopens at page 1, because drawPagedText turns 0 into 1.
     */
    private void handleSelect()
    {
        // Top scores and about go back to the main menu; the story and 210 go on to the stage
        // intro 2100.
        if(Wushu_N60.screen == 23 || Wushu_N60.screen == 24)
        {
            Wushu_N60.screen = 2;
        } else
        if(Wushu_N60.screen == 20 || Wushu_N60.screen == 210)
        {
            Wushu_N60.screen = 2100;
        } else
        if(Wushu_N60.screen == 21)
        {
            Wushu_N60.screen = 2;
            levelImage = null;
            System.gc();
        } else
        if(Wushu_N60.screen == 1)
        {
            Wushu_N60.screen = 11112;
        } else
        if(Wushu_N60.screen == 101)
        {
            // Yes on the sound prompt relabels item 2 to Sound Off, the label that goes with
            // soundMode 0, then opens the intro.
            mainMenuItems[2] = "Sound Off";
            Wushu_N60.screen = 1;
        } else
        if(Wushu_N60.screen == 2 && mainMenuSelection == 2)
        {
            // The label names the action: Sound On sets soundMode 0, starts the player and becomes
            // Sound Off, and Sound Off does the reverse. Player exceptions are swallowed, so a
            // toggle never leaves the menu.
            if(mainMenuItems[2].equals("Sound On"))
            {
                mainMenuItems[2] = "Sound Off";
                midlet.soundMode = 0;
                try
                {
                    midlet.musicPlayer.start();
                }
                catch(Exception e) { }
            } else
            if(mainMenuItems[2].equals("Sound Off"))
            {
                mainMenuItems[2] = "Sound On";
                midlet.soundMode = 1;
                try
                {
                    midlet.musicPlayer.stop();
                }
                catch(Exception e) { }
            }
        } else
        if(Wushu_N60.screen == 2)
        {
            midlet.gameCanvas.paused = false;
            // Item 0 labelled New Game restarts from opponent 1 with a score of 0 and clears the
            // stage backgrounds so that 2100 reloads them. Clearing newGame makes the story screen
            // show its text instead of handing control to the game canvas.
            if(mainMenuItems[0].equals("New Game") && mainMenuSelection == 0)
            {
                newGame = false;
                Wushu_N60.screen = 20;
                gameStage = 0;
                midlet.gameCanvas.stageFar = null;
                midlet.gameCanvas.stageNear = null;
                midlet.gameCanvas.opponentIndex = 1;
                midlet.gameCanvas.totalScore = 0;
            } else
            {
                // Other items map to screens by adding 20: selection 0 gives the story (20), 1 the
                // instructions (21), 3 the top scores (23), 4 about (24) and 5 exit (25).
                Wushu_N60.screen = mainMenuSelection + 20;
                if(mainMenuItems[0].equals("Start Game") && mainMenuSelection == 0)
                {
                    midlet.gameCanvas.stageFar = null;
                    midlet.gameCanvas.stageNear = null;
                    midlet.gameCanvas.opponentIndex = 1;
                    midlet.gameCanvas.totalScore = 0;
                    gameStage = 0;
                }
                if(mainMenuItems[0].equals("Continue") && mainMenuSelection == 0)
                {
                    if(midlet.soundMode == 0)
                    {
                        try
                        {
                            midlet.musicPlayer.stop();
                        }
                        catch(Exception e) { }
                    }
                    midlet.gameCanvas.loadImages();
                    screenState = 2;
                    midlet.display.setCurrent(midlet.gameCanvas);
                }
            }
        } else
        if(Wushu_N60.screen == 100)
        {
            // Pause menu: 0 resumes the fight with music stopped, 1 resets the run the same way
            // New Game does, 2 returns to the main menu and 3 exits. Options 1 and 2 release the
            // game canvas images before showing the menus.
            switch(pauseMenuSelection)
            {
            case 0:
                if(midlet.soundMode == 0)
                {
                    try
                    {
                        midlet.musicPlayer.stop();
                    }
                    catch(Exception e) { }
                }
                screenState = 2;
                midlet.display.setCurrent(midlet.gameCanvas);
                break;

            case 1:
                newGame = false;
                Wushu_N60.screen = 20;
                midlet.gameCanvas.stageFar = null;
                midlet.gameCanvas.stageNear = null;
                midlet.gameCanvas.opponentIndex = 1;
                midlet.gameCanvas.totalScore = 0;
                gameStage = 0;
                midlet.gameCanvas.stageFar = null;
                midlet.gameCanvas.stageNear = null;
                midlet.gameCanvas.releaseImages();
                midlet.display.setCurrent(midlet.menuCanvas);
                break;

            case 2:
                Wushu_N60.screen = 2;
                midlet.gameCanvas.stageFar = null;
                midlet.gameCanvas.stageNear = null;
                midlet.gameCanvas.releaseImages();
                midlet.display.setCurrent(midlet.menuCanvas);
                break;

            case 3:
                Wushu_N60.screen = 25;
                break;
            }
        } else
        if(Wushu_N60.screen == 2100)
        {
            // Select on the stage intro starts the fight setup in 7778.
            Wushu_N60.screen = 7778;
        } else
        if(Wushu_N60.screen == 211)
        {
            // Back from the instructions opened during a fight. The page is reset and the menu
            // images are released before the game canvas takes the display.
            helpPage = 0;
            screenState = 2;
            releaseImages();
            midlet.display.setCurrent(midlet.gameCanvas);
        } else
        if(Wushu_N60.screen == 212)
        {
            screenState = 2;
            midlet.display.setCurrent(midlet.gameCanvas);
        }
        pageIndex = 0;
    }

    /**
     * Black screen with Loading... centred above the footer. Each caller does its image loading in
     * the same paint call after this.
     */
    private void drawLoading(Graphics g)
    {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        midlet.highlightFont.drawString(g, "Loading...", midlet.screenWidth / 2, screenHeight - bottomBarHeight, 17);
    }

    // Draws the current page of the given lines plus up/down scroll arrows.
    private void drawPagedText(Graphics graphics, String lines[], int top, int linesPerPage, int lineHeight)
    {
        // pageCount is the ceiling of lines divided by linesPerPage; 18 lines at 12 per page, for
        // example, gives 2.
        if(lines.length % linesPerPage == 0)
        {
            pageCount = lines.length / linesPerPage;
        } else
        {
            pageCount = lines.length / linesPerPage + 1;
        }
        // pageIndex is 1-based here, so handleSelect's reset to 0 and key presses past either end
        // are clamped into range.
        if(pageIndex < 1)
        {
            pageIndex = 1;
        }
        if(pageIndex > pageCount)
        {
            pageIndex = pageCount;
        }
        for(int line = pageIndex * linesPerPage - linesPerPage; line < pageIndex * linesPerPage; line++)
        {
            midlet.highlightFont.drawString(graphics, lines[line], screenWidth / 2, top + (line - pageIndex * linesPerPage + linesPerPage) * lineHeight, 17);
            // stop after the last line on a partial page
            if(line == lines.length - 1)
            {
                // 100 is larger than every page end used by these texts (at most 24), so the loop
                // stops after the last line.
                line = 100;
            }
        }

        // The first of several pages gets only a down arrow, the last page only an up arrow, and a
        // middle page both; a single page gets none. The up arrow sits one down-arrow height above
        // the footer line.
        if(pageIndex == 1 && pageCount != 1)
        {
            graphics.drawImage(arrowDownImage, midlet.screenWidth / 2, screenHeight - bottomBarHeight, 40);
        } else
        if(pageIndex == pageCount && pageCount != 1)
        {
            graphics.drawImage(arrowUpImage, midlet.screenWidth / 2, (screenHeight - arrowDownImage.getHeight()) - bottomBarHeight, 40);
        } else
        if(pageCount > 1)
        {
            graphics.drawImage(arrowDownImage, midlet.screenWidth / 2, screenHeight - bottomBarHeight, 40);
            graphics.drawImage(arrowUpImage, midlet.screenWidth / 2, (screenHeight - arrowDownImage.getHeight()) - bottomBarHeight, 40);
        }
    }

    Wushu_N60 midlet;
    int highestStageWon;
    /**
     * Page total from the latest drawPagedText call.
     */
    private int pageCount;
    private Image introImage;
    private Image buttonImage;
    private Image menuBackground;
    private Image instruction1Image;
    private Image instruction2Image;
    private Image soundImage;
    private Image arrowUpImage;
    private Image arrowDownImage;
    private Image arrowLeftImage;
    private Image arrowRightImage;
    private Image stageImage;
    private Image levelImage;
    private Image maskImage;
    private Image scoreBoxImage;
    /**
     * 1-based page of the current paged text once clamped; 0 until the next paint clamps it.
     */
    private int pageIndex;
    /**
     * Current instruction page, 0 or 1.
     */
    private int helpPage;
    /**
     * Splash bar width in pixels, from 0 to 160, shared by all three splash stages.
     */
    private int loadProgress;
    /**
     * While true, screen 20 gives the display back to the game canvas instead of showing the
     * story.
     */
    private boolean newGame;
    String topScoreNames[];
    int topScores[];
    private String mainMenuItems[];
    private String pauseMenuItems[];
    private String infoLines[];
    private int mainMenuSelection;
    private int pauseMenuSelection;
    /**
     * Set to 2 before the game canvas takes the display and to 0 by the menu transitions; the
     * top-score table is drawn only at 0.
     */
    int screenState;
    private int screenWidth;
    private int screenHeight;
    int bottomBarHeight;
    int sideMargin;
    private int contentTop;
    /**
     * Stage counter: 0 on a new run, and incremented on each pass through screen 14.
     */
    private int gameStage;
    private Image loadingImage1;
    private Image loadingImage2;
    private Image loadingImage3;
    private String storyLines[];
}
