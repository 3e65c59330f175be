/*
 * Holds one animation frame: its duration, its visibility, and a list of part entries loaded from
 * the stream. Each entry names a layer of the owning Sprite2 and gives an offset and a transform.
 * paint draws the entries from last to first by calling draw on each layer.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SpriteFrame {

    public short duration;
    public boolean visible;

    private PartHeader[] parts;
    private short[] partData;

    public SpriteFrame( DataInputStream in ) {
        load( in );
    }

    private void load( DataInputStream in ){
        try {
            duration = in.readShort();
            visible = in.readBoolean();
            // A byte and a string follow; they are read only to advance the stream.
            in.readByte();
            in.readUTF();
            int num;

            if ( ( num = in.readShort() ) > 0 ) {
                parts = new PartHeader[ num ];

                for ( int i = 0; i < parts.length; i++ ){
                    parts[ i ] = new PartHeader( in );
                }
            }
            // Four slots per entry: layer index, X offset, Y offset and transform, so 3 entries
            // take 12 slots.
            partData = new short[ in.readShort() << 2 ];

            for ( int i = 0; i < partData.length / 4; i++ ) {
                partData[ i << 2 ] = in.readShort();
                partData[ ( i << 2 ) + 1 ] = in.readShort();
                partData[ ( i << 2 ) + 2 ] = in.readShort();
                partData[ ( i << 2 ) + 3 ] = in.readByte();
            }
        }
        catch ( IOException ioEx ) {
            ioEx.printStackTrace();
        }
    }

    final void paint( Graphics g, Sprite2 p, int x, int y, int transform ) {
        SpritePart t;
        // Going from the last entry back to the first paints entry 0 on top.
        for ( int i = partData.length / 4 - 1; i >= 0 ; i-- ) {
            // AlignedPart layers also receive the child sprite at their childIndex when the parent
            // has children.
            if ( ( t = p.layers[ partData[ i << 2 ]  ] ) instanceof AlignedPart && p.children!=null ) {
                AlignedPart a = (AlignedPart) t;
                t.draw( g, p, p.children[ a.childIndex ], x, y, partData[ ( i << 2 ) + 1 ], partData[ ( i << 2 ) + 2 ], transform, partData[ ( i << 2 ) + 3 ] );
            } else {
                    t.draw( g, p, null, x, y, partData[ ( i << 2 ) + 1 ], partData[ ( i << 2 ) + 2 ], transform, partData[ ( i << 2 ) + 3 ] );
            }
        }
    }
}
