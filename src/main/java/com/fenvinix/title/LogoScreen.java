/*
 * Shows the publisher logo before the title: a blocking loop of about 33 ms frames fades the logo
 * in over white, holds it, fades it out, then sets GameState.sceneId to the title scene and
 * releases the logo image and music. The FadeTransition calls report completion by returning true,
 * which is the only thing that advances the phases.
 */
package com.fenvinix.title;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.FadeTransition;
import unnamed.SoundPlayer;

/**
 * Logo screen scene.
 */
public final class LogoScreen {
	/** Animation tick length in milliseconds. */
	private long delay;

	/** True when the animation is stopped. */
	private boolean stopped;

	/** Animation canvas. */
	private MainCanvas canvas;

	/** Canvas graphics. */
	private Graphics graphics;

	/** Game logo. */
	private Sprite logo;

	/** Fade transition animation. */
	private FadeTransition fader;

	/**
	 * 0 fades in, 1 holds, 2 fades out; each phase moves on once and never returns.
	 */
	private short phase = 0;

	private int nextStage = 0;

	private short counter;

	private SoundPlayer music;

	/**
	 * Creates a new logo screen.
	 * 
	 * @param canvas
	 *            the canvas on which graphics are drawn
	 * @param g
	 *            the graphics object
	 * @param nextStage
	 *            ignored; the title scene always follows
	 */
	public LogoScreen(MainCanvas canvas, Graphics g, int nextStage) {
		this.canvas = canvas;
		graphics = g;
		canvas.setFullScreenMode(true);
		System.out.println("in logo!!!");
		delay = 33;

		try {
			music = new SoundPlayer("/sounds/logo.mid", "audio/midi");
			logo = new Sprite(Image.createImage("/images/e7play.png"));
			fader = new FadeTransition(canvas, g);
			System.gc();
		} catch (IOException ex) {
			System.err.println("Failed loading images!");
		}
		logo.setPosition((canvas.getWidth() - logo.getWidth()) / 2,
				(canvas.getHeight() - logo.getHeight()) / 2);
		phase = 0;
		music.setVolume(MainCanvas.getVolume());
		music.play(1);
		// The constructor argument is overwritten here, so this scene always hands over to scene
		// 8.
		this.nextStage = 8;
	}

	/**
	 * Runs scene loop.
	 */
	public final void runLoop() {
		while (!stopped) {
			Graphics g = graphics;
			// draw logo
			if (phase == 0) {
				// fade in logo
				g.setColor(255, 255, 255);
				g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
				logo.paint(g);
				// The screen is cleared to white and the logo repainted every frame of the fade,
				// and the fader draws over it.
				if (fader.fadeOutColor(2)) {
					phase = 1;
				}
			} else if (phase == 1) {
				// hold logo
				logo.paint(g);
				// counter is checked before it is incremented, so the hold lasts 12 frames (0
				// through 11), about 400 ms at 33 ms each.
				if (counter > 10) {
					phase = 2;
				}
				counter++;
			} else if (phase == 2) {
				// fade out logo
				if (fader.fadeInColor(2, false)) {
					// The scene ID is set before the loop exits, so GameState's next pass runs the
					// title; the music is stopped here so it does not play on into the title
					// scene.
					stopped = true;
					GameState.sceneId = nextStage;
					if (logo != null) {
						logo = null;
					}
					if(music != null) {
						music.stop();
						music = null;
					}
					System.gc();
				}
			}
			// flush graphics
			canvas.flushGraphics();
			// wait for next frame
			try {
				Thread.sleep(delay);
			} catch (InterruptedException ex) {
			}

		}
	}

}
