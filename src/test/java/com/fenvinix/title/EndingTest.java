package com.fenvinix.title;

import static org.junit.Assert.assertEquals;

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
        phone.press(Phone.SELECT);
        phone.waitScene(8);
    }
}
