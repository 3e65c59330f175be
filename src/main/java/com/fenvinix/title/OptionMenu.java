/*
 * Shows a two-row volume panel and blocks in runMenu until a row is applied. The constructor loads
 * and centres the panel and a two-frame marker sprite. Each loop pass reads the shared pointer and
 * checks two touch zones and the up, down and confirm keys. It then moves the marker to the
 * selected row and repaints. applySelection sets the MainCanvas volume from selectedIndex, ends
 * the loop and leaves GameState.sceneId at 2.
 */
package com.fenvinix.title;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class OptionMenu {

    //tunable
    private long frameDelay;
    private boolean finished;
    //variables
    private MainCanvas canvas;
    private Graphics graphics;      //g2d
    private Sprite background;
    private Sprite toggleSprite;
    private Sprite buttonImage;     //never assigned, stays null
    /**
     * Always 0 or 1; up at 0 wraps to 1 and down at 1 wraps to 0.
     */
    private short selectedIndex;
    private short optionValue;
    //touch screen
    private int baseX;
    private int baseY;
    private int touchX;
    private int touchY;
    private int idleTicks;  //ticks
    /**
     * Zone of the last accepted tap. lastOption starts at 0, so a first tap in zone 0 applies at
     * once, while zone 1 needs two taps.
     */
    private int pressedOption;
    private int lastOption;

    public OptionMenu(MainCanvas canvas, Graphics graphics) {
        this.canvas = canvas;
        this.graphics = graphics;

        canvas.setFullScreenMode(true);

        //touch screen
        if (MainCanvas.screenWidth >= 240) {
            // Widths of 240 and up, or exactly 176, take the MainCanvas offsets; any other width
            // leaves the touch origin at 0.
            baseX = MainCanvas.offsetX;
            baseY = MainCanvas.offsetY;
        } else if (MainCanvas.screenWidth == 176) {
            baseX = MainCanvas.offsetX;
            baseY = MainCanvas.offsetY;
        }
        //tunable
        frameDelay = 33L;

        try {
            background = new Sprite(Image.createImage("/images/musicbg.png"));

            //definition - skinable
            Image img = Image.createImage("/images/onoff.png");

            // onoff.png holds two frames stacked vertically, each full width and half the height.
            toggleSprite = new Sprite(img, img.getWidth(), img.getHeight() / 2);

            System.gc();
        } catch (IOException e) {
            System.err.println("Failed loading images!");
        }

        // The toggle is placed relative to the centred panel's corner, so centring must come
        // first.
        background.setPosition((canvas.getWidth() - background.getWidth()) / 2, (canvas.getHeight() - background.getHeight()) / 2);
        //init toggle
        toggleSprite.setFrame(0);
        toggleSprite.setPosition(background.getX() + 22, background.getY() + 50);
        //init
        selectedIndex = 0;


    }

    public final void runMenu() {
        while (!finished) {
            //touch screen
            touchX = MainCanvas.pointerX;
            touchY = MainCanvas.pointerY;

            idleTicks++;
            if (idleTicks >= 1000) {
                idleTicks = 0;
            }

            //y axis bottom
            if (touchX > baseX + 111 && touchX <= baseX + 111 + buttonImage.getWidth()
                    && touchY > baseY + 355 && touchY <= baseY + 355 + buttonImage.getHeight()) {
                // Taps are accepted at most once per 5 frames. A second tap in the same zone calls
                // applySelection. The zone only records pressedOption; the applied row is still
                // selectedIndex, which only the keys change.
                if (idleTicks >= 5) {

                    pressedOption = 0;
                    if (lastOption == pressedOption) {
                        applySelection();
                        idleTicks = 0;
                    }
                    lastOption = pressedOption;

                    idleTicks = 0;
                }
            }
            if (touchX > baseX + 187 && touchX <= baseX + 187 + buttonImage.getWidth()
                    && touchY > baseY + 355 && touchY <= baseY + 355 + buttonImage.getHeight()) {
                if (idleTicks >= 5) {

                    pressedOption = 1;
                    if (lastOption == pressedOption) {
                        applySelection();
                        idleTicks = 0;
                    }
                    lastOption = pressedOption;

                    idleTicks = 0;
                }
            }

            //keystroke
            MainCanvas.clearPointer();
            switch (canvas.getKeyStates()) {
                case -1:
                case Canvas.KEY_NUM2:
                    selectedIndex--;
                    if (selectedIndex < 0) {
                        selectedIndex = 1;
                    }
                    break;
                case -2:
                case Canvas.KEY_NUM8:
                    selectedIndex++;
                    if (selectedIndex > 1) {
                        selectedIndex = 0;
                    }
                    break;
                case -5:
                case Canvas.KEY_NUM5:
                    applySelection();
                    break;
            }

            //when selected on/off
            if (selectedIndex == 0) {
                // The marker frame and row follow selectedIndex every pass, 14 pixels lower for
                // row 1.
                toggleSprite.setFrame(0);
                toggleSprite.setPosition(background.getX() + 22, background.getY() + 50);
            } else if (selectedIndex == 1) {
                toggleSprite.setFrame(1);
                toggleSprite.setPosition(background.getX() + 22, background.getY() + 64);
            }

            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
            background.paint(graphics);
            toggleSprite.paint(graphics);

            canvas.flushGraphics();
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException e) {
            }
        }//loop end
    }

    /**
     * Row 0 sets volume 2*50 = 100 and row 1 sets 0*20 = 0. The loop stops after the rest of the
     * current pass has run.
     */
    private void applySelection() {
        //set volume after select
        if (selectedIndex == 0) {
            optionValue = 2;
            MainCanvas.setVolume(optionValue * 50);
        } else if (selectedIndex == 1) {
            optionValue = 0;
            MainCanvas.setVolume(optionValue * 20);
        }

        finished = true;
        GameState.sceneId = 2;
        System.gc();
    }
}//OptionMenu end
