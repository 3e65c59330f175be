/*
 * Runs the title scene: a blocking loop of about 33 ms frames that reads keys, moves a five-item
 * menu cursor and redraws background, arrows, pressed-button flash and four looping light sprites.
 * A splash state (logo only) waits for any key before the menu appears. Selecting an item either
 * ends the loop after setting GameState.sceneId, toggles the shared volume, runs the credits scene
 * inline, or exits the MIDlet. The background music it starts is stored in MainCanvas.bgm, not in
 * this object.
 */
package com.fenvinix.title;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import unnamed.Sprite2;
import unnamed.SoundPlayer;

/**
 * Title screen scene.
 */
public final class TitleScreen {
	// animation timing
	private long delay;
	/**
	 * Set to end runLoop; GameState then builds whichever scene sceneId names.
	 */
	private boolean stopped;
	private MainCanvas canvas;
	private Graphics graphics;

	private FrameScroller cursor;
	private int menuIndex;

	// images
	private Sprite background;
	private Sprite2 light1, light2, light3, light4;
	private int buttonX;
	private Sprite logo;
	private Sprite chooseLeft;
	private Sprite chooseRight;
	private Sprite coverButton;
	private Sprite musicClose;
	private int buttonLeftX;
	private int buttonY;
	private Sprite topUnder2;
	private Sprite topUnder3;

	private boolean pressed = false;

	private int flashCounter;
	private int lastTick;

	private int pressCounter;
	
	/**
	 * 0 shows the logo and waits for any key; 1 shows the menu. It never goes back to 0.
	 */
	private short state;
	private int randomIndex;
	private int animTick;
	private int now;

	public TitleScreen(MainCanvas canvas, Graphics g) {
		this.canvas = canvas;
		graphics = g;
		
		canvas.setFullScreenMode(true);
		g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());

		delay = 33;

		background = GameUtil.createSprite("/images/title/title.png", 1, 1);
		background.setPosition(
				(canvas.getWidth() - background.getWidth())/2,
				(canvas.getHeight() - background.getHeight())/2);
		chooseLeft = GameUtil.createSprite("/images/title/choose_left.png", 1, 1);
		chooseRight = GameUtil.createSprite("/images/title/choose_right.png", 1, 1);

		// Five equal frames side by side, one per menu item; setFrame(menuIndex) in drawFrame
		// picks the one to flash.
		coverButton = GameUtil.createSprite("/images/title/cover_button1.png", 5, 1);
		buttonX = (canvas.getWidth() - coverButton.getWidth())/2;
		buttonLeftX = buttonX;
		// Places the button bar 15 pixels above the bottom edge of the centred background.
		buttonY = background.getY() + background.getHeight() -
		coverButton.getHeight() - 15;
		coverButton.setPosition(buttonLeftX, buttonY);

		logo = GameUtil.createSprite("/images/title/logo.png", 1, 1);
		logo.setPosition(canvas.getWidth() - logo.getWidth(),
				background.getY() + background.getHeight() - logo.getHeight());
		
		light1 = Sprite2.loadSprite("cover_light", "/newsprite/");
		light2 = Sprite2.loadSprite("cover_light", "/newsprite/");
		light3 = Sprite2.loadSprite("cover_light", "/newsprite/");
		light4 = Sprite2.loadSprite("cover_light", "/newsprite/");
		light1.setAction(0);
		light2.setAction(1);
		light3.setAction(2);
		light4.setAction(1);
		
		musicClose = GameUtil.createSprite("/images/title/musicClose.png", 1, 1);
		musicClose.setPosition(
				buttonLeftX + coverButton.getWidth() - musicClose.getWidth() - 12, buttonY);
		
		topUnder2 = GameUtil.createSprite("/images/title/top_under_2.png", 1, 1);
		topUnder3 = GameUtil.createSprite("/images/title/top_under_3.png", 1, 1);
		topUnder2.setPosition(43, 67 + background.getY());
		topUnder3.setPosition(topUnder2.getX(), topUnder2.getY());
		
		chooseLeft.setPosition(buttonLeftX - chooseLeft.getWidth(), buttonY + 2);
		chooseRight.setPosition(buttonLeftX + coverButton.getWidth(), buttonY + 2);

		cursor = new FrameScroller();
		cursor.loadStrip(buttonLeftX, buttonY, "/images/title/cover_button0.png", 5, 1);
		cursor.setFrames(new byte[] { 0, 1, 2, 3, 4 });
		cursor.setHorizontal(true);
		// Frames advance horizontally and are clipped to 91 by 28 pixels, one button's worth of
		// the strip.
		cursor.setClipSize(91, 28);

		MainCanvas.bgm = new SoundPlayer("/sounds/new_title.mid", "audio/midi");
		MainCanvas.bgm.setLooping(true);
		MainCanvas.bgm.setVolume(MainCanvas.getVolume());
		// The track loops and starts at the saved volume, so a muted game stays silent here.
		MainCanvas.bgm.play(-1);

	}

	private void drawFrame(Graphics g) {
		// clear screen
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		// draw images
		background.paint(g);
		
		// Drawn after the background and before the lights, so the lights always sit on top of the
		// logo or menu.
		if(state == 0) {
			logo.paint(g);
		}else if(state == 1) {
			animTick++;
			// animTick runs 1 to 11 before resetting, so the arrows move outward only on ticks 2
			// and 7: offsets of 2/2 = 1 and 7/2 = 3 pixels, then snap back when the cycle
			// restarts.
			if(animTick % 5 == 2) {
				chooseLeft.setPosition(buttonLeftX - chooseLeft.getWidth() - animTick/2, buttonY + 2);
				chooseRight.setPosition(buttonLeftX + coverButton.getWidth() + animTick/2, buttonY + 2);
			}
			chooseLeft.paint(graphics);
			chooseRight.paint(graphics);
			if(animTick > 10) {
				animTick = 0;
			}
			// draw cursor over the menu
			cursor.paint(g);

			int index = menuIndex;
			// A selection shows the chosen button frame for four frames: pressCounter 1 to 4
			// paints it, and the fifth frame clears the flag without painting.
			if(pressed) {
				pressCounter++;
				if(pressCounter < 5) {
					coverButton.setFrame(index);
					coverButton.paint(graphics);
				}else {
					pressCounter = 0;
					pressed = false;
				}
			}
			// The mute marker appears only when the cursor rests on item 1 and volume is 0.
			if(MainCanvas.getVolume() == 0 && cursor.isAtTarget() && menuIndex == 1) {
				musicClose.paint(g);
			}
		}

		// animate the four cover lights
		light2.setOffset(14, background.getY() + 21);
		light2.advanceByStep(50);
		light2.draw(graphics);
		light1.setOffset(175, background.getY() + 15);
		light1.advanceByStep(50);
		light1.draw(graphics);
		light3.setOffset(135, background.getY() + 65);
		light3.advanceByStep(50);
		light3.draw(graphics);
		light4.setOffset(-10, background.getY() + 180);
		light4.advanceByStep(50);
		light4.draw(graphics);

		// The threshold is rolled again every frame. Once more seconds than that have passed since
		// lastTick, every following frame restarts one random light until the burst ends.
		if(now - lastTick > 2 + GameUtil.randomInt(0, 3)) {
			randomIndex = GameUtil.randomInt(0, 3);
			switch(randomIndex) {
			case 0:
				light2.setAction(1);
				break;
			case 1:
				light1.setAction(0);
				break;
			case 2:
				light3.setAction(2);
				break;
			case 3:
				light4.setAction(1);
				break;
			}
			// Each triggered frame counts up: frame 4 draws topUnder2 and frame 5 draws topUnder3,
			// and after frame 6 the counter resets and lastTick moves to now. This ends the burst
			// until the next wait has passed.
			flashCounter++;
			if(flashCounter == 4) {
				topUnder2.paint(graphics);
			}else if(flashCounter == 5) {
				topUnder3.paint(graphics);
			}
			if(flashCounter > 5) {
				flashCounter = 0;
				lastTick = GameUtil.currentSeconds();
			}
		}
		canvas.flushGraphics();
	}

	public final void runLoop() {
		// Starts the light timer from scene entry; drawFrame compares it with now, which is
		// refreshed each frame.
		lastTick = GameUtil.currentSeconds();
		while (!stopped) {
			//handle timing
			now = GameUtil.currentSeconds();
			
			// accept input only while the cursor is at rest
			if (cursor.isAtTarget()) {
				if(state == 0) {
					// Any nonzero code, including an unmapped one, leaves the splash state.
					if(canvas.getKeyStates() != 0) {
						state++;
					}
				}else {
				// react to key presses
				switch (canvas.getKeyStates()) {
				case -4:
				case Canvas.KEY_NUM6:
					// next menu item
					menuIndex++;
					// menuIndex wraps within 0..4 in both directions, e.g. 4 + 1 becomes 0 and 0 -
					// 1 becomes 4.
					if (menuIndex > 4) {
						menuIndex = 0;
					}
					cursor.setScrollOutTarget();
					break;
				case -3:
				case Canvas.KEY_NUM4:
					// previous menu item
					menuIndex--;
					if (menuIndex < 0) {
						menuIndex = 4;
					}
					cursor.setScrollInTarget();
					break;
				case -5:
				case Canvas.KEY_NUM5:
					// select the current menu item
					if (menuIndex == 0) {
						// Ends the loop; GameState's scene 9 builds the stage map next.
						stopped = true;
						GameState.sceneId = 9;
					}else if (menuIndex == 1){
						System.out.println("select: " + MainCanvas.getVolume());
						if(MainCanvas.getVolume() != 0) {
							// Stored volume and the playing track are changed together so the menu
							// and later scenes agree.
							MainCanvas.setVolume(0);
							MainCanvas.bgm.setVolume(0);
						}else {
							MainCanvas.setVolume(100);
							MainCanvas.bgm.setVolume(100);
						}
					}else if (menuIndex == 2) {
						stopped = true;
						// Credits run on this same thread and block until they finish; stopped is
						// cleared afterwards, so the title loop carries on where it was.
						CreditsScreen credits = new CreditsScreen(this.canvas, this.graphics);
						credits.runCredits();
						stopped = false;
					}else if (menuIndex == 3) {
						try {
							GameMidlet.instance.platformRequest("http://wap.portal.example");
							GameMidlet.instance.exitGame();
						}catch (ConnectionNotFoundException e) {
							e.printStackTrace();
						}
					}else if (menuIndex == 4) {
						GameMidlet.instance.exitGame();
						System.gc();
					}
					// Set for every selection, including ones that exit, so drawFrame flashes the
					// chosen button.
					pressed = true;
					break;
				default:
					break;
				}
				}
			}
			// draw animation frame
			drawFrame(graphics);
			// wait for the next frame
			try {
				Thread.sleep(delay);
			} catch (InterruptedException ex) {
			}
		}
	}
}
