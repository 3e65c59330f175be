package com.fenvinix.title;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

import org.junit.Test;

/** The credits draw each line for as long as it is on the screen. */
public class CreditsLinesTest {
    @Test
    public void nameLineIsDrawnUpToTheTopOfTheScreen() throws Exception {
        Phone phone = Phone.bootIdle();
        Displayable canvas = phone.canvas();
        Object credits = phone.screen("com.fenvinix.title.CreditsScreen");
        int line = Font.getDefaultFont().getHeight();
        int rows = ((String[]) Phone.read(canvas, "infoLines")).length + 3;
        // the first name line two pixels below the top, the lines before it above the screen
        Phone.write(credits, "scrollY", (short) (canvas.getHeight() + rows * line - 2));
        Phone.inBackground(() -> Phone.call(credits, "runCredits"));
        Phone.waitColour(line, 0xA68235, 5000, "the first name line at the top");
    }
}
