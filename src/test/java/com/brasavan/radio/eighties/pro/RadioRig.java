/*
 * Stands in for a fresh process and the system services that StartRadio needs under Robolectric.
 * bindService must run before launch: it clears StartRadio's static fields and the connection
 * singleton, makes every MediaPlayer source playable, and registers the real service's binder for
 * binding. The rest are view helpers: idle drains the paused main looper, and waitFor polls in
 * real time. Rows are read by binding every adapter position into fresh holders, and part maps a
 * row's logical fields onto its child views.
 */
package com.brasavan.radio.eighties.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import radio.ViewIds;

/**
 * Supplies what the Android system does for StartRadio under Robolectric: a fresh process state,
 * the binding of the real Radio80ProService and a media player that accepts any stream.
 */
final class RadioRig {
    private RadioRig() {
    }

    /** Resets the process-wide state and binds the real service, as a new process would find it. */
    static Radio80ProService bindService() throws Exception {
        // A timer left by an earlier test would otherwise keep firing into the new state.
        if (StartRadio.metaTimer != null) {
            StartRadio.metaTimer.cancel();
            StartRadio.metaTimer = null;
        }
        // -1 marks that no station is playing.
        StartRadio.playingStationId = -1;
        StartRadio.currentStation = "";
        StartRadio.currentStreamUrl = "";
        StartRadio.currentTrackTitle = "";
        StartRadio.wifiLock = null;
        StartRadio.wakeLock = null;
        // Clearing the singleton makes the next launch build a new connection to the service bound
        // below.
        Field instance = RadioServiceConnection.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Every data source reports a one-hour duration (3 600 000 ms) and zero preparation delay,
        // so prepareAsync completes as soon as the looper runs and any URL plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        Application app = RuntimeEnvironment.getApplication();
        // create() runs onCreate, so the notification object exists before any client can call in.
        Radio80ProService service = Robolectric.buildService(Radio80ProService.class).create().get();
        // Any bindService call for this component receives this instance's binder, so the activity
        // controls the service object the tests hold.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, Radio80ProService.class), service.onBind(null));
        return service;
    }

    /** Starts StartRadio as the launcher does and lets the main thread run. */
    static StartRadio launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), StartRadio.class);
        // setup() takes the activity through create, start, resume and becoming visible.
        StartRadio activity = Robolectric.buildActivity(StartRadio.class, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // In paused looper mode, posted work runs only when the looper is drained; this runs every
        // task that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds, for at most 15 s of real time. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 300 tries × 50 ms gives the 15 s limit. Idling before each check lets a condition that
        // is already met pass without any sleep.
        for (int i = 0; i < 300; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    static String text(StartRadio activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(StartRadio activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Each row of the list, bound as the list binds it: star, name, status and button. */
    static List<View> rows(StartRadio activity) {
        RecyclerView list = activity.findViewById(ViewIds.stationList);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Binding fresh holders covers every item, including ones that are not laid out on
            // screen; clicks on these views still reach the adapter's listeners.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    static String name(View row) {
        return part(row, 1).toString();
    }

    /** Part 0 is the star, 1 the name, 2 the live status and 3 the play button. */
    static CharSequence part(View row, int index) {
        ViewGroup group = (ViewGroup) row;
        if (index == 0 || index == 3) {
            // The row's direct children are the star, a LinearLayout holding name and status, and
            // the button. Part 3 therefore maps to child 2, and parts 1 and 2 map to inner
            // children 0 and 1; for example, part 2 reads the inner child at index 1.
            return ((TextView) group.getChildAt(index == 0 ? 0 : 2)).getText();
        }
        return ((TextView) ((LinearLayout) group.getChildAt(1)).getChildAt(index - 1)).getText();
    }

    /** Clicks the star (0) or the play button (2) of the station's row. */
    static void clickRow(StartRadio activity, String station, int child) {
        for (View row : rows(activity)) {
            if (name(row).equals(station)) {
                ((ViewGroup) row).getChildAt(child).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + station);
    }

    /** What the screen shows: the now-playing bar, the category chips and every station row. */
    static String screen(StartRadio activity) {
        StringBuilder out = new StringBuilder();
        out.append(activity.favoritesMode ? "== Favorites ==\n" : "== All stations ==\n");
        out.append("Now playing: [").append(text(activity, ViewIds.statusLabel)).append("] ")
                .append(text(activity, ViewIds.stationTitle)).append(" | ")
                .append(text(activity, ViewIds.trackInfo)).append(" | button ")
                .append(text(activity, ViewIds.playButton)).append('\n');
        out.append("Chips:");
        ViewGroup chips = activity.findViewById(ViewIds.categoryBar);
        for (int i = 0; i < chips.getChildCount(); i++) {
            TextView chip = (TextView) chips.getChildAt(i);
            // A chip counts as active when its text color equals this value; brackets mark it in
            // the output.
            boolean active = chip.getCurrentTextColor() == android.graphics.Color.rgb(21, 11, 46);
            out.append(active ? " [" + chip.getText() + "]" : " " + chip.getText());
        }
        out.append("\nSearch: \"").append(text(activity, ViewIds.searchField)).append("\"\n");
        // The empty-state text is printed only when that view is visible.
        if (activity.findViewById(ViewIds.emptyState).getVisibility() == View.VISIBLE) {
            out.append(text(activity, ViewIds.emptyState)).append('\n');
        }
        for (View row : rows(activity)) {
            out.append(part(row, 0)).append(' ').append(part(row, 1));
            // An empty status is left out instead of being printed as "()".
            if (part(row, 2).length() > 0) {
                out.append(" (").append(part(row, 2)).append(')');
            }
            out.append("  [").append(part(row, 3)).append("]\n");
        }
        return out.toString();
    }
}
