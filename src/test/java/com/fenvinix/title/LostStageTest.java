/*
 * Loses stage 1 on the idle canvas, chooses right then select on the retry-or-leave choice, and
 * checks the title scene and the saved progress.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/** Job 14: a lost stage, left for the title with the progress saved. */
public class LostStageTest {
    @Test
    public void lostStageLeftSavesProgressAndGoesToTitle() throws Exception {
        Phone phone = Phone.bootIdle();
        Object stage = phone.stage(1);
        phone.pressUntil(Phone.SELECT, () -> Phone.state(stage) == 2, "play");
        // 799 is one below stage 1's 800 target, so the next tick loses and state becomes 6.
        Phone.endClock(stage, 799);
        Phone.waitState(stage, 6);
        Phone.waitFor(() -> (Boolean) Phone.read(stage, "failShown"), 5000, "the retry or leave choice");
        phone.press(Phone.RIGHT, Phone.SELECT);
        phone.waitScene(8);
        // Record 1 of savedata must read as the ints 1 then 0.
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(Phone.record("savedata", 1)));
        assertEquals(1, saved.readInt());
        assertEquals(0, saved.readInt());
    }
}
