/*
 * From the title menu, one step left and select must destroy the MIDlet without handing any URL to
 * the device.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 10: the exit item ends the MIDlet. */
public class ExitTest {
    @Test
    public void exitItemEndsTheMidlet() throws Exception {
        Phone phone = Phone.bootToMenu();
        phone.press(Phone.LEFT, Phone.SELECT);
        Phone.waitFor(phone::destroyed, 5000, "the MIDlet destroyed");
        assertTrue(phone.requests.isEmpty());
    }
}
