/*
 * Image sheet of a Sprite2, read from one resource at path + name: a short frame count, then the
 * x, y, width and height of each frame as shorts, then the sheet's PNG bytes to the end.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class SpriteImage {

    /** x, y, width and height of each frame, or null when every frame has an image of its own. */
    public short[] frameRegions;
    private Image sheet;
    private Image[] frameImages;

    /** Keeps the sheet whole; SheetPart draws each frame as a region of it. */
    public static SpriteImage load(String name, String path) {
        return read(name, path, false);
    }

    /** Cuts each frame out of the sheet into an Image of its own. */
    public static SpriteImage loadAlternate(String name, String path) {
        return read(name, path, true);
    }

    private static SpriteImage read(String name, String path, boolean cut) {
        SpriteImage image = new SpriteImage();
        try {
            DataInputStream in = new DataInputStream(SpriteImage.class.getResourceAsStream(path + name));
            short[] regions = new short[in.readShort() << 2];
            for (int i = 0; i < regions.length; i++) {
                regions[i] = in.readShort();
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0;) {
                png.write(buffer, 0, n);
            }
            in.close();
            byte[] data = png.toByteArray();
            image.sheet = Image.createImage(data, 0, data.length);
            if (cut) {
                image.frameImages = new Image[regions.length >> 2];
                for (int i = 0; i < image.frameImages.length; i++) {
                    image.frameImages[i] = Image.createImage(image.sheet, regions[i << 2], regions[(i << 2) + 1],
                            regions[(i << 2) + 2], regions[(i << 2) + 3], 0);
                }
                image.sheet = null;
            } else {
                image.frameRegions = regions;
            }
        } catch (IOException e) {
            System.out.println("newsprite image error " + name);
        }
        return image;
    }

    public final int getFrameX(int frame) {
        return frameRegions[frame << 2];
    }

    public final int getFrameY(int frame) {
        return frameRegions[(frame << 2) + 1];
    }

    public final int getFrameWidth(int frame) {
        return frameRegions[(frame << 2) + 2];
    }

    public final int getFrameHeight(int frame) {
        return frameRegions[(frame << 2) + 3];
    }

    public final Image getFrameImage(int frame) {
        return frameImages == null ? sheet : frameImages[frame];
    }
}
