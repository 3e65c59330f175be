package com.fenvinix.title;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 3: the sound option menu sets the volume and goes to the confirm dialog. */
public class OptionMenuTest {
    @Test
    public void downAndFiveTurnSoundOff() throws Exception {
        Phone phone = Phone.bootTo(0);
        phone.press(Phone.DOWN, 53);
        phone.waitScene(2);
        assertEquals(0, phone.volume());
    }
}
