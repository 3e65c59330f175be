package com.fenvinix.title;

import org.junit.Test;

/** Job 5: the publisher logo shows over white, then the title follows. */
public class LogoTest {
    @Test
    public void logoShowsThenTitle() throws Exception {
        Phone phone = Phone.bootToConfirm();
        phone.press(Phone.SELECT);
        Phone.waitPixel(120, 160, Phone.colour("e7play.png", 0, 0), "the logo");
        Phone.waitPixel(5, 5, 0xFFFFFF, "white around the logo");
        phone.waitScene(8);
    }
}
