/*
 * Plays stage 1 to a clock end above its target, then checks the result screen's rank frame and
 * goes on through the next menu to stage 2. Afterwards it reads back the score and savedata
 * records to confirm the rank was kept and the next stage opened.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/** Job 15: a won stage's result and rank, then the next stage, with the rank saved and the stage opened. */
public class WonStageTest {
    @Test
    public void wonStageShowsRankSavesItAndOpensNextStage() throws Exception {
        Phone phone = Phone.bootIdle();
        phone.stageStates(-1, 1);
        Object stage = phone.stage(1);
        // SELECT is pressed repeatedly until the stage reports state 2, the label's "play",
        // because earlier presses may land before play can start.
        phone.pressUntil(Phone.SELECT, () -> Phone.state(stage) == 2, "play");
        // Stage 1 wins at 800, as StageRulesTest shows, so 1000 is 25 % over the target. That
        // gives rank frame 1, which starts at x 20 in map_lv.png and is sampled 10 px into it.
        Phone.endClock(stage, 1000);
        Phone.waitState(stage, 7);
        Phone.waitPixel(171, 155, Phone.colour("map_lv.png", 20 + 10, 10), "rank frame 1 for 25 % over the target");
        phone.press(Phone.SELECT);
        Phone.waitState(stage, 10);
        phone.press(Phone.SELECT);
        Phone.waitFor(() -> Phone.state(stage) == 3 && Phone.readInt(stage, "stageIdx") == 2, 20000, "stage 2");

        // The score record's first int matches the rank frame drawn above (1), and the second int
        // is the 4 expected for the stage just opened.
        DataInputStream scores = new DataInputStream(new ByteArrayInputStream(Phone.record("score", 1)));
        assertEquals(1, scores.readInt());
        assertEquals(4, scores.readInt());
        // The savedata record stores the stage level and then the money, the order
        // SaveStore.saveStage uses in DeviceTest: level 2, and 1000 from the clock end.
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(Phone.record("savedata", 1)));
        assertEquals(2, saved.readInt());
        assertEquals(1000, saved.readInt());
        phone.stop(stage);
    }
}
