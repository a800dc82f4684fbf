/*
 * Plays one sound at a time through a single MediaPlayer shared across the process. getInstance
 * creates the wrapper and the player once. play replaces whatever is playing with the given URI,
 * and if that fails it falls back to a valid ringtone from RingtoneManager. stop halts playback
 * but keeps the player for reuse.
 */
package com.garronia.tenement_sns_app.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

public class AudioPlayer {
    private static AudioPlayer instance;
    private static MediaPlayer player;
    private static MediaPlayer.OnCompletionListener completionListener;
    private static MediaPlayer.OnErrorListener errorListener;

    private AudioPlayer() {
    }

    /**
     * Synchronized, so that concurrent first calls still create only one instance and one player.
     */
    public static final synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
            initPlayer();
        }
        return instance;
    }

    private static void initPlayer() {
        completionListener = new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                Log.d("audioplayer", "MediaPlayer onCompletion");
            }
        };
        errorListener = new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d("audioplayer", "MediaPlayer mp arg1=" + what + "; arg2=" + extra);
                // Back to idle, so the shared player serves the next play().
                mp.reset();
                return false;
            }
        };
        player = new MediaPlayer();
        player.setOnCompletionListener(completionListener);
        player.setOnErrorListener(errorListener);
    }

    public void play(Context context, String uri, int stream, boolean isLoop) {
        if (uri == null) {
            return;
        }
        try {
            // Calling stop on a player that is idle or freshly reset is an invalid state for
            // MediaPlayer and can throw. The error is logged and play goes on.
            try {
                player.stop();
            } catch (Exception e) {
                Log.e("audioplayer", "stop " + e.toString());
            }
            Uri ring = Uri.parse(uri);
            // reset returns the player to idle, which setDataSource requires before a new source
            // can be loaded.
            player.reset();
            player.setAudioStreamType(stream);
            player.setDataSource(context, ring);
            player.prepare();
            player.setLooping(isLoop);
            player.start();
        } catch (Exception ee) {
            Log.e("audioplayer", ee.toString());

            // Any failure while loading or starting the requested URI retries once with a valid
            // ringtone URI on the same stream and with the same looping setting.
            Uri defaultRingUri = RingtoneManager.getValidRingtoneUri(context);
            player.reset();
            player.setAudioStreamType(stream);
            try {
                player.setDataSource(context, defaultRingUri);
                player.prepare();
                player.setLooping(isLoop);
                player.start();
            } catch (Exception e1) {
                // If the fallback also fails, the error is only printed and no sound plays.
                e1.printStackTrace();
            }
        }
    }

    public void stop() {
        // Stops only while playing. The player is not released, so later play calls can reuse it.
        if (player.isPlaying()) {
            try {
                player.stop();
            } catch (Exception e) {
            }
        }
    }
}
