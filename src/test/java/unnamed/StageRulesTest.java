/*
 * Checks StageCanvas rules by driving the running game: order scoring and combo bonuses, a token's
 * fall, the pause sound switch, the penalty for a wrong token, the win line at clock end, rank
 * steps, replay and retry. Each test starts a stage through playing, which records it in the stage
 * field so that the After method stops it. Many checks write fields directly, such as score or
 * totalTicks, to reach a case without playing it out.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.game.Sprite;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fenvinix.title.Phone;

/** The rules of StageCanvas that stage play rests on, on the game's own canvas. */
public class StageRulesTest {
    /**
     * Booted once for the class and shared by every test. Each test stops its own stage
     * afterwards, so the next one starts from an idle phone.
     */
    private static Phone phone;
    private Object stage;

    @BeforeClass
    public static void boot() throws Exception {
        phone = Phone.bootIdle();
    }

    @After
    public void stop() throws Exception {
        phone.stop(stage);
    }

    private Object playing(int level) throws Exception {
        stage = phone.playing(level);
        return stage;
    }

    /** Waits for an order, makes it k + 1 tokens long, and serves it right. */
    private int serve(int k, int comboBefore) throws Exception {
        // Orders are served only while tokenRound is true. The answers are then overwritten with
        // token 1 followed by k copies of 4, and answerIdx k marks the order as k + 1 tokens long.
        Phone.waitFor(() -> (Boolean) Phone.read(stage, "tokenRound"), 20000, "an order");
        int[] answers = (int[]) Phone.read(stage, "answers");
        for (int j = 0; j <= k; j++) {
            answers[j] = j == 0 ? 1 : 4;
        }
        Phone.write(stage, "answerIdx", k);
        // A combo count of c - 1 set before serving makes this serve the c-th in a row.
        if (comboBefore > 0) {
            Phone.write(stage, "comboCount", comboBefore);
        }
        int before = Phone.readInt(stage, "score");
        phone.enterOrder(stage);
        return Phone.readInt(stage, "score") - before;
    }

    /**
     * Traced from the calls: 3 tokens score 100, 7 score 350 plus 50 for a 3 combo, and 8 score
     * 450 plus 100 for a 5 combo.
     */
    @Test
    public void rightOrderScoresByLengthWithComboBonuses() throws Exception {
        playing(30);
        assertEquals(100, serve(2, 0));
        assertEquals(350 + 50, serve(6, 2));
        assertEquals(450 + 100, serve(7, 4));
        int[][] combos = { { 8, 150 }, { 10, 250 }, { 15, 350 }, { 18, 550 }, { 25, 800 }, { 30, 1000 } };
        for (int[] combo : combos) {
            // Each row's combo length c is reached from a count of c - 1, so the gain is 100 for
            // the 3-token order plus that row's bonus, such as 150 at 8.
            assertEquals("combo " + combo[0], 100 + combo[1], serve(2, combo[0] - 1));
        }
        // After the 30 combo, the count reads 1.
        assertEquals(1, Phone.readInt(stage, "comboCount"));
    }

    @Test
    public void enteredTokenDropsOntoItsStack() throws Exception {
        playing(1);
        Phone.waitFor(() -> (Boolean) Phone.read(stage, "tokenRound"), 20000, "an order");
        Sprite token = ((Sprite[]) Phone.read(stage, "slots"))[0];
        // The token must pass between baseY + 26 and 66 px below it, then stop exactly 66 px
        // lower.
        int top = Phone.readInt(stage, "baseY") + 26;
        // The key press runs on its own thread so the fall can be watched while the key is
        // handled, and join waits for it before the stage is stopped.
        Thread press = Phone.inBackground(() -> phone.press(Phone.TOKEN_KEY[1]));
        Phone.waitFor(() -> token.getY() > top && token.getY() < top + 66, 10000, "the token on its way down");
        Phone.waitFor(() -> token.getY() == top + 66, 10000, "the token on its stack");
        press.join();
    }

    @Test
    public void pauseSoundSwitchTurnsTheEffectsBackOn() throws Exception {
        playing(1);
        phone.enterOrder(stage);
        // SOFT_LEFT opens the pause menu, where two SELECTs turn the sound switch off and back on,
        // leaving the effects volume at 100.
        phone.press(Phone.SOFT_LEFT, Phone.SELECT, Phone.SELECT);
        assertEquals(100, Phone.readInt(Phone.read(stage, "sfx"), "volume"));
    }

    @Test
    public void wrongTokenCostsNinetyNeverBelowZero() throws Exception {
        playing(1);
        // Each wrong token costs 90. From 100 that leaves 10, and from 10 it stops at 0, not -80.
        for (int expected : new int[] { 10, 0 }) {
            Phone.waitFor(() -> (Boolean) Phone.read(stage, "tokenRound"), 20000, "an order");
            if (expected == 10) {
                Phone.write(stage, "score", 100);
            }
            // every stage 1 order starts with token 1, so token 4 is wrong
            phone.press(Phone.TOKEN_KEY[4]);
            Phone.waitFor(() -> !(Boolean) Phone.read(stage, "tokenRound"), 20000, "the order failed");
            assertEquals(expected, Phone.readInt(stage, "score"));
            assertTrue((Boolean) Phone.read(stage, "tokenFailed"));
        }
    }

    @Test
    public void clockEndWinsAtTargetAndLosesBelow() throws Exception {
        // Stage 2's target is 1000: exactly 1000 reaches state 4, while 999 reaches state 6.
        Phone.endClock(playing(2), 1000);
        Phone.waitState(stage, 4);
        phone.stop(stage);
        Phone.endClock(playing(2), 999);
        Phone.waitState(stage, 6);
    }

    @Test
    public void rankStepsAtTargetAndTenTwentyFiveFiftyPercentOver() throws Exception {
        // Rows are score, medalLevel and rank frame on stage 2, whose target is 1000. 1100, 1250
        // and 1500 are 10, 25 and 50 % over, and in every row the frame equals 3 minus the medal
        // level.
        int[][] ranks = { { 1000, 0, 3 }, { 1100, 1, 2 }, { 1250, 2, 1 }, { 1500, 3, 0 } };
        for (int[] rank : ranks) {
            Phone.endClock(playing(2), rank[0]);
            Phone.waitState(stage, 7);
            assertEquals(rank[1], Phone.readInt(stage, "medalLevel"));
            assertEquals(rank[2], ((Sprite) Phone.read(stage, "rankSprite")).getFrame());
            phone.stop(stage);
        }
    }

    @Test
    public void replayOpensTheNextStageAndPlaysThisOneAgain() throws Exception {
        // 800 is exactly stage 1's target, so the rank frame saved as the score record's first int
        // is 3.
        Phone.endClock(playing(1), 800);
        Phone.waitState(stage, 7);
        phone.press(Phone.SELECT);
        Phone.waitState(stage, 10);
        // The third item of the next menu replays this stage. The stage must restart at index 1
        // with score 0, while stage 2 is already marked 4 and savedata holds level 2.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT);
        Phone.waitFor(() -> Phone.state(stage) == 3, 20000, "the stage again");
        assertEquals(1, Phone.readInt(stage, "stageIdx"));
        assertEquals(0, Phone.readInt(stage, "score"));
        DataInputStream scores = new DataInputStream(new ByteArrayInputStream(Phone.record("score", 1)));
        assertEquals(3, scores.readInt());
        assertEquals(4, ((int[]) phone.get("com.fenvinix.title.MainCanvas", "stageScores"))[2]);
        assertEquals(2, new DataInputStream(new ByteArrayInputStream(Phone.record("savedata", 1))).readInt());
    }

    @Test
    public void retryAfterALossStartsTheStageOver() throws Exception {
        playing(1);
        // about thirty seconds of play
        Phone.write(stage, "totalTicks", 1000);
        Phone.waitFor(() -> (Boolean) Phone.read(stage, "timeUp"), 5000, "the time up");
        Phone.endClock(stage, 0);
        Phone.waitState(stage, 6);
        Phone.waitFor(() -> (Boolean) Phone.read(stage, "failShown"), 5000, "the retry or leave choice");
        phone.press(Phone.SELECT);
        Phone.waitFor(() -> Phone.state(stage) == 3, 20000, "the stage again");
        assertEquals(1, Phone.readInt(stage, "stageIdx"));
        // A retry resets the clock to 30 and clears timeUp. The 300 ms wait lets play run a little
        // before checking that the old time-up did not carry over.
        assertEquals(30, Phone.readInt(stage, "timeLeft"));
        phone.pressUntil(Phone.SELECT, () -> Phone.state(stage) == 2, "play again");
        Thread.sleep(300);
        assertFalse((Boolean) Phone.read(stage, "timeUp"));
    }
}
