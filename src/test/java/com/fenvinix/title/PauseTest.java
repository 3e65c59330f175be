/*
 * Starts stage 1 and opens the soft-left pause menu twice: once to switch the sound off and
 * resume, once to leave for the title after answering yes.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 13: the pause menu's sound switch, resume, and leaving to the title after yes. */
public class PauseTest {
    @Test
    public void pauseTogglesSoundResumesAndLeaves() throws Exception {
        Phone phone = Phone.bootToStageOne();
        int playing = Phone.colour("green_time.png", 0, 0), pause = Phone.colour("map_menu0.png", 0, 0);
        // Select is repeated until the green time bar shows, since the stage takes keys only after
        // a while.
        phone.pressUntil(Phone.SELECT, () -> Phone.pixel(100, 30) == playing, "play");

        phone.press(Phone.SOFT_LEFT);
        Phone.waitPixel(70, 200, pause, "the pause menu");
        // Select on the first item turns the volume from on to 0 and shows the sound-off mark.
        phone.press(Phone.SELECT);
        assertEquals(0, phone.volume());
        Phone.waitPixel(105, 142, Phone.colour("map_menu1.png", 0, 0), "the sound-off mark");
        // Two steps down then select resumes play, seen as the pause image leaving its pixel.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT);
        Phone.waitFor(() -> Phone.pixel(70, 200) != pause, 5000, "play resumed");

        phone.press(Phone.SOFT_LEFT);
        Phone.waitPixel(70, 200, pause, "the pause menu again");
        // Up then select asks the leave question; left then select answers yes.
        phone.press(Phone.UP, Phone.SELECT);
        Phone.waitPixel(60, 190, Phone.colour("note_exit.png", 0, 0), "the leave question");
        phone.press(Phone.LEFT, Phone.SELECT);
        phone.waitScene(8);
    }
}
