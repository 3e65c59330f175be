/*
 * MIDlet base class and the program's start. The first startApp keeps the MIDlet and its Display
 * in static fields for the splash, then builds the SplashCanvas, whose own thread shows it, waits
 * and calls init() and STARTAPP(). Later startApp calls, after a pause, change nothing.
 */
package brinetor.tgjm.cn;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class AppContext extends MIDlet {
    public static AppContext m;
    public static Display d;

    public abstract void init();

    public abstract void STARTAPP();

    protected void startApp() {
        if (m != null) {
            return;
        }
        m = this;
        d = Display.getDisplay(this);
        new SplashCanvas();
    }
}
