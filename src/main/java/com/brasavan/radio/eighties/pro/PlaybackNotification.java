/*
 * Builds the media-style notification for the radio service and puts that service in the
 * foreground with it, or takes it out again. showNotification reads a status string to choose
 * between a pause button and a play button, then adds a stop button and a tap action that opens
 * StartRadio. Each button is a PendingIntent that sends an action string back to
 * Radio80ProService. The title and text come from the static StartRadio.currentStation and
 * StartRadio.currentTrackTitle, so they show whatever those fields hold when the call is made.
 */
package com.brasavan.radio.eighties.pro;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class PlaybackNotification {
    private NotificationManagerCompat notificationManager;
    private String title;
    private String contentText;
    private Resources resources;
    private Radio80ProService service;
    private final String channelId = "RADIO80PRO_ID";
    private final String channelName = "RADIO80PRO";

    public PlaybackNotification(Radio80ProService service) {
        this.service = service;
        this.resources = service.getResources();
        this.title = resources.getString(R.string.app_name);
        this.contentText = "";

        this.notificationManager = NotificationManagerCompat.from(service);
    }

    /**
     * Passing true to stopForeground also removes the notification that startForeground posted.
     */
    public void hideNotification() {
        service.stopForeground(true);
    }

    public void showNotification(String status) {
        try {
            Bitmap icon = BitmapFactory.decodeResource(resources, R.drawable.radio_icon);
            // Index 0 refers to the play/pause action because it is added first; stop, added
            // second, is index 1.
            int playPauseButtonPosition = 0;
            int playPauseIcon = R.drawable.ic_pause;
            String playPauseLabel = "pause";
            int stopIcon = R.drawable.ic_stop;

            // Build the notification shown in the notification drawer.
            Intent intent = new Intent(service, Radio80ProService.class);
            intent.setAction("com.example.radio.player.ACTION_PAUSE");
            // Any status other than paused or idle keeps this pause intent under request code 1.
            PendingIntent pausePlayIntent = PendingIntent.getService(service, 1, intent, PendingIntent.FLAG_IMMUTABLE);

            // When paused or idle, the same intent is switched to the play action, labelled play
            // and wrapped again under request code 2.
            if (status.equals("PlaybackStatus_PAUSED") ||
                    status.equals("PlaybackStatus_IDLE")) {
                playPauseIcon = R.drawable.ic_play;
                playPauseLabel = "play";
                intent.setAction("com.example.radio.player.ACTION_PLAY");
                pausePlayIntent = PendingIntent.getService(service, 2, intent, PendingIntent.FLAG_IMMUTABLE);
            }

            Intent stopIntent = new Intent(service, Radio80ProService.class);
            stopIntent.setAction("com.example.radio.player.ACTION_STOP");
            // Request code 3 keeps the stop intent apart from the play and pause ones; the same
            // intent also serves as the MediaStyle cancel button.
            PendingIntent stopRadioService = PendingIntent.getService(service, 3, stopIntent, PendingIntent.FLAG_IMMUTABLE);

            Intent startRadio = new Intent(service, StartRadio.class);
            startRadio.setAction(Intent.ACTION_MAIN);
            startRadio.addCategory(Intent.CATEGORY_LAUNCHER);
            // Tapping the notification body launches StartRadio as if from the launcher.
            PendingIntent startRadioActivity = PendingIntent.getActivity(service, 0, startRadio, PendingIntent.FLAG_IMMUTABLE);

            // Notification channels exist only from Android O on; older versions post without one,
            // and the builder's channel id goes unused there.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager)
                        service.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel notificationChannel =
                        new NotificationChannel("RADIO80PRO_ID", "RADIO80PRO", NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // The station and track title are read here, so a new track title appears only once
            // showNotification is called again.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(service, "RADIO80PRO_ID")
                    .setAutoCancel(false).setContentIntent(startRadioActivity).setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setSmallIcon(android.R.drawable.stat_sys_headset)
                    .setContentTitle(StartRadio.currentStation)
                    .setContentText(StartRadio.currentTrackTitle).setContentIntent(startRadioActivity)
                    .addAction(playPauseIcon, playPauseLabel, pausePlayIntent)
                    .addAction(stopIcon, "stop", stopRadioService)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setWhen(System.currentTimeMillis())
                    .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                            .setShowActionsInCompactView(playPauseButtonPosition, 1)
                            .setShowCancelButton(true)
                            .setCancelButtonIntent(stopRadioService));
            // Using the same id 590 on every call replaces the visible notification instead of
            // adding a second one.
            service.startForeground(590, mBuilder.build());
        } catch (Exception e) {
            // A failure is only logged, so the service is neither put in the foreground nor given
            // an updated notification.
            Log.i("NOTIFICATION", "Error starting notification: " + e.getMessage());
        }
    }
}
