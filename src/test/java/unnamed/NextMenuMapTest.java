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
        phone.stageStates(-1, 1);
        Object stage = phone.stage(1);
        Phone.write(stage, "state", (short) 2);
        Phone.endClock(stage, 1500);
        Phone.waitState(stage, 7);
        phone.press(Phone.SELECT);
        Phone.waitState(stage, 10);
        phone.press(Phone.DOWN, Phone.SELECT);
        phone.waitScene(9);
        DataInputStream scores = new DataInputStream(new ByteArrayInputStream(Phone.record("score", 1)));
        assertEquals(0, scores.readInt());
        assertEquals(4, scores.readInt());
    }
}
