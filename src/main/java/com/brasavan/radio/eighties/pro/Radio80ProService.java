/*
 * Keeps at most one MediaPlayer and drives it from two directions: bound clients call playUrl,
 * pausePlayback and stopPlayback through the binder, and start intents carrying the action strings
 * below reach onStartCommand. Playback status lives in one string field that is changed only
 * through setState. Each change also refreshes the notification, but only while a player is held,
 * so ERROR and STOPPED never show it. onCreate must run before any state change, because setState
 * uses the notification object it creates.
 */
package com.brasavan.radio.eighties.pro;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

/**
 * Plays one stream at a time with MediaPlayer and keeps its media notification up to date.
 */
public class Radio80ProService extends Service {
    /**
     * Matched by onStartCommand; any other action, or none, does nothing there.
     */
    static final String ACTION_PLAY = "com.example.radio.player.ACTION_PLAY";
    static final String ACTION_PAUSE = "com.example.radio.player.ACTION_PAUSE";
    static final String ACTION_STOP = "com.example.radio.player.ACTION_STOP";

    private final IBinder binder = new RadioBinder();
    private PlaybackNotification notification;
    private MediaPlayer player;
    /**
     * Takes the values IDLE, LOADING, PLAYING, PAUSED, STOPPED and ERROR, each with the
     * PlaybackStatus_ prefix; callers compare the full strings.
     */
    private String state = "PlaybackStatus_IDLE";

    /**
     * Hands bound clients the service object itself, so they call its public methods directly
     * instead of sending intents.
     */
    public class RadioBinder extends Binder {
        public Radio80ProService getService() {
            return Radio80ProService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notification = new PlaybackNotification(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leaves action null, which matches no branch, so the call only returns the
        // restart mode.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PAUSE.equals(action)) {
            pausePlayback();
        } else if (ACTION_PLAY.equals(action)) {
            // Only resumes a paused player; the service keeps no URL, so in any other state this
            // action cannot start a stream and is ignored.
            if ("PlaybackStatus_PAUSED".equals(state)) {
                player.start();
                setState("PlaybackStatus_PLAYING");
            }
        } else if (ACTION_STOP.equals(action)) {
            stopPlayback();
        }
        // The system does not recreate the service on its own after killing it, so a stream ends
        // with the process.
        return START_NOT_STICKY;
    }

    public String getState() {
        return state;
    }

    /** Replaces any current stream with the one at url. */
    public void playUrl(String url) {
        // Releasing first keeps the one-player rule: a stream that is loading or playing is
        // dropped before the new one starts.
        releasePlayer();
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        // prepareAsync returns at once, and this callback later moves LOADING to PLAYING.
        player.setOnPreparedListener(mp -> {
            mp.start();
            setState("PlaybackStatus_PLAYING");
        });
        // Releasing before setState leaves player null, so the ERROR change shows no notification;
        // returning true marks the error as handled by this listener.
        player.setOnErrorListener((mp, what, extra) -> {
            Log.i("RADIOLOG", "Player error " + what + " " + extra);
            releasePlayer();
            setState("PlaybackStatus_ERROR");
            return true;
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
            // Runs only if setDataSource and prepareAsync did not throw; player is non-null here,
            // so the notification shows the loading state.
            setState("PlaybackStatus_LOADING");
        } catch (Exception e) {
            Log.i("RADIOLOG", "Cannot play " + url + ": " + e);
            releasePlayer();
            setState("PlaybackStatus_ERROR");
        }
    }

    public void pausePlayback() {
        // Pausing while loading, paused or stopped is a no-op, so player is known to be non-null
        // here.
        if ("PlaybackStatus_PLAYING".equals(state)) {
            player.pause();
            setState("PlaybackStatus_PAUSED");
        }
    }

    public void stopPlayback() {
        // MediaPlayer.stop is not valid while a player is still preparing, so a loading player is
        // only released.
        if (player != null && !"PlaybackStatus_LOADING".equals(state)) {
            player.stop();
        }
        releasePlayer();
        // player is already null, so setState shows nothing and the next call removes the
        // notification.
        setState("PlaybackStatus_STOPPED");
        notification.hideNotification();
    }

    /** True while the service holds a stream: loading, playing or paused. */
    public boolean isPlaying() {
        // Despite its name, this is true whenever a player is held, including while loading or
        // paused.
        return player != null;
    }

    /** Shows the notification again for the current state while a stream is held. */
    public void showNotification() {
        if (isPlaying()) {
            notification.showNotification(state);
        }
    }

    private void setState(String newState) {
        state = newState;
        showNotification();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        // A player still held when the service is destroyed is released here.
        releasePlayer();
        super.onDestroy();
    }
}
