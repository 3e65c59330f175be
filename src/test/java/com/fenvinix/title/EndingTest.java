package com.fenvinix.title;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

/** Job 16: winning stage 30 and going on shows the ending, stores the finished flag, and a key returns to the title. */
public class EndingTest {
    @Test
    public void stageThirtyWonLeadsToEndingThenTitle() throws Exception {
        Phone phone = Phone.bootIdle();
        phone.stageStates(0, 30);
        Object stage = phone.stage(30);
        phone.pressUntil(Phone.SELECT, () -> Phone.state(stage) == 2, "play");
        Phone.endClock(stage, 20000);
        Phone.waitState(stage, 7);
        phone.press(Phone.SELECT);
        Phone.waitState(stage, 9);
        Phone.waitPixel(69, 244, Phone.colour("baloon01.png", 0, 0), "a balloon");
        assertEquals(1, Phone.record("savedata", 2)[0]);
        // each balloon bobs about its place, below the letterbox's top
        Sprite[] balloons = (Sprite[]) Phone.read(stage, "balloons");
        int[] place = { 201, 83, 163 };
        boolean[] below = new boolean[3];
        int top = Phone.readInt(stage, "baseY");
        Phone.waitFor(() -> {
            for (int j = 0; j < 3; j++) {
                below[j] |= balloons[j].getY() == top + place[j] + 1;
            }
            return below[0] && below[1] && below[2];
        }, 30000, "each balloon a pixel below its place");
        phone.press(Phone.SELECT);
        phone.waitScene(8);
    }
}
