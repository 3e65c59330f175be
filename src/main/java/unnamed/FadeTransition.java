/*
 * Draws full-screen fade steps over a 240 by 320 area by blending one translucent color onto the
 * shared Graphics, one step per call. Each fade method keeps its own index into an 11-entry alpha
 * table. It returns true once the index runs out and resets the index, so the fade can run again.
 * The step methods only draw and leave flushing to the caller. The exception is the loading
 * animation in fadeInMask, which flushes through the MainCanvas itself.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.fenvinix.title.MainCanvas;

public final class FadeTransition {

    private MainCanvas canvas;
    /**
     * Every draw goes here, always over the area from (0, 0) to (240, 320).
     */
    private Graphics graphics;
    private int colorIndex;
    private int alphaIndex;
    private int maskIndex;
    private int loadIndex;

    private int[] fadeColors, alphaMasks;
    /**
     * 320 entries, one per pixel of a column; each buffer is reused for all 240 columns.
     */
    private int[] bufferA = new int[ 320 ];
    private int[] bufferB = new int[ 320 ];



    public FadeTransition( MainCanvas canvas, Graphics g ) {
        this.canvas = canvas;
        graphics = g;

        /* White with rising alpha */
        this.fadeColors = new int[] {
                0x00FFFFFF, 0x18FFFFFF, 0x30FFFFFF, 0x48FFFFFF,
                0x60FFFFFF, 0x78FFFFFF, 0x90FFFFFF, 0xA8FFFFFF,
                0xC0FFFFFF, 0xD8FFFFFF, 0xF0FFFFFF
        };
        // Fade-outs start at the most opaque entry and fade-ins at the clear one.
        colorIndex = fadeColors.length - 1;
        alphaIndex = 0;

        alphaMasks = new int[] {
                0x00000000, 0x18000000, 0x30000000, 0x48000000,
                0x60000000, 0x78000000, 0x90000000, 0xA8000000,
                0xC0000000, 0xD8000000, 0xF0000000
        };

        this.maskIndex = alphaMasks.length - 1;
        this.loadIndex = 0;

    }

    public final boolean fadeOutMask( final int fadeOutSpeed ) {
        boolean finished = false;

        // maskIndex steps 10, 8, 6, 4, 2, drawing five steps of falling alpha; at 0 the fade
        // finishes and the index resets to 10.
        if ( maskIndex > 1 ) {
            final int alphaValueOut = alphaMasks[ maskIndex ];

            /* Fill the array with the fade out color and draw it to screen */
            fillBuffer( bufferA, alphaValueOut );
            drawRows( 0, 0, graphics, bufferA );

            maskIndex -= 2;
        } else {
            finished = true;
            maskIndex = alphaMasks.length - 1;
        }
        return finished;
    }

    public final boolean fadeInMask( final int fadeInSpeed, boolean loading ) {
        boolean fadeFinished = false;
        final int alphaValue;

        // loadIndex advances by fadeInSpeed while below 10: with speed 2 it draws entries 0, 2, 4,
        // 6 and 8, and the next call finishes.
        if ( loadIndex < alphaMasks.length - 1) {

            alphaValue = alphaMasks[loadIndex];

            /*
                    Fill up an array with the correct color (according to the current fading progress),
                    then draw the array to screen
             */
            fillBuffer( bufferA, alphaValue );
            drawRows(0, 0, graphics, bufferA);

            loadIndex += fadeInSpeed;
        } else {
            Graphics g = graphics;
            int xx = 0;
            int yy = 0;
            fadeFinished = true;
            final Random random = new Random();
            Sprite tip = null;
            int tipx = 0, tipy = 0;
            loadIndex = 0;

            if ( loading ) {
                // On screens at least 240 wide, the loading art is shifted by the MainCanvas
                // offsets; narrower screens draw it at the origin.
                if ( MainCanvas.screenWidth >= 240 ) {
                    xx = MainCanvas.offsetX;
                    yy = MainCanvas.offsetY;
                    tipx = xx + 43;
                    tipy = yy + 172;
                }

                Sprite loader = null;

                try {
                    final Image loadingImg = Image.createImage( "/images/sys_loading.png" );
                    // The loader image holds three stacked frames and the tip image seven, each a
                    // third or a seventh of the image height.
                    loader = new Sprite( loadingImg, loadingImg.getWidth() , loadingImg.getHeight() / 3 );
                    System.gc();
                } catch ( IOException ioEx ) {
                    System.err.println( "Failed loading images!" );
                }

                try {
                    final Image tipImg = Image.createImage( "/images/loading_tip.png" );
                    tip = new Sprite( tipImg, tipImg.getWidth(), tipImg.getHeight() / 7 );
                    System.gc();
                } catch ( IOException ioEx ) {
                    System.err.println( "Failed loading images!" );
                }

                loader.setPosition( xx + 77, yy + 141 );
                tip.setPosition( tipx, tipy );
                final int index = random.nextInt(2);
                // One random tip frame out of seven is shown for the whole animation.
                final int frame = random.nextInt(7);
                // Twelve frames with a 300 ms sleep each, at least 3.6 seconds. The screen is
                // cleared to black only for the first ten, so the last two draw over the previous
                // frame.
                for( int i = 0; i < 12; i++ ) {
                    if ( i < 10 ) {
                        g.setColor( 0,0, 0) ;
                        g.fillRect( 0, 0, 240, 320 );
                    }
                    loader.nextFrame();
                    loader.paint( g );
                    tip.setFrame(frame);
                    tip.paint(g);
                    canvas.flushGraphics();
                    try {
                        Thread.sleep(300);
                    } catch (Exception e) {}

                }
            }
        }
        return fadeFinished;
    }

    public final boolean fadeOutColor( final int fadeOutSpeed ) {
        boolean finished = false;

        // Same pattern as fadeOutMask, but over the white table, so the screen is overlaid with
        // white of falling opacity.
        if ( colorIndex > 1 ) {
            final int alphaValueOut = fadeColors[colorIndex];

            /* Fill the array with the fade out color and draw it to screen */
            fillBufferAlt(bufferB, alphaValueOut);
            drawRowsAlt(0, 0, graphics, bufferB);

            colorIndex -= 2;
        } else {
            finished = true;
            colorIndex = fadeColors.length - 1;
        }
        return finished;
    }

    public final boolean fadeInColor( final int fadeInSpeed, boolean loading ) {
        boolean fadeFinished = false;
        final int alphaValue;

        if ( alphaIndex < fadeColors.length - 1 ) {

            alphaValue = fadeColors[ alphaIndex ];

            /*
                    Fill up an array with the correct color (according to the current fading progress),
                    then draw the array to screen
             */
            fillBufferAlt( bufferB, alphaValue );
            drawRowsAlt( 0, 0, graphics, bufferB );

            // Steps by 2, drawing entries 0, 2, 4, 6 and 8; the call after that finishes.
            alphaIndex += 2;
        } else {
            fadeFinished = true;
            alphaIndex = 0;
        }

        return fadeFinished;
    }

    private static void drawRows( final int x, final int y, Graphics g, final int[] rgb ) {
        for (int row = 0; row < 240; row++) {
            // Each call draws a column 1 pixel wide and 320 high at x + row. Scan length 1 takes
            // consecutive array entries down the column, and processAlpha true blends them with
            // what is already drawn.
            g.drawRGB( rgb, 0, 1, x + row, 0, 1, 320, true );
        }
    }

    private static void drawRowsAlt( final int x, final int y, Graphics g, final int[] rgb ) {
        for (int row = 0; row < 240; row++) {
            g.drawRGB( rgb, 0, 1, x + row, 0, 1,	320, true );
        }
    }

    private static void fillBuffer( final int[] array, final int value ) {
        // The buffer always holds a single value, so a matching first entry means it is already
        // filled.
        if ( array[0] == value ) {
            return;
        }
        for (int i = array.length - 1; i >= 0; i--) {
            array[i] = value;
        }
    }

    private static void fillBufferAlt( final int[] array, final int value ) {
        if ( array[0] == value ) {

            return;
        }
        for (int i = array.length - 1; i >= 0; i--) {
            array[i] = value;
        }
    }


}
