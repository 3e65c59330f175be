/*
 * Loads an animated sprite from a binary resource and draws it step by step. load fills the
 * images, parts, frames and per-action step tables, and setAction picks one table as sequence.
 * sequence is a flat array with four shorts per step: frame index, x offset, y offset and
 * transform. nextFrame, advanceTime and advanceByStep move frameIndex through those steps. drawAt
 * paints the selected frame either directly or as a one-colour mask. frameIndex counts steps, not
 * frames, so it must stay below sequence.length / 4.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite2 {
	  public short width = 100;
	  public short height = 100;
	  public SpriteImage[] images;
	  private SpriteFrame[] frames;
	  public SpritePart[] layers;
	  private boolean clipped;
	  private short[][] actionTable;
	  public Sprite2[] children;
	  public int offsetX;
	  public int offsetY;
	  public int frameIndex;
	  public short[] sequence;
	  public boolean visible = true;
	  private boolean buffered = true;
	  private Image buffer;
	  private Graphics bufferGraphics;
	  private int[] pixels;
	  private int bgColor = -1;
	  public int mirror = 0;
	  public byte actionIndex;
	  private int tick = 0;

	  /**
	   * Starts on action 0 when actions were loaded. It uses the all-frames sequence when no
	   * actions were loaded or when action 0 has no steps.
	   */
	  private Sprite2(DataInputStream stream, String path, boolean flag) {
	    load(stream, path, false);
	    if (this.actionTable != null) {
	      setAction(0);
	      if ((this.sequence == null) || (this.sequence.length == 0)) {
	        setAction(-1);
	      }
	    }
	    else {
	      setAction(-1);
	    }
	  }

	  private void load(DataInputStream stream, String path, boolean useAlternate) {
	    try {
	      this.width = stream.readShort();
	      this.height = stream.readShort();
	      this.images = new SpriteImage[stream.readByte()];
	      for (int i = 0; i < this.images.length; i++) {
	        // Each image is named by its numeric id as text, so id 7 loads "7" under path.
	        String str = String.valueOf(stream.readInt());
	        if (useAlternate)
	          this.images[i] = SpriteImage.loadAlternate(str, path);
	        else
	          this.images[i] = SpriteImage.load(str, path);
	      }
	      this.layers = new SpritePart[stream.readShort()];

	      for (int i = 0; i < this.layers.length; i++) {
	        // Part type 0 builds a SheetPart and type 1 an AlignedPart; any other type byte leaves
	        // that slot null.
	        switch (stream.readByte()) {
            case 0:
            	 this.layers[i] = new SheetPart(stream);
                  break;
            case 1: 
            	 this.layers[i] = new AlignedPart(stream);
                break;
	        }
	      }
	      
	      this.frames = new SpriteFrame[stream.readShort()];
	      for (int i = 0; i < this.frames.length; i++) {
	        this.frames[i] = new SpriteFrame(stream);
	      }
	      
	      this.clipped = stream.readBoolean();
	      
	      
	      byte actionCount = stream.readByte();
	      if (actionCount > 0) {
	    	  this.actionTable = new short[actionCount][];
		      for (int i = 0; i < actionCount; i++) {
		        String actionName = stream.readUTF();
		        short actionLength;
		        if ((actionLength = stream.readShort()) > 0) {
		          // Steps are packed four shorts apiece, so 3 steps take 12 entries, and the
		          // transform byte is widened into the fourth.
		          short[] action = new short[actionLength << 2];
		          for (int j = 0; j < actionLength; j++)
		          {
		            action[(j << 2)] = stream.readShort();
		            action[((j << 2) + 1)] = stream.readShort();
		            action[((j << 2) + 2)] = stream.readShort();
		            action[((j << 2) + 3)] = stream.readByte();
		          }

		          this.actionTable[i] = action;
		        } else {
		          // An empty action becomes a single step of zeros: frame 0, no offset and no
		          // transform.
		          this.actionTable[i] = new short[4];
		        }
		      }
	      }
	      
	      this.children = new Sprite2[stream.readByte()];
	      stream.readBoolean();
	      
	    } catch (IOException e) {
	      e.printStackTrace();
	    }
	  }

	  public final void setAction(int action) {
	    this.actionIndex = (byte)action;
	    // The -1 test comes first, so a sprite without actions never reaches actionTable.length.
	    // The fallback plays every frame once in order: with 3 frames the sequence is {0,0,0,0,
	    // 1,0,0,0, 2,0,0,0}.
	    if ((action == -1) || (action >= this.actionTable.length)) {
	      this.sequence = new short[this.frames.length << 2];
	      for (int i = 0; i < this.frames.length; i++) this.sequence[(i << 2)] = (short)i;
	    }
	    else if (this.actionTable != null) {
	      this.sequence = this.actionTable[action];
	      this.frameIndex = 0;
	    }
	  }
	  
	  public final boolean nextFrame() {
	    int i;
	    // Returns true on wrap-around. With 3 steps and frameIndex 2, i becomes 3, frameIndex
	    // becomes 0 and the result is true.
	    this.frameIndex = ((i = this.frameIndex + 1) % (this.sequence.length / 4));
	    return i >= this.sequence.length / 4;
	  }
	  
	  public final boolean advanceTime(long elapsed) {
	    this.tick = ((int)(this.tick + elapsed));
	    boolean bool = false;
	    // Leftover time carries over. A 100 ms frame with tick 40 and elapsed 150 gives 190, which
	    // steps once and keeps 90, and several steps can pass in one call.
	    while (this.tick > currentFrame().duration) {
	      this.tick %= currentFrame().duration;
	      bool = true;
	      nextFrame();
	    }
	    return bool;
	  }

	// Always steps by 50 regardless of the given time.
	public final boolean advanceByStep(long elapsed) {
		this.tick = ((int) (this.tick + 50L));
		while (this.tick > currentFrame().duration) {
			this.tick %= currentFrame().duration;
			// Unlike advanceTime, this stops on the last step and reports true instead of
			// wrapping.
			if (this.frameIndex == this.sequence.length / 4 - 1)
				return true;
			nextFrame();
		}
		return false;
	}

	public final int getFrameIndex() {
		return this.frameIndex;
	}

	private SpriteFrame currentFrame() {
		try {
			// sequence holds the frame index in every fourth slot, and an index out of range is
			// printed and yields null.
			return this.frames[this.sequence[(this.frameIndex << 2)]];
		} catch (Exception e) {
			System.out.println(this.frames.length + " " + this.sequence.length + " " + this.frameIndex);
		}
		return null;
	}

	public final void setOffset(int x, int y) {
		this.offsetX = x;
		this.offsetY = y;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final void drawAt(Graphics g, int x, int y) {
		if (!this.visible)
			return;
		int transform = SpritePart.combine(this.sequence[((this.frameIndex << 2) + 3)], this.mirror);
		int drawX = x + this.sequence[((this.frameIndex << 2) + 1)];
		int drawY = y + this.sequence[((this.frameIndex << 2) + 2)];
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		if (this.clipped)
			g.setClip(drawX + this.offsetX, drawY + this.offsetY, this.width, this.height);
		SpriteFrame frame;
		if ((frame = currentFrame()) == null)
			return;
		if ((this.buffered) && (frame.visible)) {
			if (this.buffer == null) {
				this.buffer = Image.createImage(this.width, this.height);
				this.bufferGraphics = this.buffer.getGraphics();
				this.pixels = new int[this.width * this.height];
			}
			// The buffer is filled with bufferGraphics' current colour, opaque black unless
			// something changed it. Only what the frame paints in other colours therefore survives
			// the mask below.
			this.bufferGraphics.fillRect(0, 0, this.buffer.getWidth(), this.buffer.getHeight());
		}
		if ((this.buffered) && (frame.visible))
			frame.paint(this.bufferGraphics, this, drawX, drawY, transform);
		else
			frame.paint(g, this, drawX + this.offsetX, drawY + this.offsetY, transform);
		if ((this.buffered) && (frame.visible)) {
			this.buffer.getRGB(this.pixels, 0, this.width, 0, 0, this.width, this.height);
			// Opaque black becomes transparent, everything else takes bgColor.
			for (int p = 0; p < this.pixels.length; p++) {
				if (this.pixels[p] == -16777216)
					this.pixels[p] = 0;
				else
					this.pixels[p] = this.bgColor;
			}
			g.drawRGB(this.pixels, 0, this.buffer.getWidth(), this.offsetX, this.offsetY, this.buffer.getWidth(), this.buffer.getHeight(), true);
		}
		// Restores the caller's clip, which the clipped case narrowed to the sprite's box.
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public final void draw(Graphics g) {
		drawAt(g, 0, 0);
	}

	public final int getFrameCount() {
		return this.sequence.length / 4;
	}

	public static Sprite2 loadSprite(String fileName, String path) {
		InputStream input = Sprite2.class.getResourceAsStream(path + fileName);
		// A missing resource gives null rather than an exception, so callers must check the
		// result.
		if (input != null) {
			DataInputStream dataInput = new DataInputStream(input);
			Sprite2 sprite = new Sprite2(dataInput, path, false);
			try {
				dataInput.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return sprite;
		}
		System.out.println("newsprite error " + fileName);
		return null;
	}
}
