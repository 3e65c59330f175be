/*
 * Opens the title menu, moves right to the sound item and selects it, then waits for the stored
 * volume to reach 0 and for the mute mark to appear. A second select must bring the volume back to
 * 100, and the canvas's bgm object must follow both changes.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 7: the title's sound item toggles the stored volume and the playing music. */
public class TitleSoundTest {
    @Test
    public void soundItemTogglesVolume() throws Exception {
        Phone phone = Phone.bootToMenu();
        phone.press(Phone.RIGHT, Phone.SELECT);
        Phone.waitFor(() -> phone.volume() == 0, 5000, "sound off");
        // The same bgm reference is checked after both toggles, so the playing music's volume must
        // change in place.
        Object bgm = phone.get("com.fenvinix.title.MainCanvas", "bgm");
        assertEquals(0, Phone.readInt(bgm, "volume"));
        Phone.waitPixel(140, 260, Phone.colour("title/musicClose.png", 0, 0), "the mute mark");
        phone.press(Phone.SELECT);
        Phone.waitFor(() -> phone.volume() == 100, 5000, "sound on");
        assertEquals(100, Phone.readInt(bgm, "volume"));
    }
}
