package com.fenvinix.title;

import org.junit.Test;

/** Job 2: a key on the splash hands its URL to the device. */
public class SplashKeyTest {
    @Test
    public void keyOnSplashRequestsItsUrl() throws Exception {
        Phone phone = Phone.boot();
        phone.press(Phone.SELECT);
        Phone.waitFor(() -> phone.requests.contains("http://splash.example/"), 5000, "the splash URL");
    }
}
