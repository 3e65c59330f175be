/*
 * Scene dispatcher run on its own thread: it loops forever, builds a fresh scene object for the
 * static sceneId and runs that scene's blocking loop. Each scene picks its successor by writing
 * sceneId before it returns, e.g. logo 7 leads to title 8, and title 8 leads to stage map 9.
 * Scenes are rebuilt on every pass, so no scene state carries over between visits.
 */
package com.fenvinix.title;

import javax.microedition.lcdui.Graphics;

import unnamed.StageCanvas;
import unnamed.StageMap;

/**
 * Top-level game state machine.
 */
public final class GameState implements Runnable {
	/** True when the animation is stopped. */
	private boolean stopped;

	/** Animation canvas. */
	private MainCanvas canvas;

	/** Canvas graphics. */
	private Graphics graphics;

	/** Current scene ID. */
	public static int sceneId = 0;

	/** Stage index passed to the main game scene. */
	private int nextStage;

	/**
	 * Creates a new game state.
	 * 
	 * @param canvas
	 *            the canvas on which graphics are drawn
	 * @param graphics
	 *            the graphics object
	 */
	public GameState(MainCanvas canvas, Graphics graphics) {
		this.canvas = canvas;
		this.graphics = graphics;
		// With configFlag set, the first scene is the confirm dialog instead of scene 0, and
		// volume is written directly to 2.
		if(canvas.configFlag) {
			sceneId = 2;
			MainCanvas.volume = 2;
		}
	}

	/**
	 * Starts the game state machine.
	 */
	public final void start() {

		stopped = false;

		Thread thread = new Thread(this);
		thread.start();

	}

	/**
	 * Runs the game state machine.
	 */
	public final void run() {
		// The loop never ends; the thread stops only when the MIDlet is destroyed.
		while (true) {
			// run scenes according to scene ID
			switch (sceneId) {

			case 2:
				ConfirmDialog dialog = new ConfirmDialog(canvas, graphics);
				dialog.runDialog();
			break;

			case 4:
				// The stage number comes from the static MainCanvas.nextStageIndex, which defaults
				// to 1.
				nextStage = MainCanvas.nextStageIndex;
				System.out.println("MainGame的nextStageIndex: " + nextStage);
				StageCanvas sc = new StageCanvas(canvas, graphics, nextStage);
				sc.runLoop();
				break;

			case 0:
				OptionMenu optionMenu = new OptionMenu(canvas, graphics);
				optionMenu.runMenu();
				break;
			case 7:
				LogoScreen logoScreen = new LogoScreen(canvas, graphics,
						8);
				logoScreen.runLoop();
				break;
			case 8:
				TitleScreen titleScreen = new TitleScreen(canvas, graphics);
				titleScreen.runLoop();
				break;
			case 9:
				StageMap sm = new StageMap(canvas, graphics);
				sm.runLoop();
				break;
			// IDs with no case, e.g. 1 or 3, build nothing and the loop spins on the same ID until
			// something else changes it.
			default:
				break;
			}
			System.gc();
			// sleep for idle task
			try {
				// A zero-length sleep only gives other threads a chance to run between scenes.
				Thread.sleep(0);
			} catch (InterruptedException ex) {
			}
		}
	}

}
