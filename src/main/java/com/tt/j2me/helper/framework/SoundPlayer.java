/*
 * Plays AMR sound resources through a single lazily created instance that holds at most one Player
 * at a time. play starts the clip at SoundPaths.paths[index] only when no player exists, so
 * requests made while another sound is playing are dropped. The endOfMedia event from the listener
 * calls stop, which closes and clears the player so the next play can go ahead. playBackground
 * stops anything that is playing and loops entry 0 until stop is called, and play is blocked for
 * that whole time.
 */
package com.tt.j2me.helper.framework;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import unnamed.LabyrinthCanvas;
import unnamed.SoundPaths;

public final class SoundPlayer implements PlayerListener {
    private Player player;
    /**
     * Created on the first getInstance call; playerUpdate also goes through this instance.
     */
    private static SoundPlayer instance;
    public static boolean soundEnabled = true;

    public static SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }

    public static void setSoundEnabled(boolean soundEnabled) {
        SoundPlayer.soundEnabled = soundEnabled;
    }

    public final void play(int index) {
        try {
            if (player == null) {

                player = Manager.createPlayer(this.getClass().getResourceAsStream(
                        SoundPaths.paths[index]), "audio/amr");
                if (player != null) {
                    // Registered so that endOfMedia can release the player once the clip finishes.
                    player.addPlayerListener(this);
                    Thread.currentThread().sleep(1L);
                    player.realize();
                    player.start();
                }

            }
        } catch (Exception e) {
            System.out.println("Exception in sound play " + e.toString());
            // Releases whatever was created, so a failed start does not block later calls to play.
            stop();
        }

    }

    public final void stop() {
        try {
            if (player == null) {
                return;
            } else {
                player.stop();
                player.deallocate();
                player.close();
                // Clearing the field is what allows play to create the next Player.
                player = null;
            }
        } catch (MediaException e) {
            System.out.println("Exception in sound stop " + e.toString());
        } catch (IllegalStateException e) {
            ((LabyrinthCanvas) null).refresh();
            System.out.println("IllegalStateException in sound play " + e.toString());
        }

    }

    public final void playBackground() {
        try {

            stop();
            player = Manager.createPlayer(this.getClass().getResourceAsStream(SoundPaths.paths[0]),
                    "audio/amr");
            if (player != null) {
                // A loop count of -1 repeats without end, and no listener is registered, so this
                // player stays in place until stop is called.
                player.setLoopCount(-1);
                Thread.currentThread().sleep(1L);
                player.realize();
                player.start();
            }
        } catch (MediaException e) {

            System.out.println("Exception in sound play " + e.toString());
            stop();
        } catch (IOException ex) {
        } catch (InterruptedException ex) {
        }

    }

    public final void playerUpdate(Player player, String s, Object obj) {
        // endOfMedia is the standard MMAPI end-of-media event name; the player argument is ignored
        // and the singleton's current player is stopped instead.
        if (s.equals("endOfMedia")) {
            SoundPlayer.getInstance().stop();
        }
    }
}
