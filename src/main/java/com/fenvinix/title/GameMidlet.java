/*
 * Entry point that keeps a static reference to itself, so scenes can call exitGame, and builds the
 * one MainCanvas whose constructor starts the game.
 */
package com.fenvinix.title;

import javax.microedition.lcdui.Display;

import brinetor.tgjm.cn.AppContext;

/**
 * MIDlet entry point.
 */
public class GameMidlet extends AppContext
{
  private MainCanvas canvas;
  public static GameMidlet instance;

  public GameMidlet()
  {
	  instance = this;
  }

  /**
   * The null check keeps this to one canvas, since every MainCanvas constructor starts another
   * game-state thread.
   */
  public void STARTAPP()
  {
    if (canvas == null)
    {
      canvas = new MainCanvas(Display.getDisplay(this));
    }
  }

  public void pauseApp()
  {
  }

  public void destroyApp(boolean unconditional)
  {
  }

  public final void exitGame()
  {
	  destroyApp(true);
	  notifyDestroyed();
  }

  public void init()
  {
    instance = this;
  }
}
