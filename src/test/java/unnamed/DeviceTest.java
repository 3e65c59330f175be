/*
 * Tests single classes against the phone's device layer: images, sprites, sound and record stores,
 * with no game loop running. The device is booted once for the class. Several checks build their
 * own input, such as a palette PNG or a stream of named entries, so the expected result can be
 * traced byte by byte. The record store tests share the store names that the running game uses.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import com.fenvinix.title.FrameScroller;
import com.fenvinix.title.GameUtil;
import com.fenvinix.title.Phone;

/** The parts of the suite that want only the phone's images and record stores, not a running game. */
public class DeviceTest {
    @BeforeClass
    public static void boot() throws Exception {
        Phone.bootDevice();
    }

    /**
     * Reads one pixel through the MIDP getRGB call and drops the alpha byte, so results compare
     * with plain 0xRRGGBB colours.
     */
    private static int rgb(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xFFFFFF;
    }

    private static int records(String name) throws Exception {
        // Passing false means a store that does not exist throws instead of being created, so a
        // count is only given for a store that has been written.
        RecordStore store = RecordStore.openRecordStore(name, false);
        try {
            return store.getNumRecords();
        } finally {
            store.closeRecordStore();
        }
    }

    /**
     * Writes one PNG chunk as length, type, data and a CRC-32 over the type and data bytes only,
     * as the PNG format requires.
     */
    private static void chunk(DataOutputStream out, String type, byte[] data) throws Exception {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("ISO-8859-1"));
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    /** Job 18. */
    @Test
    public void pngImageLoaderRecoloursPaletteWithCorrectCrc() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream png = new DataOutputStream(bytes);
        png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
        // IHDR gives width 2, height 1, bit depth 8 and colour type 3, a palette image.
        chunk(png, "IHDR", new byte[] { 0, 0, 0, 2, 0, 0, 0, 1, 8, 3, 0, 0, 0 });
        chunk(png, "gAMA", new byte[] { 0, 0, (byte) 0xB1, (byte) 0x8F });
        // PLTE's data starts 8 bytes past the chunk's start, after its 4-byte length and 4-byte
        // type, and this offset is what the loader is given.
        int palette = bytes.size() + 8;
        // The palette starts as red and blue, so the pixel checks below pass only if the loader's
        // colours replace them.
        chunk(png, "PLTE", new byte[] { (byte) 255, 0, 0, 0, 0, (byte) 255 });
        Deflater deflater = new Deflater();
        // One scanline: filter byte 0, then palette indexes 0 and 1 for the two pixels.
        deflater.setInput(new byte[] { 0, 0, 1 });
        deflater.finish();
        byte[] idat = new byte[64];
        // deflate returns how many of the 64 bytes it filled, and the array is cut to that length
        // for the IDAT chunk.
        idat = Arrays.copyOf(idat, deflater.deflate(idat));
        chunk(png, "IDAT", idat);
        chunk(png, "IEND", new byte[0]);
        byte[] data = bytes.toByteArray();

        // Two RGB triples, 0x00C800 and 0xFFFF00, replace palette entries 0 and 1.
        byte[] colours = { 0, (byte) 200, 0, (byte) 255, (byte) 255, 0 };
        PngImageLoader loader = new PngImageLoader();
        loader.load(data, palette, colours);
        Image image = loader.toImage();
        assertEquals(0x00C800, rgb(image, 0, 0));
        assertEquals(0xFFFF00, rgb(image, 1, 0));
        CRC32 crc = new CRC32();
        // The CRC starts 4 bytes before the palette to take in the type, and covers the 6 palette
        // bytes. It must equal the int stored right after them, at palette + 6.
        crc.update(data, palette - 4, 4 + colours.length);
        assertEquals((int) crc.getValue(), new DataInputStream(new ByteArrayInputStream(data, palette + 6, 4)).readInt());
    }

    /** Job 19: the digit sprite that the stage map draws its page numbers with. */
    @Test
    public void drawNumberDrawsEachDigitLeftToRight() throws Exception {
        Sprite digits = new Sprite(Image.createImage("/images/stagechoose/map_number.png"), 8, 12);
        Image image = Image.createImage(40, 12);
        // 305 is drawn with an 8 by 12 digit frame per digit. The test expects each digit 10 px
        // right of the one before, and samples each at the centre of its cell, x i * 10 + 4, row
        // 6.
        ChunkFinder.drawNumber(image.getGraphics(), digits, 305, 0, 0, 2, 0, true);
        int[] drawn = { 3, 0, 5 };
        for (int i = 0; i < drawn.length; i++) {
            // Digit d sits at x d * 8 in the sheet, so d * 8 + 4 is the centre column of its
            // frame.
            assertEquals(Phone.colour("stagechoose/map_number.png", drawn[i] * 8 + 4, 6), rgb(image, i * 10 + 4, 6));
        }
    }

    @Test
    public void chunkFinderStandsPastTheNamedEntryOrReadsToTheEnd() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Each entry is a UTF name, an int byte count and that many bytes. The finder is expected
        // to skip whole entries by their counts.
        out.writeUTF("map");
        out.writeInt(3);
        out.write(new byte[] { 1, 2, 3 });
        out.writeUTF("set");
        out.writeInt(2);
        out.write(new byte[] { 4, 5 });
        DataInputStream missing = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        // No entry is named sound, so the finder reads on to the end of the data and leaves
        // nothing available.
        new ChunkFinder(missing, "sound");
        assertEquals(0, missing.available());
        // DataOutputStream writes straight into the byte array stream, so 77 is part of the next
        // toByteArray copy.
        out.writeInt(77);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        // The finder keeps the stream it was given and stops just past the set entry's two bytes,
        // so the next int read is 77.
        assertEquals(in, new ChunkFinder(in, "set").stream);
        assertEquals(77, in.readInt());
    }

    @Test
    public void combineComposesTransforms() {
        // TRANS_NONE on either side leaves each of the 8 transforms unchanged.
        for (int t = 0; t < 8; t++) {
            assertEquals(t, SpritePart.combine(Sprite.TRANS_NONE, t));
            assertEquals(t, SpritePart.combine(t, Sprite.TRANS_NONE));
        }
        assertEquals(Sprite.TRANS_NONE, SpritePart.combine(Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR));
        assertEquals(Sprite.TRANS_NONE, SpritePart.combine(Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT180));
        assertEquals(Sprite.TRANS_ROT180, SpritePart.combine(Sprite.TRANS_ROT90, Sprite.TRANS_ROT90));
        assertEquals(Sprite.TRANS_ROT270, SpritePart.combine(Sprite.TRANS_ROT90, Sprite.TRANS_ROT180));
        assertEquals(Sprite.TRANS_NONE, SpritePart.combine(Sprite.TRANS_ROT90, Sprite.TRANS_ROT270));
        // The second transform is applied after the first: rotations add, and two mirrors cancel,
        // as in MIRROR_ROT90 followed by ROT270 giving MIRROR.
        assertEquals(Sprite.TRANS_MIRROR_ROT180, SpritePart.combine(Sprite.TRANS_MIRROR, Sprite.TRANS_ROT180));
        assertEquals(Sprite.TRANS_MIRROR_ROT270, SpritePart.combine(Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_ROT180));
        assertEquals(Sprite.TRANS_MIRROR_ROT180, SpritePart.combine(Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_ROT90));
        assertEquals(Sprite.TRANS_MIRROR, SpritePart.combine(Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_ROT270));
    }

    /** The title's cursor strip, cut, stacked and clipped as its caller asks. */
    @Test
    public void frameScrollerCutsStacksAndClipsAsAsked() throws Exception {
        FrameScroller scroller = new FrameScroller();
        // Frame 1 of the strip starts at x 91, so it is 91 px wide.
        scroller.loadStrip(0, 0, "/images/title/cover_button0.png", 5, 2);
        scroller.setHorizontal(false);
        // Frames are stacked vertically and drawn in this sequence inside a 30 by 60 clip.
        scroller.setFrames(new byte[] { 0, 1, 2, 3, 4, 0, 1, 2, 3, 4, 0 });
        scroller.setClipSize(30, 60);
        Image image = Image.createImage(100, 100);
        scroller.paint(image.getGraphics());
        // Frame 1's top row appears at y 20, so each stacked frame takes 20 rows here.
        assertEquals(Phone.colour("title/cover_button0.png", 91 + 10, 0), rgb(image, 10, 20));
        // Points right of the 30 px clip width or below its 60 px height keep the white of a new
        // mutable image.
        assertEquals(0xFFFFFF, rgb(image, 50, 5));
        assertEquals(0xFFFFFF, rgb(image, 10, 70));
        for (int i = 0; i < 50; i++) {
            // 50 draws must all fall in 5 to 7, both ends included.
            int r = GameUtil.randomInt(5, 7);
            assertTrue(r + " drawn", r >= 5 && r <= 7);
        }
    }

    @Test
    public void soundPlayerRefusesToneSequencesAndPlayAfterStop() throws Exception {
        // A new String is used so that the tone sequence type is refused by its contents, not by
        // the identity of the literal.
        assertFalse(new SoundPlayer("/sounds/logo.mid", new String("audio/x-tone-seq")).play(1));
        SoundPlayer sound = new SoundPlayer("/sounds/logo.mid", "audio/midi");
        sound.stop();
        // Once stopped, the player refuses to play again.
        assertFalse(sound.play(1));
    }

    @Test
    public void spriteImageKeepsRegionsOrCutsFrames() throws Exception {
        // The sheet keeps one image with a region per frame: frame 1 starts at x 30 and is 30
        // wide, and getFrameImage returns the whole 60 px image.
        SpriteImage sheet = SpriteImage.load("0", "/newsprite/");
        assertEquals(30, sheet.getFrameX(1));
        assertEquals(30, sheet.getFrameWidth(1));
        Image whole = sheet.getFrameImage(1);
        assertEquals(60, whole.getWidth());
        int first = rgb(whole, sheet.getFrameX(0) + 15, 15);
        int second = rgb(whole, sheet.getFrameX(1) + 15, 15);
        assertTrue(first != second);

        // The alternate load cuts each frame into its own 30 px image and keeps no regions, yet
        // each frame's centre colour must equal the one in the sheet.
        SpriteImage cut = SpriteImage.loadAlternate("0", "/newsprite/");
        assertNull(cut.frameRegions);
        assertEquals(30, cut.getFrameImage(1).getWidth());
        assertEquals(second, rgb(cut.getFrameImage(1), 15, 15));
        assertEquals(first, rgb(cut.getFrameImage(0), 15, 15));
    }

    @Test
    public void spriteActionsFrameTimesAndEnds() throws Exception {
        Sprite2 sprite = Sprite2.loadSprite("cover_light", "/newsprite/");
        sprite.setAction(2);
        assertEquals(2, sprite.getFrameCount());
        assertEquals(2, sprite.sequence[0]);
        assertEquals(0, sprite.sequence[4]);
        sprite.setAction(0);
        // 100 ms does not yet pass frame 0's time. One more ms does, and the frame steps to 1.
        assertFalse(sprite.advanceTime(100));
        assertEquals(0, sprite.getFrameIndex());
        assertTrue(sprite.advanceTime(1));
        assertEquals(1, sprite.getFrameIndex());
        assertTrue(sprite.nextFrame());

        SpriteAnimation animation = new SpriteAnimation(46);
        // Within the same animation, the first call returns false and the second returns true with
        // the same arguments.
        assertFalse(animation.playFrames(true, 1, 100));
        assertTrue(animation.playFrames(true, 1, 100));
        animation = new SpriteAnimation(46);
        animation.runToEnd(false, 1, 100);
        assertFalse(animation.reachedEnd);
        animation.runToEnd(false, 1, 100);
        assertTrue(animation.reachedEnd);
        // Traced here: two advance calls return true and the third returns false.
        assertTrue(animation.advance(2, 100));
        assertTrue(animation.advance(2, 100));
        assertFalse(animation.advance(2, 100));
    }

    @Test
    public void saveStoreGivesBackWhatItStored() throws Exception {
        // Writing record 2 first means record 1 must exist before it. The two stage saves then
        // keep the count at 2, so a stage save overwrites record 1 rather than adding another.
        new SaveStore(true).saveFlag(2, true);
        assertEquals(1, Phone.record("savedata", 2)[0]);
        new SaveStore(7, 1234).saveStage(1, 7, 1234);
        new SaveStore(7, 1234).saveStage(1, 7, 1234);
        assertEquals(2, records("savedata"));
        SaveStore loaded = new SaveStore();
        loaded.loadStage(1);
        assertEquals(1234, loaded.stageMoney);
        assertEquals(7, Phone.readInt(loaded, "stageLevel"));

        // Scores run from -1 to 4 (i % 6 - 1) across slots 1 to 30. Saving them twice must still
        // leave a single record.
        int[] scores = new int[31];
        for (int i = 1; i < 31; i++) {
            scores[i] = i % 6 - 1;
        }
        new SaveStore().saveScores(scores);
        new SaveStore().saveScores(scores);
        assertEquals(1, records("score"));
        loaded.loadScores();
        for (int i = 1; i < 31; i++) {
            assertEquals(scores[i], loaded.scores[i]);
        }

        // A counter that was never written reads as 0. Writing it again replaces the old value.
        assertEquals(0, loaded.readCounter("plays"));
        loaded.writeCounter(5, "plays");
        assertEquals(5, loaded.readCounter("plays"));
        loaded.writeCounter(6, "plays");
        assertEquals(6, loaded.readCounter("plays"));
    }
}
