/*
 * Keeps one shared connection to Radio80ProService and passes playback commands to it once it is
 * bound. Binding is asynchronous, so the service reference stays null until onServiceConnected
 * runs. A play request made before then is stored as pendingUrl and replayed on connection. Each
 * other command does nothing while the service is unbound.
 */
package com.brasavan.radio.eighties.pro;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

public class RadioServiceConnection {
    /**
     * Static, and assigned only in onServiceConnected, so every caller of the singleton sees the
     * same service.
     */
    private static Radio80ProService radioService;
    private static String pendingUrl;
    private boolean bound;
    private Context context;

    private static RadioServiceConnection instance = null;

    /**
     * Only the context from the first call is kept; contexts passed on later calls are ignored.
     */
    public static RadioServiceConnection getInstance(Context context) {
        if (instance == null) {
            instance = new RadioServiceConnection(context);
        }

        return instance;
    }

    public void bind() {
        Log.i("RADIOLOG", "Bind");
        Intent intent = new Intent(context, Radio80ProService.class);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);

        // Right after a first bindService this is still false, because the connection callback has
        // not yet run.
        Log.i("RADIOLOG", "Service " + (radioService != null));
        if (radioService != null) {
            // The state is posted only when an earlier bind has already connected, so subscribers
            // get the current state when they bind again.
            EventBus.getDefault().post(radioService.getState());
        }
    }

    /**
     * Until onServiceConnected has run, play keeps the URL and the service plays it once
     * connected; pause, updateTrackInfo and stopIfPlaying find nothing playing.
     */
    public void play(String mediaUrl) {
        if (radioService == null) {
            pendingUrl = mediaUrl;
            return;
        }
        radioService.playUrl(mediaUrl);
    }

    public void pause() {
        if (radioService != null) {
            radioService.pausePlayback();
        }
    }


    /**
     * Has the service show its notification again, so that it carries StartRadio.currentTrackTitle.
     */
    public void updateTrackInfo() {
        if (radioService != null) {
            radioService.showNotification();
        }
    }

    public void unbind() {
        context.unbindService(connection);
    }

    public void stopIfPlaying() {
        // Clearing the queued URL keeps a later connection from starting playback that has since
        // been cancelled.
        pendingUrl = null;
        if (radioService != null && radioService.isPlaying()) {
            radioService.stopPlayback();
        }
    }

    private RadioServiceConnection(Context context) {
        this.context = context;
        this.bound = false;
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("RADIOLOG", "Service start");
            radioService = ((Radio80ProService.RadioBinder) service).getService();
            bound = true;
            // The queued URL is played once and then cleared, so a later reconnection does not
            // play it again.
            if (pendingUrl != null) {
                radioService.playUrl(pendingUrl);
                pendingUrl = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
        }
    };

}
