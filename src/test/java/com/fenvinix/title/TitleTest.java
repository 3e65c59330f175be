/*
 * Walks from the confirm screen to the title, checks that the title image and music are up, and
 * samples one light to see it change frames. It then opens the menu with a key and steps the
 * cursor both ways past each end, judging the cursor by the button frame drawn at one point.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** Job 6: the title's music and lights, a key for the menu, and the cursor wrapping around. */
public class TitleTest {
    @Test
    public void lightsAnimateAndCursorWraps() throws Exception {
        Phone phone = Phone.bootToConfirm();
        phone.press(Phone.SELECT);
        phone.waitScene(8);
        Phone.waitPixel(5, 100, Phone.colour("title/title.png", 0, 0), "the title");
        assertNotNull(phone.get("com.fenvinix.title.MainCanvas", "bgm"));
        Set<Integer> light = new HashSet<Integer>();
        // Forty samples 50 ms apart cover about two seconds. Two or more distinct colours at the
        // light's pixel show that it animates.
        for (int i = 0; i < 40; i++) {
            light.add(Phone.pixel(30, 60));
            Thread.sleep(50);
        }
        assertTrue("a light changes its frames: " + light, light.size() >= 2);

        int[] button = new int[5];
        for (int i = 0; i < 5; i++) {
            // Frames in the cursor strip are 91 px wide, so i * 91 + 45 samples near the middle of
            // frame i, on row 14.
            button[i] = Phone.colour("title/cover_button0.png", i * 91 + 45, 14);
        }
        // Raw key code 35 opens the menu on its first item. Key code 54 must step the cursor
        // forward, which wraps from the last item back to the first.
        phone.press(35);
        Phone.waitPixel(90, 267, button[0], "the menu");
        phone.press(Phone.LEFT);
        Phone.waitPixel(90, 267, button[4], "the cursor wrapped to the last item");
        phone.press(54);
        Phone.waitPixel(90, 267, button[0], "the cursor wrapped to the first item");
    }
}
