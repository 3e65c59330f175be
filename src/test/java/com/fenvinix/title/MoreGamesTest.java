package com.fenvinix.title;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 9: more games hands the portal URL to the device, then exits. */
public class MoreGamesTest {
    @Test
    public void moreGamesRequestsPortalAndExits() throws Exception {
        Phone phone = Phone.bootToMenu();
        phone.press(Phone.LEFT, Phone.LEFT, Phone.SELECT);
        Phone.waitFor(() -> phone.requests.contains("http://wap.portal.example"), 5000, "the portal URL");
        Phone.waitFor(phone::destroyed, 5000, "the MIDlet destroyed");
        assertTrue(phone.destroyed());
    }
}
