/*
 * Checks the path from a tap in StartRadio to the real service's MediaPlayer: which stream it
 * plays, the service state, the player bar, the row's button, the foreground notification and the
 * wake and Wi-Fi locks. The notification's actions are also replayed into onStartCommand. Every
 * test filters the list to "kulthits" first, so assertPlaying can read the playing station's
 * marker from row 0. The private player field is read by reflection, and null means no stream is
 * held.
 */
package com.brasavan.radio.eighties.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.media.MediaPlayer;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import radio.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Both rows in the filtered list are expected to play this same URL, which is why one constant
     * serves every assertion.
     */
    private static final String KULTHITS = "http://mp3channels.webradio.antenne.de/80er-kulthits";
    private Radio80ProService service;
    private StartRadio activity;

    @Before
    public void setUp() throws Exception {
        service = RadioRig.bindService();
        activity = RadioRig.launch();
        ((TextView) activity.findViewById(ViewIds.searchField)).setText("kulthits");
        // The filter must be applied before rows are read, so the 80er Kulthits row is first in
        // the list.
        RadioRig.idle();
    }

    private MediaPlayer player() throws Exception {
        // The service does not expose its player, so the test reads the private field.
        Field field = Radio80ProService.class.getDeclaredField("player");
        field.setAccessible(true);
        return (MediaPlayer) field.get(service);
    }

    private void assertPlaying(String station) throws Exception {
        assertEquals(DataSource.toDataSource(KULTHITS), shadowOf(player()).getDataSource());
        assertEquals("PlaybackStatus_PLAYING", service.getState());
        assertEquals("Playing", RadioRig.text(activity, ViewIds.statusLabel));
        assertEquals(station, RadioRig.text(activity, ViewIds.stationTitle));
        // Part 3 is the row's button, which shows the stop square while its station plays.
        assertEquals("■", RadioRig.part(RadioRig.rows(activity).get(0), 3).toString());
        // The notification must be the service's foreground one with the id the app uses, and
        // still attached.
        assertEquals(590, shadowOf(service).getLastForegroundNotificationId());
        assertFalse(shadowOf(service).isForegroundStopped());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(station, notification.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void rowButtonAndMainButtonPlayTheStationInTheService() throws Exception {
        RadioRig.clickRow(activity, "80er Kulthits", 2);
        assertPlaying("80er Kulthits");

        // The main button toggles: the first click stops and releases the player, and the second
        // plays the same station again.
        RadioRig.click(activity, ViewIds.playButton);
        assertNull(player());
        RadioRig.click(activity, ViewIds.playButton);
        assertPlaying("80er Kulthits");
    }

    @Test
    public void playTappedBeforeTheServiceConnectsPlaysOnceConnected() throws Exception {
        // Clearing the static connection makes the screen treat the service as unconnected. bind()
        // then asks for it again, and under Robolectric the connection is delivered when the
        // looper idles, so the click below runs before it arrives.
        Field connected = RadioServiceConnection.class.getDeclaredField("radioService");
        connected.setAccessible(true);
        connected.set(null, null);
        activity.playbackController.bind();
        RadioRig.clickRow(activity, "80er Kulthits", 2);
        assertPlaying("80er Kulthits");
    }

    @Test
    public void stopReleasesPlayerNotificationAndLocks() throws Exception {
        // A different station plays first, so the switch to 80er Kulthits goes through playUrl's
        // release of the previous player.
        RadioRig.clickRow(activity, "Antenne Bayern - 80er Kulthits", 2);
        RadioRig.clickRow(activity, "80er Kulthits", 2);
        MediaPlayer player = player();
        assertTrue(StartRadio.wakeLock.isHeld());

        // Clicking the playing row's button a second time stops playback.
        RadioRig.clickRow(activity, "80er Kulthits", 2);
        // END is the shadow's state after release(), proving that the old player object was
        // released and not just dropped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(player());
        assertEquals("PlaybackStatus_STOPPED", service.getState());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertFalse(shadowOf(service).isLastForegroundNotificationAttached());
        assertFalse(StartRadio.wakeLock.isHeld());
        assertFalse(StartRadio.wifiLock.isHeld());
        assertEquals("Stopped", RadioRig.text(activity, ViewIds.statusLabel));
        assertEquals("No station playing", RadioRig.text(activity, ViewIds.stationTitle));
        assertEquals("▶", RadioRig.text(activity, ViewIds.playButton));
    }

    /**
     * Simulates a tap on a notification action: the PendingIntent's saved intent goes straight to
     * onStartCommand. Index 0 is pause/play and index 1 is stop.
     */
    private void deliver(int action) throws Exception {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        service.onStartCommand(shadowOf(notification.actions[action].actionIntent).getSavedIntent(), 0, 1);
        RadioRig.idle();
    }

    private int firstActionIcon() {
        // The first action's icon shows which of pause or play the notification currently offers.
        return shadowOf(service).getLastForegroundNotification().actions[0].getIcon().getResId();
    }

    @Test
    public void notificationButtonsPausePlayAndStop() throws Exception {
        RadioRig.clickRow(activity, "80er Kulthits", 2);
        assertEquals(R.drawable.ic_pause, firstActionIcon());
        deliver(0);
        assertEquals("PlaybackStatus_PAUSED", service.getState());
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.ic_play, firstActionIcon());
        deliver(0);
        assertEquals("PlaybackStatus_PLAYING", service.getState());
        assertTrue(player().isPlaying());
        assertEquals(R.drawable.ic_pause, firstActionIcon());
        deliver(1);
        assertEquals("PlaybackStatus_STOPPED", service.getState());
        assertNull(player());
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
