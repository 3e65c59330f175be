/*
 * Draws one frame of a sheet image owned by the parent Sprite2, placing and orienting it by the
 * parent's transform. load reads which sheet and which frame to use. draw looks up the frame,
 * combines the two transforms and mirrors the part's offset inside the parent's width and height.
 * It draws only when the result overlaps the clip.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class SheetPart extends SpritePart {

    /**
     * Index into parent.images.
     */
    private byte sheetIndex;
    private short frameIndex;


    public SheetPart( DataInputStream in ) {
        load( in );
    }

    public final void load(DataInputStream in ) {
        try {
            sheetIndex = in.readByte();
            frameIndex = in.readShort();
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    public final void draw( Graphics g, Sprite2 parent, Sprite2 child, int x, int y, int flipAnchorX, int flipAnchorY , int parentTransform, int transform ) {
        SpriteImage sheet = parent.images[ sheetIndex ];

        final short imageWidth = parent.width;
        final short imageHeight = parent.height;
        int sx = 0;
        int sy = 0;
        int  width = 0;
        int  height = 0;

        // With frame regions, the frame is a rectangle of a shared image; otherwise the frame has
        // its own image and is drawn whole from (0, 0).
        if ( sheet.frameRegions != null ) {
            sx =  sheet.getFrameX( frameIndex );
            sy =  sheet.getFrameY( frameIndex );
            width = sheet.getFrameWidth( frameIndex );
            height = sheet.getFrameHeight( frameIndex );
        } else {
            width = sheet.getFrameImage( frameIndex ).getWidth();
            height = sheet.getFrameImage( frameIndex ).getHeight();

        }
        final int t = combine( transform, parentTransform );
        int framewidth = width;
        int frameheight = height;
        // Transforms 4 to 7 turn the frame by a quarter turn, so its width and height on screen
        // swap.
        if (  isRotated( t ) )  {
            framewidth = height;

            frameheight = width;
        }
        int dx = x + flipAnchorX;
        int dy = y + flipAnchorY;

        // Mirrors the offset within the parent's box: for case 2, a 40-wide parent, offset 5 and a
        // 10-wide frame give dx = x + 40 - 5 - 10 = x + 25. Cases 4 to 7 swap the roles of the X
        // and Y offsets.
        switch ( parentTransform  ){
            case 0: break;
            case 1: dy  = y + imageHeight - flipAnchorY - frameheight ; break;
            case 2: dx  = x + imageWidth - flipAnchorX - framewidth; break;
            case 3: dx  = x + imageWidth - flipAnchorX - framewidth ;
                    dy  = y + imageHeight - flipAnchorY  - frameheight; break;
            case 4: dx  = x + flipAnchorY; dy  = y + flipAnchorX; break;
            case 5: dx  = x + imageHeight - flipAnchorY - framewidth; dy  = y + flipAnchorX; break;
            case 6: dx  = x + flipAnchorY;  dy  = y + imageWidth - flipAnchorX - frameheight; break;
            case 7: dx  = x + imageHeight - flipAnchorY - framewidth; dy  = y + imageWidth - flipAnchorX - frameheight;
        }

        // Anchor 0 counts as TOP|LEFT in MIDP, so (dx, dy) is the top-left corner of the
        // transformed frame; the clip test uses the swapped size for rotated frames.
        if(isRotated( t ) ){
            if ( isInClip( g, dx , dy, height, width ) ) {
                g.drawRegion(  sheet.getFrameImage( frameIndex ), sx , sy, width, height, t, dx,  dy,
                                0   );
            }
        } else if ( isInClip( g, dx, dy, width, height ) ) {

            g.drawRegion(   sheet.getFrameImage( frameIndex ), sx, sy, width, height, t, dx, dy, 0  );
        }

    }


    private static boolean isRotated( final int transform ) {
        return (
                transform == 0x04 ||
                transform == 0x07 ||
                transform == 0x06 ||
                transform == 0x05
        );
    }

    /**
     * True when the box at (x, y) reaches at least the clip's left and top edges and starts before
     * its right and bottom edges, so boxes wholly outside are not drawn.
     */
    private static boolean isInClip( Graphics g, final int x, final int y, final int width, final  int height ) {
        return (
                x >= g.getClipX() - width &&
                x < g.getClipX() + g.getClipWidth() &&
                y >= g.getClipY() - height &&
                y < g.getClipY() + g.getClipHeight()
               );
    }
}
