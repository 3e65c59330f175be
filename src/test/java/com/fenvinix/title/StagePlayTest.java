package com.fenvinix.title;

import org.junit.Test;

/**
 * Job 12: stage 1 from the map, played on the keypad as a player would, reading each order from
 * the order cards on the screen (each frame of sys04.png has a colour of its own).
 */
public class StagePlayTest {
    private final int[] card = new int[13];
    private int talk;

    /** The order on the screen while one is open, else null. */
    private int[] order() throws Exception {
        if (Phone.pixel(50, 50) != talk) {
            return null;
        }
        int[] order = new int[8];
        int n = 0;
        for (int i = 0; i < 8; i++) {
            int c = Phone.pixel(23, 140 - 10 * i), f = 1;
            while (f < 13 && card[f] != c) {
                f++;
            }
            if (f == 13) {
                break;
            }
            order[n++] = f;
        }
        return n == 0 ? null : java.util.Arrays.copyOf(order, n);
    }

    @Test
    public void howToNoteHintOrdersAndClockToAWin() throws Exception {
        for (int f = 0; f < 13; f++) {
            card[f] = Phone.colour("sys04.png", f * 30 + 15, 15);
        }
        talk = Phone.colour("talkframe.png", 0, 0);
        int success = Phone.colour("sys_note_success.png", 0, 0);
        Phone phone = Phone.bootToStageOne();

        Phone.waitPixel(120, 150, Phone.colour("note_teach.png", 0, 0), "the how-to note");
        int hint = Phone.colour("note_start_bg.png", 0, 0);
        phone.pressUntil(Phone.SELECT, () -> Phone.pixel(120, 150) == hint, "the stage's hint");
        Phone.waitPixel(121, 138, Phone.colour("sys_end_number01.png", 14 + 7, 10), "stage number 1");
        Phone.waitPixel(133, 183, Phone.colour("sys_end_number03.png", 8 * 16 + 8, 10), "target 800");
        Phone.waitPixel(133, 213, Phone.colour("sys_end_number03.png", 3 * 16 + 8, 10), "time 30");
        phone.pressUntil(Phone.SELECT, () -> Phone.pixel(60, 100) != hint, "the hint dismissed");

        while (Phone.pixel(117, 153) != success) {
            Phone.waitFor(() -> order() != null || Phone.pixel(117, 153) == success, 30000, "an order or the end");
            int[] order = order();
            if (order == null) {
                continue;
            }
            for (int f : order) {
                phone.press(Phone.TOKEN_KEY[f]);
            }
            Phone.waitFor(() -> Phone.pixel(50, 50) != talk, 30000, "the order served");
        }
    }
}
