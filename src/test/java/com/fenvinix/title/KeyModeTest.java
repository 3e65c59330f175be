/*
 * Writes each key mode into the idle canvas's keyMode field, sends a raw press through the
 * emulator's display access and checks what getKeyStates returns. The read in boot clears keys
 * left from booting, since a read clears them.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 17: the key modes map the phone's key codes as MainCanvas.getKeyStates says. */
public class KeyModeTest {
    private static Phone phone;
    private static Displayable canvas;

    @BeforeClass
    public static void boot() throws Exception {
        phone = Phone.bootIdle();
        canvas = phone.canvas();
        Phone.call(canvas, "getKeyStates");
    }

    /**
     * Only a press is sent; waiting until keyCode equals the raw key makes sure the canvas has
     * taken it before getKeyStates maps it under the mode.
     */
    private static int read(int mode, int key) throws Exception {
        Phone.write(canvas, "keyMode", mode);
        MIDletBridge.getMIDletAccess(phone.midlet).getDisplayAccess().keyPressed(key);
        Phone.waitFor(() -> Phone.readInt(canvas, "keyCode") == key, 5000, "key " + key);
        return (Integer) Phone.call(canvas, "getKeyStates");
    }

    @Test
    public void settingsKeyModeHandsOnThePhonesKeysAndAReadClearsThem() throws Exception {
        assertEquals(0, Phone.readInt(canvas, "keyMode"));
        assertEquals(Phone.SOFT_RIGHT, read(0, Phone.SOFT_RIGHT));
        // A second read with no new press gives 0.
        assertEquals(0, Phone.call(canvas, "getKeyStates"));
    }

    @Test
    public void eachModeMapsItsDeviceCodes() throws Exception {
        // Each row is mode, device code and expected value; 35 in mode 2 and 57 in mode 4 pass
        // unchanged.
        int[][] modes = {
            { 1, -22, -7 }, { 1, -21, -6 }, { 1, -20, -5 }, { 1, -6, -2 }, { 1, -5, -4 }, { 1, -2, -3 }, { 1, -1, -1 },
            { 2, -22, -7 }, { 2, -21, -6 }, { 2, -4, -4 },
            { 3, -7, -6 }, { 3, -6, -7 }, { 3, -5, -5 },
            { 4, -11, -7 }, { 4, -10, -6 }, { 4, -3, -3 },
            { 2, 35, 35 }, { 4, 57, 57 },
        };
        for (int[] m : modes) {
            assertEquals("mode " + m[0] + " key " + m[1], m[2], read(m[0], m[1]));
        }
    }
}
