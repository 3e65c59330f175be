/*
 * Wraps one MIDP Player for a resource. The constructor loads and prefetches it, and the methods
 * start it, change its loop count or volume, and finally close it. activePlayer stays null if
 * loading failed, and each method then returns early. stop closes both the player and its stream,
 * after which play returns false.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
    private Player player;
    private InputStream resourceStream;
    private VolumeControl volumeControl;
    /**
     * Same object as player; the methods use only this reference.
     */
    private Player activePlayer;
    /**
     * Last level accepted by setVolume, 0 to 100.
     */
    private short volume = 0 ;
    private boolean looping = false;

    public SoundPlayer() {
    }

    public SoundPlayer(String pathName, String contentType) {
        // Tone sequences are refused; the player stays null, so later calls return early.
        if (contentType.equals("audio/x-tone-seq")) {
            System.out.println("SoundObj Error !!");
            return;
        }
        try {
            resourceStream = getClass().getResourceAsStream(pathName);
            player = Manager.createPlayer(resourceStream, contentType);
            // Prefetching acquires the media resources at load time, so the first start has less
            // delay.
            player.prefetch();

            activePlayer = player;
            // May be null when the player offers no volume control; setVolume tries the lookup
            // again.
            volumeControl = (VolumeControl) activePlayer.getControl("VolumeControl");
        } catch (IOException ioEx) {
            System.out.println("Loading Media files failed ! I/O");
        } catch (MediaException mediaEx) {
            System.out.println("Loading Media files failed ! mediaError");
        }
    }

    public final boolean play(int repeat) {
        // nothing to play when loading failed or stop() has closed the player
        if (activePlayer == null || activePlayer.getState() == Player.CLOSED) {
            return false;
        }
        try {
            // if not playing
            if (activePlayer.getState() != Player.STARTED) {
                // A player already started is not restarted; repeat appears only in the error
                // message.
                activePlayer.start();
            }
        } catch (MediaException mediaEx) {
            System.out.println(("Playing media files failed !") + repeat);
        }
        // True even when start threw, as long as the player was open.
        return true;
    }

    public final boolean stop() {
        if (activePlayer == null || activePlayer.getState() == Player.CLOSED) {
            return true;
        }
        try {
            activePlayer.stop();
            // A closed Player cannot be restarted, so this SoundPlayer is finished after a
            // successful stop.
            activePlayer.close();
            if (resourceStream != null) {
                resourceStream.close();
            }
        } catch (MediaException mediaEx) {
            System.out.println("Stopping media files failed !");
            return false;
        } catch (IOException ioEx) {
            System.out.println("Loading Media files failed !");
        }
        return true;
    }

    public final void setLooping(boolean l) {
        looping = l;

        if (activePlayer == null
                || (activePlayer.getContentType()
                .equals("audio/x-tone-seq"))) {
            return;
        }
        // if not playing
        if (activePlayer.getState() != Player.STARTED) {
            if (looping) {
                // -1 loops without end, 1 plays once.
                activePlayer.setLoopCount(-1);
            } else {
                activePlayer.setLoopCount(1);
            }
        }
        else {
            // if it is playing
            try {
                // setLoopCount throws IllegalStateException on a started Player, so it is stopped
                // and rewound first; it is not restarted afterwards.
                activePlayer.stop();
                activePlayer.setMediaTime(0);
            } catch (MediaException e) {
                System.out.println("Stopping media files failed !");
            }
            // set LoopCount
            if (looping) {
                activePlayer.setLoopCount(-1);
            } else {
                activePlayer.setLoopCount(1);
            }
        }
    }
    public final boolean setVolume(int level) {
        if (activePlayer == null
                || activePlayer.getContentType()
                .equals("audio/x-tone-seq")) {
            return false;
        }

        // VolumeControl levels run from 0 to 100; values outside return false and leave the volume
        // unchanged.
        if (level < 0 || level > 100) {
            return false;
        }
        volume = (short) level;

        if (volumeControl != null) {
            volumeControl.setLevel(volume);
        } else {
            volumeControl = (VolumeControl) activePlayer.getControl("VolumeControl");
            if (volumeControl == null) {
                return false;
            }
            volumeControl.setLevel(volume);
        }
        return true;
    }




}
