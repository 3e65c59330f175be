/*
 * Shows a full-screen splash with a logo on a white background for a fixed delay, then hands
 * control to the application. The constructor reads one packed resource. The first byte of that
 * resource gives the length of a text part. The constructor decodes that part into the link string
 * and the rest into the logo image, then starts a thread. That thread makes this canvas current,
 * sleeps, and calls init and STARTAPP on AppContext.m. Until then, any key press opens the decoded
 * link through platformRequest on its own thread.
 */
package brinetor.tgjm.cn;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas implements Runnable {
    private Image logo;
    private String url;
    /**
     * Background fill color, used for the whole screen in paint.
     */
    private int color;
    /**
     * Delay in milliseconds that run sleeps before starting the application.
     */
    private int time;
    /**
     * When 1, keyPressed opens url; any other value turns that off.
     */
    private int activeurl;

    byte transform = 6;
    int screenWidth;
    int screenHeight;
    byte logoX;
    byte logoY;
    byte scale ;
    /**
     * With transform 6, transform % mode is 0, so the logo is drawn with anchor 0, which MIDP
     * treats as TOP|LEFT.
     */
    int mode = 0x03;//3
    int fillWidth;
    int spare;

    /** Creates the splash screen and starts its timer thread */
    public SplashCanvas(){
        
        url = "JM";
        color = 0xFFFFFF;
        logo = null;
        time = 3000;
        activeurl = 1;

        
        this.setFullScreenMode(true);

        byte[] allbyte = LoadResource("/tgjm");

            screenWidth = this.getWidth();
            screenHeight = this.getHeight();
            logoX = (byte) screenWidth;
            logoY = (byte) screenHeight;
            scale = 2;
            // Layout of the resource: byte 0 holds the text length n, bytes 1 to n hold the
            // encoded text, and bytes n+1 to the end hold the encoded logo. For n = 5 the text is
            // bytes 1 to 5 and the logo starts at byte 6.
            int urllen = allbyte[0];
            fillWidth = screenWidth;
            byte[] urlbyte = readbyte(allbyte,1,urllen + 1);
            url = new String(unZip(urlbyte));
            System.out.println(url);

            byte[] logobyte = readbyte(allbyte, urllen + 1, allbyte.length);
            logobyte = unZip(logobyte);

            logo = Image.createImage(logobyte, 0, logobyte.length);
            // Dropping both buffers and calling gc once the image exists lets the device reclaim
            // the decoded bytes early.
            logobyte = null;
            allbyte = null;
            System.gc();

            System.out.println(fillWidth);

        // The thread starts last, after url and logo are set, because run shows this canvas and
        // paint needs the logo.
        new Thread(this).start();
    }

    /**
     * Copies source[start] up to source[end - 1] into a new array of end - start bytes; an index
     * error stops the copy and leaves the remaining entries as zeros.
     */
    private byte[] readbyte( byte[] source, int start, int end){
        byte[] data = new byte[end - start];
        try {
            int out = 0;
            for (int index = start; index < end; index++) {
                data[out] = source[index];
                out++;
            }
        } catch (Exception ex) {

        }
        return data;
    }

    /**
     * 根据资源文件路径加载文件,数据保存在bytes[]中
     * @param resourcePath 资源文件路径
     * @return byte[] 为空时表示加载失败
     */
    public static byte[] LoadResource(String resourcePath) {
        InputStream stream;
        int resourceLength;
        byte[] msg = null;

        try {
            // Any class serves for the lookup; the path starts with "/", so getResourceAsStream
            // resolves it from the root of the JAR.
            stream = "AAA".getClass().getResourceAsStream(resourcePath);
            if (stream != null) {
                // available() is taken as the full size, and the loop reads in chunks of at most
                // 10240 bytes, so a 25000-byte resource is read as 10240, 10240 and 4520.
                resourceLength = stream.available();
                msg = new byte[resourceLength];
                int off = 0;
                while (off < resourceLength) {
                    off += stream.read(msg, off,
                            (off + 10240 >= resourceLength) ? resourceLength
                                    - off : 10240);
                }
                stream.close();
            } else {
                msg = null;
            }
        } catch (Exception e) {
            msg = null;
            e.printStackTrace();
        }
        return msg;
    }

    private void openurl(String s){
        try {
            // The result of platformRequest is only printed, and exceptions are swallowed.
            boolean t = AppContext.m.platformRequest(s);
            System.out.println(t);
        } catch (Exception ce) {

        }

    }
    //--------------------------------------------------------
    private byte[] unZip(byte[] _dbytes) {
        // The bytes become a String in the platform default encoding before ByteDecoder.decode
        // turns them back into bytes.
        String s = new String(_dbytes);
        return ByteDecoder.decode(s);
    }

    //--------------------------------------------------------
    protected void paint(Graphics g){
        g.setColor(color);
        // fillWidth equals the screen width, so this clears the whole screen.
        g.fillRect(0, 0, fillWidth, this.getHeight());
        try {
        // With scale 2 this fills the top-left quarter again in the same color.
        g.fillRect(0, 0, this.getWidth()/scale, this.getHeight()/scale);
        } catch (Exception e) {
            AppContext.m.notifyDestroyed();
        }
        try {
            // Centering: with scale 2, a 240-pixel screen and a 100-pixel-wide logo give x = (240
            // - 100) / 2 = 70. If drawing throws, for example when logo is null, the MIDlet is
            // ended.
            g.drawImage(logo, (screenWidth-logo.getWidth())/scale, (screenHeight-logo.getHeight())/scale, transform%mode);
        } catch (Exception e) {
            AppContext.m.notifyDestroyed();
        }
    }
    //--------------------------------------------------------
    protected void keyPressed(int keyCode){
        if(activeurl == 1){
            // The request runs on a new thread so the key event returns while the platform handles
            // the link.
            new Thread(new Runnable() {
                public void run() {
                    openurl(url);
                }
            }).start();
        }
    }
    //--------------------------------------------------------
    public void run() {
        AppContext.d.setCurrent(this);
        try {
            Thread.sleep(time);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        // Runs only after the delay, so the application starts once the splash has been shown for
        // about time milliseconds.
        AppContext.m.init();
        AppContext.m.STARTAPP();
    }
}
