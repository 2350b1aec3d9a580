/*
 * Drives StartRadio against a local StationServer that serves the single title "Artist One - Song
 * One". The tests check three things: that the live title reaches the track-info view and the
 * foreground notification, that the star toggles a favorite saved to the favorites_radio80 file
 * and posted to the server, and that the favorites screen lists saved stations with their titles.
 * The server runs once for the whole class, while every test rebinds a fresh service.
 */
package com.brasavan.radio.eighties.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import radio.ViewIds;
import station.StationServer;

@RunWith(RobolectricTestRunner.class)
public class FavoritesAndTitlesTest {
    /**
     * Rows are matched by their full visible name, so this must equal the list entry exactly.
     */
    private static final String SOVIET = "Soviet Music: Synth-Pop, Eurodisco and more";
    private static StationServer server;
    private Radio80ProService service;

    @BeforeClass
    public static void startServer() {
        // One server for the whole class, started before any test, so every test sees the same
        // title.
        server = new StationServer(List.of("Artist One - Song One"));
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // bindService also resets StartRadio's static fields, so a station left playing by an
        // earlier test cannot leak into this one.
        service = RadioRig.bindService();
    }

    private static StartRadio launchSearching(String text) {
        StartRadio activity = RadioRig.launch();
        ((TextView) activity.findViewById(ViewIds.searchField)).setText(text);
        // Idling lets the main thread apply the search filter before any rows are read.
        RadioRig.idle();
        return activity;
    }

    /**
     * Reads only the first line, and an empty file gives "". A missing file throws instead.
     */
    private static String favoritesFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.openFileInput("favorites_radio80")))) {
            String line = reader.readLine();
            return line == null ? "" : line;
        }
    }

    @Test
    public void playingStationShowsLiveTitleInTrackInfoAndNotification() throws Exception {
        StartRadio activity = launchSearching("kulthits");
        // Child 2 of a row is its play button.
        RadioRig.clickRow(activity, "80er Kulthits", 2);
        // The title appears only after a later update, so the test polls for up to 15 s instead of
        // asserting right away.
        assertTrue(RadioRig.waitFor(() ->
                RadioRig.text(activity, ViewIds.trackInfo).equals("Artist One - Song One")));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Artist One - Song One", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void relaunchedScreenReceivesTheLiveTitleOfThePlayingStation() throws Exception {
        StartRadio first = launchSearching("kulthits");
        RadioRig.clickRow(first, "80er Kulthits", 2);
        first.finish();
        StartRadio again = RadioRig.launch();
        // Until the title arrives, the new screen shows the station name in the track-info view,
        // taken from the state kept from the first screen.
        assertEquals("80er Kulthits", RadioRig.text(again, ViewIds.trackInfo));
        assertTrue(RadioRig.waitFor(() ->
                RadioRig.text(again, ViewIds.trackInfo).equals("Artist One - Song One")));
    }

    @Test
    public void starAddsAndRemovesFavoriteSavedAndPosted() throws Exception {
        StartRadio activity = launchSearching("soviet");
        RadioRig.clickRow(activity, SOVIET, 0);
        // The file holds station ids separated by commas; here it holds just this station's id.
        assertEquals("156", favoritesFile());
        // count is the number of favorites after the change: 1 after adding, 0 after removing.
        assertTrue(RadioRig.waitFor(() -> server.posts().contains("favorite radio_id=156 add=1 remove=0 count=1")));

        StartRadio again = launchSearching("soviet");
        assertTrue(again.isFavorite(SOVIET));
        // Part 0 of a row is the star, shown filled for a favorite.
        assertEquals("★", RadioRig.part(RadioRig.rows(again).get(0), 0).toString());
        RadioRig.clickRow(again, SOVIET, 0);
        assertEquals("", favoritesFile());
        assertTrue(RadioRig.waitFor(() -> server.posts().contains("favorite radio_id=156 add=0 remove=1 count=0")));
    }

    @Test
    public void favoritesScreenListsFavoritesWithLiveTitlesAndPlays() throws Exception {
        // Writing two ids before launch puts two favorites on screen without tapping any star.
        try (OutputStream out = RuntimeEnvironment.getApplication()
                .openFileOutput("favorites_radio80", Context.MODE_PRIVATE)) {
            out.write("156,1".getBytes());
        }
        StartRadio activity = RadioRig.launch();
        RadioRig.click(activity, ViewIds.menuFavorites);
        // The first row's status starts as the checking placeholder, and waiting until it changes
        // means the lookup has finished.
        assertTrue(RadioRig.waitFor(() -> !RadioRig.part(RadioRig.rows(activity).get(0), 2).equals("Checking…")));
        List<String> rows = new ArrayList<>();
        for (View row : RadioRig.rows(activity)) {
            rows.add(RadioRig.name(row) + " / " + RadioRig.part(row, 2));
        }
        // Rows come out in list order, not file order. Only the served station gets the live
        // title; the other shows the no-info text.
        assertEquals(List.of("80er Kulthits / Artist One - Song One", SOVIET + " / No track info"), rows);

        RadioRig.clickRow(activity, "80er Kulthits", 2);
        // The state is checked right after the click has been idled, without any wait.
        assertEquals("PlaybackStatus_PLAYING", service.getState());
        assertEquals("80er Kulthits", RadioRig.text(activity, ViewIds.stationTitle));
    }
}
