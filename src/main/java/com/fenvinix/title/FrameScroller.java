/*
 * Draws a row or column of equal cells from one sprite strip inside a clip rectangle. It can slide
 * the row by one cell, then rotates the frame order so the row rests shifted by one entry, like a
 * reel. A caller uses loadStrip, setFrames, setClipSize and setHorizontal. It then sets a target
 * with setScrollOutTarget or setScrollInTarget and calls paint every frame. paint eases
 * currentOffset toward targetOffset; on arrival it rotates frames and resets both offsets to 0.
 */
package com.fenvinix.title;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class FrameScroller {

    //definition
    private Sprite sprite;
    private boolean horizontal;
    /**
     * Sprite frame shown in each cell, first cell first. paint reorders the caller's array itself,
     * since setFrames keeps the reference.
     */
    private byte[] frames;
    //tunable
    private byte spacing;
    //origin & properties
    private short startOffset;
    /**
     * 0 means at rest. A negative value slides cells toward smaller coordinates (left or up), a
     * positive one toward larger.
     */
    private short targetOffset;
    private short currentOffset;
    /**
     * x and y come from loadStrip and the size from setClipSize; until setClipSize runs the clip
     * area is empty.
     */
    private short[] clipRect;
    private short[] savedClip;
    private short originX;
    private short originY;

    public FrameScroller() {
        //constructor
        horizontal = false;
        spacing = 1;
        startOffset = 0;
        targetOffset = 0;
        currentOffset = 0;
        clipRect = new short[]{0, 0, 0, 0};
        savedClip = new short[]{0, 0, 0, 0};

    }

    /**
     * Cuts the image into columns x rows equal cells, e.g. a 100x20 strip with 5 columns and 1 row
     * gives 20x20 cells.
     */
    public final void loadStrip(int x, int y, String filename, int columns, int rows) {
        try {
            Image img = Image.createImage(filename);

            //strip of columns x rows frames
            sprite = new Sprite(img, img.getWidth() / columns, img.getHeight() / rows);

            System.gc();

        } catch (IOException ioe) {
            System.err.println("Failed loading images");
        } catch (Exception e) {
            e.printStackTrace();
        }

        originX = (short) x;
        originY = (short) y;
        clipRect[0] = originX;
        clipRect[1] = originY;

        // startOffset is taken from x and is the first cell's coordinate along the scroll axis in
        // either orientation.
        startOffset = originX;
        sprite.setPosition(originX, originY);

    }

    public final void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    public final void setFrames(byte[] frames) {
        this.frames = frames;
    }

    public final void setClipSize(int width, int height) {
        clipRect[2] = (short) width;
        clipRect[3] = (short) height;
    }

    /**
     * Uses cell width or height by the current axis, so setHorizontal must come first.
     */
    public final void setScrollOutTarget() {
        if (horizontal) {
            targetOffset = (short) (-(sprite.getWidth() + spacing));
        } else {
            targetOffset = (short) (-(sprite.getHeight() + spacing));
        }

    }

    public final void setScrollInTarget() {
         if (horizontal) {
            targetOffset = (short) (sprite.getWidth() + spacing);
        } else {
            targetOffset = (short) (sprite.getHeight() + spacing);
        }
    }

    public final boolean isAtTarget() {
        return currentOffset == targetOffset;
    }

    public final void paint(Graphics g) {
        //soft scrolling
        if (!isAtTarget()) {
            // Steps half the remaining distance, then by 1 once within 2, so it lands exactly.
            // From 0 to -21 (20-pixel cells, spacing 1) offsets run -11, -16, -19, -20, -21; the
            // shift rounds down, so -5 >> 1 is -3.
            currentOffset += (targetOffset - currentOffset) == 0
                ? 0 //zero difference ignore
                : (targetOffset - currentOffset) <= 2 && (targetOffset - currentOffset) >= -2
                    ? (targetOffset - currentOffset) > 0 ? 1 : -1
                    : targetOffset - currentOffset >> 1; //division using bitshift (binary)
        }

        //save values
        savedClip[0] = (short) g.getClipX();
        savedClip[1] = (short) g.getClipY();
        savedClip[2] = (short) g.getClipWidth();
        savedClip[3] = (short) g.getClipHeight();

        // The caller's clip was saved above and is restored at the end, so later drawing is not
        // limited to this strip.
        g.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);

        //scroll switcher
        if (targetOffset == 0) { //no scrolling
            // Once i reaches the sprite's raw frame count, entries are read again from the start
            // of frames.
            for (int i = 0; i < frames.length; i++) {
                if (horizontal) {
                    sprite.setPosition(startOffset + i * (sprite.getWidth() + spacing), sprite.getY());
                } else {
                    sprite.setPosition(sprite.getX(), startOffset + i * (sprite.getHeight() + spacing));
                }
                if (i >= sprite.getRawFrameCount()) {
                    sprite.setFrame(frames[i - sprite.getRawFrameCount()]);
                } else {
                    sprite.setFrame(frames[i]);
                }
                sprite.paint(g);
            }
        } else if (targetOffset < 0) { //down and out
            // An extra cell past the end shows frames[0], so it slides in from the far side.
            for (int i = 0; i < frames.length + 1; i++) { //append extra
                if (horizontal) {
                    sprite.setPosition(startOffset + i * (sprite.getWidth() + spacing) + currentOffset, sprite.getY());
                } else {
                    sprite.setPosition(sprite.getX(), startOffset + i * (sprite.getHeight() + spacing) + currentOffset);
                }
                if (i >= frames.length) {
                    sprite.setFrame(frames[0]);
                } else {
                    sprite.setFrame(frames[i]);
                }
                sprite.paint(g);
            }

            if (currentOffset == targetOffset) {
                currentOffset = targetOffset = 0;
                //shift array left
                for (int i = frames.length - 1; i > 0; i--) {
                    // Add/subtract swaps of frames[0] with each later entry rotate left by one:
                    // [a, b, c] becomes [c, b, a], then [b, c, a]. Byte wrap-around cancels out.
                    // The resting layout then matches the last slide frame, so nothing jumps.
                    frames[0] += frames[i];
                    frames[i] = (byte) (frames[0] - frames[i]);
                    frames[0] -= frames[i];
                }
            }

        } else //up and in
        {
            // The extra cell at index -1 sits one cell before the start and shows the last frame.
            for (int i = frames.length - 1; i >= -1; i--) { //append extra, reverse loop iterate
                if (horizontal) {
                    sprite.setPosition(startOffset + i * (sprite.getWidth() + spacing) + currentOffset, sprite.getY());
                } else {
                    sprite.setPosition(sprite.getX(), startOffset + i * (sprite.getHeight() + spacing) + currentOffset);
                }
                if (i < 0) { //special case of extra
                    sprite.setFrame(frames[frames.length - 1]);
                } else {
                    sprite.setFrame(frames[i]);
                }
                sprite.paint(g);
            }

            if (currentOffset == targetOffset) {
                currentOffset = targetOffset = 0;
                //shift array right
                for (int i = 0; i < frames.length - 1; i++) {
                    // Swapping each entry with the last, left to right, rotates right by one: [a,
                    // b, c] becomes [c, b, a], then [c, a, b].
                    frames[i] += frames[frames.length - 1];
                    frames[frames.length - 1] = (byte) (frames[i] - frames[frames.length - 1]);
                    frames[i] -= frames[frames.length - 1];
                }
            }

        }

        //restore values
        g.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);

    }

} //FrameScroller end
