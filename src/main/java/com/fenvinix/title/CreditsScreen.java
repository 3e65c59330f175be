/*
 * Scrolls centred text lines upward over a vertical colour gradient until the list has passed the
 * top or a listed key is pressed. The constructor renders the gradient once into an off-screen
 * image. runCredits then redraws that image each frame, places every line in a slot one font
 * height apart measured from the bottom edge, and raises scrollY by one pixel. Text comes from
 * MainCanvas's infoLines and creditLines plus two application properties read through
 * GameMidlet.instance.
 */
package com.fenvinix.title;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CreditsScreen {
    //tunable

    private long frameDelay;
    private boolean finished;
    //variables
    private MainCanvas canvas;
    private Graphics graphics;      //g2d
    /**
     * Pixels scrolled so far. A line in slot k is drawn at y = height + k*fontHeight - scrollY.
     */
    private short scrollY;          //vertical scrolling
    private Image background;

    public CreditsScreen(MainCanvas canvas, Graphics graphics) {
        this.canvas = canvas;
        this.graphics = graphics;

        canvas.setFullScreenMode(true);

        //tunable
        frameDelay = 33L;

        buildBackground();

        // Starting at half the height puts slot 0 mid-screen on the first frame, e.g. y = 320 -
        // 160 = 160 on a 320-pixel screen.
        scrollY = (short) (canvas.getHeight() / 2);
    }

    /**
     * Fills 10-pixel bands, interpolating each channel linearly from the canvas's top colour to
     * its bottom colour. With height 320, band i gets top - i*(top-bottom)/32. Multiplying before
     * dividing keeps the integer rounding to a single step. The loop runs to i = 32, whose band
     * lies just below the image.
     */
    private void buildBackground() {
        background = Image.createImage(canvas.getWidth(), canvas.getHeight());
        Graphics buffer = background.getGraphics();

        //create gradient
        for (int i = 0; i <= canvas.getHeight() / 10; i++) {
            buffer.setColor(canvas.topRed - i * (canvas.topRed - canvas.bottomRed) / (canvas.getHeight() / 10),
                    canvas.topGreen - i * (canvas.topGreen - canvas.bottomGreen) / (canvas.getHeight() / 10),
                    canvas.topBlue - i * (canvas.topBlue - canvas.bottomBlue) / (canvas.getHeight() / 10));
            buffer.fillRect(0, i * 10, canvas.getWidth(), 10);  //fill color top-to-bottom, x,y,w,h
        }
    }

    public final void runCredits() {
        while (!finished) {
            //do auto finish - credits
            if (canvas.getHeight() + (canvas.infoLines.length + canvas.creditLines.length + 3) * graphics.getFont().getHeight() - scrollY <= 0) {
                // The slot tested is one past the last credit line, so this fires once that line
                // is fully above the top (y <= -fontHeight). The rest of this pass still draws,
                // because finished is tested only at the loop head.
                finished = true;
            }

            //keystroke
            switch (canvas.getKeyStates()) {
                // Any one of these exact key-state values ends the credits early.
                case -7:
                case -6:
                case -5:
                case -4:
                case -3:
                case -2:
                case -1:
                case Canvas.KEY_NUM1:
                case Canvas.KEY_NUM2:
                case Canvas.KEY_NUM3:
                case Canvas.KEY_NUM4:
                case Canvas.KEY_NUM5:
                case Canvas.KEY_NUM6:
                case Canvas.KEY_NUM7:
                case Canvas.KEY_NUM8:
                case Canvas.KEY_NUM9:
                case Canvas.KEY_STAR:
                case Canvas.KEY_NUM0:
                case Canvas.KEY_POUND:
                    finished = true;
                    break;
            }

            graphics.setColor(0, 0, 0); //black
            graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
            graphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

            //credits
            graphics.setColor(166, 130, 53); //text color
            for (int i = 0; i < 2; i++) {
                //draw only lines that are on screen
                if ((canvas.getHeight() + i * graphics.getFont().getHeight()) - scrollY > -10
                        && (canvas.getHeight() + i * graphics.getFont().getHeight()) - scrollY < canvas.getHeight()) {
                    graphics.drawString(
                            canvas.infoLines[i],
                            canvas.getWidth() / 2, //middle
                            canvas.getHeight() + (i * graphics.getFont().getHeight()) - scrollY, //jump next line and so on
                            Graphics.TOP | Graphics.HCENTER);
                }
            }
            //version
            if ((canvas.getHeight() + (2 * graphics.getFont().getHeight()) - scrollY) > -10 //
                    && (canvas.getHeight() + (2 * graphics.getFont().getHeight()) - scrollY) < canvas.getHeight()) {
                // Slot 2 shows a label before the MIDlet-Version property and slot 3 the
                // MIDlet-Description property, both from the application descriptor.
                graphics.drawString(
                        "版本：" + GameMidlet.instance.getAppProperty("MIDlet-Version"),
                        canvas.getWidth() / 2, //middle
                        canvas.getHeight() + (2 * graphics.getFont().getHeight()) - scrollY, //jump next line and so on
                        Graphics.TOP | Graphics.HCENTER);
            }
            if ((canvas.getHeight() + (3 * graphics.getFont().getHeight()) - scrollY) > -10
                    && (canvas.getHeight() + (3 * graphics.getFont().getHeight()) - scrollY) < canvas.getHeight()) {
                graphics.drawString(
                        GameMidlet.instance.getAppProperty("MIDlet-Description"), //description from the application properties
                        canvas.getWidth() / 2, //middle
                        canvas.getHeight() + (3 * graphics.getFont().getHeight()) - scrollY, //jump next line and so on
                        Graphics.TOP | Graphics.HCENTER);
            }
            // From index 3, infoLines[i] goes to slot i + 1, after the two property lines.
            for (int i = 3; i < canvas.infoLines.length; i++) {
                if ((canvas.getHeight() + (i + 1) * graphics.getFont().getHeight()) - scrollY > -10
                        && (canvas.getHeight() + (i + 1) * graphics.getFont().getHeight()) - scrollY < canvas.getHeight()) {
                    graphics.drawString(
                            canvas.infoLines[i],
                            canvas.getWidth() / 2, //middle
                            canvas.getHeight() + ((i + 1) * graphics.getFont().getHeight()) - scrollY, //jump next line and so on
                            Graphics.TOP | Graphics.HCENTER);
                }
            }

            //credit list
            for (int i = 0; i < canvas.creditLines.length; i++) {
                // Credit line i goes to slot infoLines.length + 3 + i. With 6 info lines the last
                // one sits at slot 6 and credits start at slot 9, leaving two blank slots.
                if ((canvas.getHeight() + (canvas.infoLines.length + i + 3) * graphics.getFont().getHeight()) - scrollY > -10 
                        && (canvas.getHeight() + (canvas.infoLines.length + i + 3) * graphics.getFont().getHeight()) - scrollY < canvas.getHeight()) {
                graphics.drawString(canvas.creditLines[i],
                        canvas.getWidth() / 2,
                        canvas.getHeight() + (canvas.infoLines.length + i + 3) * graphics.getFont().getHeight() - scrollY,
                        Graphics.TOP | Graphics.HCENTER);
                }
            } 

            // One pixel per 33 ms frame is roughly 30 pixels per second.
            scrollY++;

            canvas.flushGraphics();

            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException e) {
            }
        }   //loop end

    }
}
