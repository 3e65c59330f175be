/*
 * Base for the parts a sprite frame draws. Subclasses override load to read their data and draw to
 * render themselves; both do nothing here. combine composes two transforms given as the MIDP
 * Sprite constants 0 to 7.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public abstract class SpritePart {

    /**
     * 载入数据
     * @param in data source
     */
    public void load(DataInputStream in){}

    /**
     * 绘制显示
     * @param parent sprite owning this part
     * @param child sprite attached to this part, or null
     * @param flipAnchorX horizontal offset of the part
     * @param flipAnchorY vertical offset of the part
     * @param transform transform of the frame being drawn
     * @param parentTransform transform stored with the part
     */
    public void draw(Graphics g, Sprite2 parent, Sprite2 child, int x, int y, int flipAnchorX, int flipAnchorY, int transform, int parentTransform ){}


    /**
     * Returns the single transform that equals a and b together. A 0 on either side returns the
     * other, so 0 acts as identity, and any value outside 0 to 7 yields 0. Order matters:
     * combine(4, 5) is 2 but combine(5, 4) is 1. A mirror applied twice cancels, combine(2, 2) =
     * 0, while two quarter turns make a half turn, combine(5, 5) = 3.
     */
    public static int combine( final int a, final int b ){
        switch(a){
            case 0x00:
                return  b;
            case 0x01:
                switch(b){
                    case 0x00: return  a;
                    case 0x01: return  0x00;
                    case 0x02: return  0x03;
                    case 0x03: return  0x02;
                    case 0x04: return  0x05;
                    case 0x05: return  0x04;
                    case 0x06: return  0x07;
                    case 0x07: return  0x06;
                }
                // Reached only when b is outside 0 to 7, falling through to return 0.
                break;
            case 0x02:
                switch(b) {
                    case 0x00: return  a;
                    case 0x01: return  0x03;
                    case 0x02: return  0x00;
                    case 0x03: return  0x01;
                    case 0x04: return  0x06;
                    case 0x05: return  0x07;
                    case 0x06: return  0x04;
                    case 0x07: return  0x05;
                }
                break;
            case 0x03:
                switch(b){
                    case 0x00: return  a;
                    case 0x01: return  0x02;
                    case 0x02: return  0x01;
                    case 0x03: return  0x00;
                    case 0x04: return  0x07;
                    case 0x05: return  0x06;
                    case 0x06: return  0x05;
                    case 0x07: return  0x04;
                }
                break;
            // For a from 4 to 7, combining with another quarter-turn value (4 to 7) gives an
            // unrotated result from 0 to 3, and combining with 0 to 3 stays in 4 to 7.
            case 0x04:
                switch(b){
                    case 0x00: return  a;
                    case 0x01: return  0x06;
                    case 0x02: return  0x05;
                    case 0x03: return  0x07;
                    case 0x04: return  0x00;
                    case 0x05: return  0x02;
                    case 0x06: return  0x01;
                    case 0x07: return  0x03;
                }
                break;
            case 0x05:
                switch(b){
                    case 0x00: return  a;
                    case 0x01: return  0x07;
                    case 0x02: return  0x04;
                    case 0x03: return  0x06;
                    case 0x04: return  0x01;
                    case 0x05: return  0x03;
                    case 0x06: return  0x00;
                    case 0x07: return  0x02;
                }
                break;
            case 0x06:
                switch(b){
                    case 0x00: return  a;
                    case 0x01: return  0x04;
                    case 0x02: return  0x07;
                    case 0x03: return  0x05;
                    case 0x04: return  0x02;
                    case 0x05: return  0x00;
                    case 0x06: return  0x03;
                    case 0x07: return  0x01;
                }
                break;
            case 0x07:
                switch(b){
                    case 0x00: return  a;
                    case 0x01: return  0x05;
                    case 0x02: return  0x06;
                    case 0x03: return  0x04;
                    case 0x04: return  0x03;
                    case 0x05: return  0x01;
                    case 0x06: return  0x02;
                    case 0x07: return  0x00;
                }
                break;
        }
        return 0;
    }

}
