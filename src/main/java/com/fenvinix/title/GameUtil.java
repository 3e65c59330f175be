/*
 * Static helpers shared by the scenes: load a sprite sheet from a resource, draw a random number
 * and read the wall clock in whole seconds.
 */
package com.fenvinix.title;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Game utilities.
 */
public final class GameUtil {

	private static Random random = new Random();

	private static Image loadImage(final String resourceName) {
		try {
			return Image.createImage(resourceName);
		} catch (IOException e) {
			System.out.println("圖片" + resourceName + "error");
			e.printStackTrace();
			// Null is returned when the image cannot be read; the failure is only logged.
			return null;
		}
	}

	public static Sprite createSprite(String resourceName, int ix, int iy) {
		Image image = loadImage(resourceName);
		// The sheet splits into ix columns and iy rows of equal frames, e.g. a 455-pixel-wide
		// strip with ix 5 gives 91-pixel frames; integer division drops any remainder.
		return new Sprite(image, image.getWidth() / ix, image.getHeight() / iy);
	}

	public static int randomInt(int start, int end) {
		return start + (Math.abs(random.nextInt()) % (end - start + 1));
	}
	
	/** Retrieves current seconds. */
	public static int currentSeconds() {
		// Whole seconds only, so callers measuring intervals with it see steps of one second.
		return (int) (System.currentTimeMillis() / 1000L);
	}

}
