package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

import com.fenvinix.title.Phone;

/** The next menu's stage-map way: the rank saved, the next stage opened, and the map built next. */
public class NextMenuMapTest {
    @Test
    public void stageMapWaySavesAndReturnsToTheMap() throws Exception {
        Phone phone = Phone.bootIdle();
        // a player comes to a stage through the map, so the map has been visited once
        new SaveStore().writeCounter(1, "playCount");
        Object stage = phone.playing(1);
        Phone.endClock(stage, 1500);
        Phone.waitState(stage, 7);
        phone.press(Phone.SELECT);
        Phone.waitState(stage, 10);
        phone.press(Phone.DOWN, Phone.SELECT);
        phone.waitScene(9);
        Phone.waitFor(() -> "2".equals(new String(Phone.record("playCount", 1))), 10000, "the map loaded");
        DataInputStream scores = new DataInputStream(new ByteArrayInputStream(Phone.record("score", 1)));
        assertEquals(0, scores.readInt());
        assertEquals(4, scores.readInt());
    }
}
