/*
 * Boots the phone, checks that the splash shows its logo at the screen centre on a white
 * background, then seeds the sound record store so the game canvas that follows starts at volume
 * 40. The record is written after the splash is seen but before waiting for scene 0, so it is
 * already stored when the canvas loads its settings. The test then checks the volume, the canvas's
 * offsetY, the first info line and the sound option menu's background.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 1: the splash, then the game canvas with /set, the saved volume and the letterbox. */
public class StartTest {
    @Test
    public void splashThenGameWithSettingsSavedVolumeAndLetterbox() throws Exception {
        Phone phone = Phone.boot();
        byte[] tgjm = Files.readAllBytes(Paths.get("src/main/resources/tgjm"));
        // The first byte of tgjm counts the header bytes that follow it. Skipping 1 plus that
        // count leaves image bytes that ImageIO can read, and their top-left colour, with alpha
        // masked off, is what the splash must show.
        byte[] logo = Arrays.copyOfRange(tgjm, 1 + tgjm[0], tgjm.length);
        Phone.waitPixel(120, 160, ImageIO.read(new ByteArrayInputStream(logo)).getRGB(0, 0) & 0xFFFFFF, "the splash logo");
        assertEquals(0xFFFFFF, Phone.pixel(5, 5));

        // The record holds an int volume and then a boolean, in the layout the canvas is expected
        // to read back.
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(saved);
        out.writeInt(40);
        out.writeBoolean(false);
        RecordStore store = RecordStore.openRecordStore("sh_RMS", true);
        store.addRecord(saved.toByteArray(), 0, saved.size());
        store.closeRecordStore();

        phone.waitScene(0);
        assertEquals(40, phone.volume());
        assertEquals(23, phone.get("com.fenvinix.title.MainCanvas", "offsetY"));
        assertEquals("Stacking Game", ((String[]) Phone.read(phone.canvas(), "infoLines"))[0]);
        Phone.waitPixel(120, 160, Phone.colour("musicbg.png", 0, 0), "the sound option menu");
    }
}
