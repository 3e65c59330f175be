/*
 * Game canvas that every scene draws on and reads input from. The constructor loads packaged
 * settings from /set, restores the saved volume from a record store, works out letterbox offsets
 * for a 240 by 273 play area, and then starts the GameState thread, which runs all scenes. Key
 * presses are latched into one slot that getKeyStates reads and clears, translating device codes
 * by the configured key mode. Volume, pointer position, background music and scores live in static
 * fields shared across scenes.
 */
package com.fenvinix.title;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

import unnamed.SoundPlayer;

/**
 * Game canvas.
 */
public final class MainCanvas extends GameCanvas {

	private static Display display;
	private Graphics graphics;
	/**
	 * One-slot latch: the most recent pressed or repeated code, cleared when read.
	 */
	private int keyCode;
	/**
	 * Kept within 0..100 by setVolume, but GameState writes it directly.
	 */
	static int volume = 100;
	private static String recordStoreName = "sh_RMS";
	public boolean configFlag = false;

	private int keyMode = 0;
	public static int screenWidth = 240;

	private static int screenHeight = 320;

	public String[] infoLines = { "DEFAULT" };
	public String[] creditLines = { "DEFAULT" };

	public int topRed = 162;
	public int topGreen = 71;

	public int topBlue = 16;
	public int bottomRed = 29;
	public int bottomGreen = 14;
	public int bottomBlue = 6;

	private static int gameWidth = 0;
	private static int gameHeight = 0;

	public static int offsetX;
	public static int offsetY;

	public static int pointerX;
	public static int pointerY;
	private static boolean pointerDown;
	
	public static int nextStageIndex = 1;

	public static SoundPlayer bgm;
	
	public static int[] stageScores = new int[31];

	public static int resultA;
	public static int resultB;
	
	private int frameCounter = 0;

	public MainCanvas(Display display) {
		super(false);
		MainCanvas.display = display;

		// Runs before GameState is built, because GameState reads configFlag to pick the first
		// scene.
		loadSettings();

		display.setCurrent(this);

		setFullScreenMode(true);
		// Taken after entering full-screen mode, which may give the canvas a new off-screen buffer.
		this.graphics = getGraphics();

		// 讀取配置檔案
		RecordStore rs = null;
		try {
			rs = openStore(MainCanvas.recordStoreName);
			
			//資料內部所存的格式為byte array
			byte[] recData = rs.getRecord(1);
			ByteArrayInputStream bais = new ByteArrayInputStream(recData);
			DataInputStream dis = new DataInputStream(bais);
			
			volume = dis.readInt();
			// The record holds an int volume then a boolean; an out-of-range volume falls back to
			// 100.
			if (volume > 100 || volume < 0)
				volume = 100;
			dis.readBoolean();//暫時無用
			dis.close();
			bais.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Closed even when the store holds no record yet, as on the first start.
		try {
			rs.closeRecordStore();
		} catch (Exception e) {
		}
		gameWidth = 240;
		screenWidth = getWidth();
		// Centres the 240-pixel play area on wider screens, e.g. 320 wide gives offsetX (320 -
		// 240) / 2 = 40. Narrower screens shrink the area to the screen with no offset.
		if (gameWidth <= screenWidth) {
			offsetX = (screenWidth - gameWidth) / 2;
		} else {
			gameWidth = screenWidth;
			offsetX = 0;
		}

		gameHeight = 273;
		screenHeight = getHeight();
		// Same for height: a 320-pixel screen gives offsetY (320 - 273) / 2 = 23.
		if (gameHeight <= screenHeight) {
			offsetY = (screenHeight - gameHeight) / 2;
		} else {
			gameHeight = screenHeight;
			offsetY = 0;
		}
		
		GameState game = new GameState(this, graphics);
		// The game loop runs on its own thread, so the constructor returns and STARTAPP completes.
		game.start();
	}

	private void loadSettings() {
		InputStream in = this.getClass().getResourceAsStream("/set");
		// With no /set resource every field keeps its declared default.
		if (in == null) {
			return;
		}
		DataInputStream dis = new DataInputStream(in);

		try {
			configFlag = dis.readBoolean();
			keyMode = dis.readInt();
			// The stored sizes must still be read to reach later fields, but they are replaced by
			// 240 and 320, and the constructor later overwrites screenWidth with the real canvas
			// width.
			screenWidth = dis.readInt();
			screenHeight = dis.readInt();
			screenWidth = 240;
			screenHeight = 320;
			// Each string list is a count followed by that many UTF strings, the credits' info lines
			// then their name lines, then the six ints of the credits' gradient, top and bottom RGB.
			int infoCount = dis.readInt();
			infoLines = new String[infoCount];

			for (int i = 0; i < infoCount; i++) {
				infoLines[i] = dis.readUTF();
			}

			int creditCount = dis.readInt();

			creditLines = new String[creditCount];

			for (int i = 0; i < creditCount; i++) {
				creditLines[i] = dis.readUTF();
			}

			topRed = dis.readInt();
			topGreen = dis.readInt();
			topBlue = dis.readInt();
			bottomRed = dis.readInt();
			bottomGreen = dis.readInt();
			bottomBlue = dis.readInt();

			in.close();
			dis.close();
		} catch (IOException e) {
			System.err.println("read screen size error!!");
			e.printStackTrace();
		}
	}

	public final void resetKeys() {
		keyCode = 0;
	}

	public final synchronized int getKeyStates() {
		// Reading clears the latch, so each press is handed out once and a second call in the same
		// frame gets 0.
		int ret = keyCode;
		keyCode = 0;
		boolean ok = false;
		// frameCounter starts at 0, so the very first call returns the raw code; every later call
		// goes through the key-mode mapping.
		if (frameCounter++ > 0) {
			ok = true;
		}
		if (ok) {
			// map device key codes according to the configured key mode
			if (keyMode == 0) {
				switch (ret) {
				case -7:
					return -7;
				case -6:
					return -6;
				case -5:
					return -5;
				case -4:
					return -4;
				case -3:
					return -3;
				case -2:
					return -2;
				case -1:
					return -1;
				default:
					break;
				}
			} else if (keyMode == 1) {
				switch (ret) {
				case -22:
					return -7;
				case -21:
					return -6;
				case -20:
					return -5;
				case -6:
					return -2;
				case -5:
					return -4;
				case -2:
					return -3;
				case -1:
					return -1;
				default:
					break;
				}
			} else if (keyMode == 2) {
				switch (ret) {
				case -22:
					return -7;
				case -21:
					return -6;
				case -5:
					return -5;
				case -4:
					return -4;
				case -3:
					return -3;
				case -2:
					return -2;
				case -1:
					return -1;
				default:
					break;
				}
			} else if (keyMode == 3) {
				// Mode 3 swaps the two soft keys: -7 returns -6 and -6 returns -7.
				switch (ret) {
				case -7:
					return -6;
				case -6:
					return -7;
				case -5:
					return -5;
				case -4:
					return -4;
				case -3:
					return -3;
				case -2:
					return -2;
				case -1:
					return -1;
				default:
					break;
				}
			} else if (keyMode == 4) {
				switch (ret) {
				case -11:
					return -7;
				case -10:
					return -6;
				case -5:
					return -5;
				case -4:
					return -4;
				case -3:
					return -3;
				case -2:
					return -2;
				case -1:
					return -1;
				default:
					break;
				}
			}
			// 0-9 * #
			switch (ret) {
			// Keypad codes return unchanged in every mode; codes no mode names also fall through
			// to return ret unchanged.
			case Canvas.KEY_POUND:
			case Canvas.KEY_STAR:
			case Canvas.KEY_NUM0:
			case Canvas.KEY_NUM1:
			case Canvas.KEY_NUM2:
			case Canvas.KEY_NUM3:
			case Canvas.KEY_NUM4:
			case Canvas.KEY_NUM5:
			case Canvas.KEY_NUM6:
			case Canvas.KEY_NUM7:
			case Canvas.KEY_NUM8:
			case Canvas.KEY_NUM9:
				return ret;
			default:
				break;

			}

		}
		return ret;
	}

	protected final synchronized void keyPressed(int code) {
		// A second press before the next read overwrites the first.
		keyCode = code;
	}

	protected final synchronized void keyRepeated(int code) {
		keyCode = code;
	}

	public static boolean setVolume(int value) {
		// Out-of-range values are rejected with false and leave the volume unchanged.
		if (value > 100 || value < 0)
			return false;
		volume = value;
		return true;
	}

	public static int getVolume() {
		return volume;
	}

	private static RecordStore openStore(String recordStoreName) {
		// Names longer than 32 characters, and open failures, give null rather than an exception.
		if (recordStoreName.length() > 32)
			return null;
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(recordStoreName, true);
		} catch (Exception e) {
			System.err.println("Open RMS error !");
		}
		return store;
	}

	protected final void hideNotify() {
	}

	protected final void showNotify() {
	}

	protected final void pointerPressed(int x, int y) {
		pointerDown = true;
		pointerX = x;
		pointerY = y;
	}

	protected final void pointerReleased(int x, int y) {
		// Only the flag is cleared; pointerX and pointerY keep the last press until clearPointer.
		pointerDown = false;

	}

	public final void requestRepaint() {
		repaint();
	}

	public static void clearPointer() {
		MainCanvas.pointerX = 0;
		MainCanvas.pointerY = 0;
	}

	protected final void pointerDragged(int x, int y) {

	}

}
