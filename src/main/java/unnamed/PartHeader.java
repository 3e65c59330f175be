/*
 * Reads and throws away one byte and four shorts, nine bytes in all, so the stream moves past one
 * part header; read errors are only printed.
 */
package unnamed;

import java.io.DataInputStream;

public final class PartHeader {
    public PartHeader( DataInputStream input ) {
        try {
            input.readByte();
            input.readShort();
            input.readShort();
            input.readShort();
            input.readShort();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
