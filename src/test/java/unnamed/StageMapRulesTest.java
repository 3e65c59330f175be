/*
 * Boots the game, takes the stage map screen and sets its open count and cursor directly. For
 * every open count from 0 to 6 and every legal start, it moves the cursor each of the four ways
 * with moveCursor and checks that the cursor lands on an open stage slot (1 to open) or a page
 * button (7 or 9).
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fenvinix.title.Phone;

/** The stage map's cursor tables keep the cursor on open slots and the page buttons. */
public class StageMapRulesTest {
    @Test
    public void cursorStaysOnOpenSlotsAndPageButtons() throws Exception {
        Object map = Phone.bootIdle().screen("unnamed.StageMap");
        for (int open = 0; open <= 6; open++) {
            Phone.write(map, "pageOpenCount", open);
            for (int start = 1; start <= 9; start++) {
                // Closed slots, those above the open count but below 7, are not valid starts.
                // Neither is 8, which the check below never accepts as a landing spot.
                if ((start > open && start < 7) || start == 8) {
                    continue;
                }
                for (int direction = 1; direction <= 4; direction++) {
                    // The cursor is reset before each direction so every move starts from the same
                    // slot.
                    Phone.write(map, "cursorIndex", start);
                    Phone.call(map, "moveCursor", direction);
                    int to = Phone.readInt(map, "cursorIndex");
                    assertTrue(open + " open, from " + start + " way " + direction + " to " + to,
                            (to >= 1 && to <= open) || to == 7 || to == 9);
                }
            }
        }
    }
}
