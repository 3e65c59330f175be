/*
 * Shows a yes/no confirmation panel on a black screen and blocks inside runDialog until a choice
 * is confirmed. The constructor loads the panel and two button sprites and places them. Each loop
 * pass repaints, reads the touch point shared through MainCanvas, then reads the key state. It
 * either moves the highlight or calls finish, which ends the loop and leaves GameState.sceneId at
 * 7. Taps are debounced with idleTicks and confirm only when they repeat the side stored in
 * lastChoice.
 */
package com.fenvinix.title;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ConfirmDialog {
    //variables

    private MainCanvas canvas;
    private Graphics graphics;      //g2d
    private long frameDelay;
    private boolean finished = false;
    //definition - image
    private Image background;
    private Sprite[] buttons = new Sprite[2];   //buttons[0] yes
    private short dialogX;
    private short dialogY;
    private boolean yesSelected = false;
    //touch screen
    private int baseX;
    private int baseY;
    private int touchX;
    private int touchY;
    /**
     * Frames since the last accepted tap. A tap counts only once this reaches 5, and it wraps to 0
     * at 1000.
     */
    private int idleTicks;  //ticks
    /**
     * Side of the previous accepted tap, true for yes. It starts false, so a first tap on no
     * confirms at once, while yes needs two taps.
     */
    private boolean lastChoice;

    public ConfirmDialog(MainCanvas canvas, Graphics graphics) {
        this.canvas = canvas;
        this.graphics = graphics;

        canvas.setFullScreenMode(true);
        //touch screen
        if (MainCanvas.screenWidth == 240) {
            // Only 240- and 176-pixel-wide screens take the MainCanvas offsets; on other widths
            // the touch origin stays at 0.
            baseX = MainCanvas.offsetX;
            baseY = MainCanvas.offsetY;
        } else if (MainCanvas.screenWidth == 176) {
            baseX = MainCanvas.offsetX;
            baseY = MainCanvas.offsetY;
        }

        // These hold the screen centre first so the buttons can be placed from it, and are turned
        // into the panel's top-left corner afterwards; that order must stay.
        dialogX = (short) (canvas.getWidth() / 2);
        dialogY = (short) (canvas.getHeight() / 2);

        graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        //tunable
        frameDelay = 100L;

        try {
            background = Image.createImage("/images/wav_info.png");

            //definition - skinable
            buttons[0] = new Sprite(Image.createImage("/images/yesno_1.png"), 20, 10);
            buttons[1] = new Sprite(Image.createImage("/images/yesno_1.png"), 20, 10);

        } catch (Exception e) {
            System.out.println(e);
        }

        // Both sprites come from one strip. Logical frame 1 is shown for the selected button: raw
        // frame 1 for yes, raw frame 3 for no.
        buttons[0].setFrameSequence(new int[]{0, 1}); //frames 0 and 1
        buttons[1].setFrameSequence(new int[]{2, 3});   //frames 2 and 3

        buttons[0].setPosition(dialogX + buttons[0].getWidth(), dialogY - (background.getHeight() / 4));
        buttons[1].setPosition(dialogX + (buttons[0].getWidth() << 1), dialogY - (background.getHeight() / 4)); //twice the button width

        // Centre to top-left for TOP|LEFT drawing: a 200x100 panel on a 240x320 screen lands at
        // (20, 110).
        dialogX = (short) (dialogX - background.getWidth() / 2);
        dialogY = (short) (dialogY - background.getHeight() / 2);
    }

    public final void runDialog() {
        while (!finished) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight()); //fill and paint whole area - clear
            graphics.drawImage(background, dialogX, dialogY, Graphics.TOP | Graphics.LEFT);

            //print the buttons
            if (yesSelected) {
                buttons[0].setFrame(1);
                buttons[1].setFrame(0);
            } else {
                buttons[0].setFrame(0);
                buttons[1].setFrame(1);
            }
            buttons[0].paint(graphics);
            buttons[1].paint(graphics);

            canvas.flushGraphics();

            //touch screen
            touchX = MainCanvas.pointerX;
            touchY = MainCanvas.pointerY;

            idleTicks++;
            if (idleTicks >= 1000) {
                idleTicks = 0;
            }

            // The yes zone runs from baseX to the right edge of the yes sprite and the no zone
            // from the no sprite's left edge. A held touch repeats only every 5 frames, because
            // idleTicks is reset on each accepted tap.
            if (touchX > baseX && touchX < buttons[0].getX() + buttons[0].getWidth() && touchY > baseY && touchY <= baseY + 273) {
                if ((idleTicks >= 5)) {
                    System.out.println("YES");

                    yesSelected = true;

                    if (lastChoice == yesSelected) {    // select yes
                        finish();
                        GameState.sceneId = 7;
                        idleTicks = 0;

                    }
                    lastChoice = yesSelected;
                    idleTicks = 0;

                }
            }
            if (touchX >= buttons[1].getX() && touchX < baseX + 240 && touchY > baseY && touchY < baseY + 273) {
                if (idleTicks >= 5) {
                    System.out.println("NO");

                    yesSelected = false;

                    if (lastChoice == yesSelected) {    // select no
                        finish();
                        GameState.sceneId = 7;
                        idleTicks = 0;
                    }
                    lastChoice = yesSelected;   //to set current lastChoice into this last state - no
                    idleTicks = 0;
                }
            }

            //keystroke
            MainCanvas.clearPointer();
            // The pointer is cleared after the touch checks so the same tap is not read again.
            // Keys confirm the current highlight in a single press.
            switch (canvas.getKeyStates()) {
                case -3:
                case Canvas.KEY_NUM4:
                    yesSelected = true;
                    break;
                case -4:
                case Canvas.KEY_NUM6:
                    yesSelected = false;
                    break;
                case -5:
                case Canvas.KEY_NUM5:
                    finish();
                    GameState.sceneId = 7;
                    break;
            }

            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException e) {
            }
        }   //loop end
    }

    /**
     * Stops the loop only after the rest of the current pass, including key handling and the
     * sleep, has run.
     */
    private void finish() {
        finished = true;
        System.gc();
    }
}
