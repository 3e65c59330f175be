/*
 * Opens the credits from the title menu, two steps right then select, checks the gradient and a
 * credit-line colour, then one select returns to the title image and scene 8.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 8: the credits scroll over their gradient and a key brings the title back. */
public class CreditsTest {
    @Test
    public void creditsScrollOverGradientUntilAKey() throws Exception {
        Phone phone = Phone.bootToMenu();
        phone.press(Phone.RIGHT, Phone.RIGHT, Phone.SELECT);
        Phone.waitPixel(120, 2, 0xA24710, "the gradient's top colour from /set");
        // The ten-second scan covers x 0 to 239 over rows 0 to 319, giving the lines time to
        // scroll into view.
        Phone.waitColour(320, 0xA68235, 10000, "credit lines");
        assertEquals("1.0.0", phone.midlet.getAppProperty("MIDlet-Version"));
        phone.press(Phone.SELECT);
        Phone.waitPixel(5, 100, Phone.colour("title/title.png", 0, 0), "the title again");
        assertEquals(8, phone.scene());
    }
}
