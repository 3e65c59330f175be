/*
 * Wraps one sprite loaded by kind code from the /newsprite/ resources and offers three ways to
 * play an action. advance steps once per call, and playFrames advances by a given time. runToEnd
 * advances by a fixed 100 ms, and the last two flag when the last step is shown. setOffset,
 * moveBy, setAction, setVisible and draw pass straight through to the sprite.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteAnimation {
	private int kind;

	private Sprite2 sprite;
	private boolean started;
	private boolean finished;

	public boolean reachedEnd;

	/**
	 * Kind codes map to resource names, with gaps between groups, and a kind not listed loads
	 * nothing.
	 */
	public SpriteAnimation(int kind) {
		this.kind = kind;
		if (this.kind == 0) {
			this.sprite = Sprite2.loadSprite("open0", "/newsprite/");
			return;
		}
		if (this.kind == 1) {
			this.sprite = Sprite2.loadSprite("open1", "/newsprite/");
			return;
		}
		if (this.kind == 2) {
			this.sprite = Sprite2.loadSprite("open2", "/newsprite/");
			return;
		}
		if (this.kind == 11) {
			this.sprite = Sprite2.loadSprite("5", "/newsprite/");
			return;
		}
		if (this.kind == 12) {
			this.sprite = Sprite2.loadSprite("6", "/newsprite/");
			return;
		}
		if (this.kind == 13) {
			this.sprite = Sprite2.loadSprite("7", "/newsprite/");
			return;
		}
		if (this.kind == 14) {
			this.sprite = Sprite2.loadSprite("8", "/newsprite/");
			return;
		}
		if (this.kind == 15) {
			this.sprite = Sprite2.loadSprite("9", "/newsprite/");
			return;
		}
		if (this.kind == 16) {
			this.sprite = Sprite2.loadSprite("10", "/newsprite/");
			return;
		}
		if (this.kind == 17) {
			this.sprite = Sprite2.loadSprite("11", "/newsprite/");
			return;
		}
		if (this.kind == 18) {
			this.sprite = Sprite2.loadSprite("12", "/newsprite/");
			return;
		}
		if (this.kind == 19) {
			this.sprite = Sprite2.loadSprite("13", "/newsprite/");
			return;
		}
		if (this.kind == 20) {
			this.sprite = Sprite2.loadSprite("14", "/newsprite/");
			return;
		}
		if (this.kind == 31) {
			this.sprite = Sprite2.loadSprite("effect_rubbish0", "/newsprite/");
			return;
		}
		if (this.kind == 32) {
			this.sprite = Sprite2.loadSprite("effect_rubbish1", "/newsprite/");
			return;
		}
		if (this.kind == 41) {
			this.sprite = Sprite2.loadSprite("effect_light", "/newsprite/");
			return;
		}
		if (this.kind == 42) {
			this.sprite = Sprite2.loadSprite("effect_money", "/newsprite/");
			return;
		}
		if (this.kind == 43) {
			this.sprite = Sprite2.loadSprite("effect_star", "/newsprite/");
			return;
		}
		if (this.kind == 44) {
			this.sprite = Sprite2.loadSprite("sys05", "/newsprite/");
			return;
		}
		if (this.kind == 45) {
			this.sprite = Sprite2.loadSprite("asys_end_dance", "/newsprite/");
			return;
		}
		if (this.kind == 46) {
			this.sprite = Sprite2.loadSprite("cover_light", "/newsprite/");
			return;
		}
	}

	/**
	 * Returns true while the action plays. With 3 steps, calls 1 to 3 set the action and show
	 * steps 0 to 2. Call 4 wraps and returns false, and call 5 starts the action again.
	 */
	public final boolean advance(int action, int param) {
		if (!this.started) {
			this.sprite.setAction(action);
			this.started = true;
		} else {
			if (this.sprite.nextFrame())
				this.started = false;
		}
		return this.started;
	}


	public final boolean playFrames(boolean flag, int action, int elapsed) {
		// The action is set only when it changes, because setAction on a table action rewinds
		// frameIndex to 0. Calling it on every tick would hold the first step.
		if (this.sprite.actionIndex != action) {
			this.sprite.setAction(action);
		}
		this.sprite.advanceTime(elapsed);
		if (this.sprite.frameIndex == this.sprite.sequence.length / 4 - 1)
			this.finished = true;
		return this.finished;
	}
	
	public final void runToEnd(boolean flag, int action, int param) {
		if (this.sprite.actionIndex != action) {
			this.sprite.setAction(action);
		}
		// Advances a fixed 100 ms per call, whatever the real frame time.
		this.sprite.advanceTime(100L);
		if (this.sprite.frameIndex == this.sprite.sequence.length / 4 - 1)
			this.reachedEnd = true;
	}

	public final void setOffset(int x, int y) {
		this.sprite.setOffset(x, y);
	}

	// Only the horizontal offset is moved; dy is ignored.
	public final void moveBy(int dx, int dy) {
		this.sprite.offsetX += dx;
	}

	public final void setAction(int action) {
		this.sprite.setAction(action);
	}

	public final void setVisible(boolean visible) {
		this.sprite.visible = visible;
	}


	public final void draw(Graphics g) {
		this.sprite.draw(g);
	}
}
