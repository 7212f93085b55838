/*
 * Plays background music through the MMAPI Player. setTrack only records a track name. play stops
 * any current output and, when GameUtils.soundOn is set, tries to loop that track from a .mid
 * resource. A name with no such resource plays nothing. stop and release tear down the Player and
 * the Nokia Sound object.
 */
package common;

import com.nokia.mid.sound.Sound;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer {
    private Sound sound;
    private String currentTrack;
    private Player player = null;

    public final void setTrack(int type, int volume, String trackName) {
        this.currentTrack = trackName;

        if (type != 0) {
            return;
        }
    }

    /**
     * An existing player is stopped, deallocated and closed before a new one is built. A loop
     * count of -1 repeats the track indefinitely. Any exception, such as a missing resource,
     * returns false.
     */
    public final boolean playMidi(String trackName) {
        try {
            this.sound = null;
            // Only this track is available as a MIDI resource
            if (!trackName.equals("intro_betty")) {
                return false;
            }

            if (this.player != null) {
                this.player.stop();
                this.player.deallocate();
                this.player.close();
                this.player = null;
            }

            this.player = Manager.createPlayer(this.getClass().getResourceAsStream("/" + trackName + ".mid"), "audio/midi");
            this.player.realize();
            this.player.prefetch();
            this.player.setLoopCount(-1);
            this.player.start();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the same way whether or not playback started.
     */
    public final void play(int type, int volume, boolean loop) {
        this.stop();
        if (GameUtils.soundOn && playMidi(currentTrack)) {
            return;
        }
    }

    /**
     * Closing and dropping the Player means the next playMidi must build a new one; the Sound
     * object is stopped but kept until release.
     */
    public final void stop() {
        if (this.sound != null) {
            this.sound.stop();
        }

        if (this.player != null) {
            try {
                this.player.stop();
                this.player.deallocate();
                this.player.close();
                this.player = null;
            } catch (MediaException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Besides stopping, frees the Sound object and drops the reference.
     */
    public final void release() {
        this.stop();
        if (this.sound != null) {
            this.sound.release();
            this.sound = null;
        }
    }
}
