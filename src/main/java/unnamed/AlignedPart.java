/*
 * Draws a child sprite at an offset inside its parent's box, mirroring or swapping (dx, dy)
 * according to the transform code, after writing this part's frame index and combined mirror into
 * the child.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class AlignedPart extends SpritePart {
	byte childIndex;
	private short frameIndex;

	public AlignedPart(DataInputStream stream) {
		load(stream);
	}

	public final void load(DataInputStream stream) {
		try {
			this.childIndex = stream.readByte();
			this.frameIndex = stream.readShort();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For transform 2, a parent width of 100, a child width of 20 and a dx of 10 give x = baseX +
	 * 100 - 10 - 20 = baseX + 70. Codes 4 to 7 swap dx and dy, and any code outside 1 to 7 keeps
	 * baseX + dx, baseY + dy.
	 */
	public final void draw(Graphics g, Sprite2 parent, Sprite2 child, int baseX, int baseY, int dx, int dy, int transform, int mirror) {
		if (parent != null && child != null && this.frameIndex >= 0) {
			short parentWidth = parent.width;
			short parentHeight = parent.height;
			short childWidth = child.width;
			short childHeight = child.height;
			int x = baseX + dx;
			int y = baseY + dy;
			switch (transform) {
			case 1:
				y = baseY + parentHeight - dy - childHeight;
				break;
			case 2:
				x = baseX + parentWidth - dx - childWidth;
				break;
			case 3:
				x = baseX + parentWidth - dx - childWidth;
				y = baseY + parentHeight - dy - childHeight;
				break;
			case 4:
				x = baseX + dy;
				y = baseY + dx;
				break;
			case 7:
				x = baseX + parentHeight - dy - childWidth;
				y = baseY + parentWidth - dx - childHeight;
				break;
			case 5:
				x = baseX + parentHeight - dy - childWidth;
				y = baseY + dx;
				break;
			case 6:
				x = baseX + dy;
				y = baseY + parentWidth - dx - childHeight;
			}

			// This must be written before drawAt, which reads frameIndex to choose the child's
			// step.
			child.frameIndex = this.frameIndex;
			child.mirror = SpritePart.combine(mirror, transform);
			child.drawAt(g, x, y);
		}
	}
}
