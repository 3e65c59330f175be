/*
 * Enters the stage map twice from the title menu, checking the stored play count and the 30 score
 * ints, reading page digits off the screen, wrapping the pages both ways and starting stage 1.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/** Job 11: the stage map's progress, pages, title exit and stage start. */
public class StageMapTest {
    /**
     * Samples the middle of an 8-pixel-wide digit frame, so frame 5 is read at x 44, y 6.
     */
    static int digit(int frame) throws Exception {
        return Phone.colour("stagechoose/map_number.png", frame * 8 + 4, 6);
    }

    @Test
    public void firstVisitOpensStageOneThenPagesAndStartsIt() throws Exception {
        Phone phone = Phone.bootToMenu();
        phone.press(Phone.SELECT);
        phone.waitScene(9);
        Phone.waitFor(() -> "1".equals(new String(Phone.record("playCount", 1))), 10000, "play count 1 stored");
        DataInputStream scores = new DataInputStream(new ByteArrayInputStream(Phone.record("score", 1)));
        assertEquals(4, scores.readInt());
        for (int stage = 2; stage <= 30; stage++) {
            assertEquals(-1, scores.readInt());
        }
        // The page count 5 shows at x 137, the current page at x 91.
        Phone.waitPixel(137, 205, digit(5), "the page count");
        Phone.waitPixel(91, 205, digit(1), "page 1");

        // Soft right leaves for scene 8; key 35 and select come back, raising the play count to 2.
        phone.press(Phone.SOFT_RIGHT);
        phone.waitScene(8);
        phone.press(35, Phone.SELECT);
        phone.waitScene(9);
        Phone.waitFor(() -> "2".equals(new String(Phone.record("playCount", 1))), 10000, "play count 2 stored");

        phone.press(Phone.UP, Phone.SELECT);
        Phone.waitPixel(91, 205, digit(5), "page up wrapped to page 5");
        phone.press(Phone.RIGHT, Phone.SELECT);
        Phone.waitPixel(91, 205, digit(1), "page down wrapped to page 1");
        // Left, down and select start stage 1 as nextStageIndex 1 in scene 4.
        phone.press(Phone.LEFT, Phone.DOWN, Phone.SELECT);
        phone.waitScene(4);
        assertEquals(1, phone.get("com.fenvinix.title.MainCanvas", "nextStageIndex"));
    }
}
