package com.fenvinix.title;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 3: the sound option menu sets the volume and goes to the confirm dialog. */
public class OptionMenuTest {
    @Test
    public void downAndFiveTurnSoundOff() throws Exception {
        Phone phone = Phone.bootTo(0);
        Phone.waitPixel(120, 160, Phone.colour("musicbg.png", 0, 0), "the sound option menu");
        // the start read a saved volume from a store with no record yet, and closed it again
        RecordStore.deleteRecordStore("sh_RMS");
        phone.press(Phone.DOWN, 53);
        phone.waitScene(2);
        assertEquals(0, phone.volume());
    }
}
