/*
 * Runs under Robolectric as a test method so that the app can be driven from the command line. It
 * binds the real service, launches StartRadio and prints the screen through RadioRig.screen. It
 * then reads the steps property, and for each step it performs the action, idles the main looper,
 * echoes the step and prints the screen again.
 */
package com.brasavan.radio.eighties.pro;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import radio.ViewIds;

/**
 * The start command (see README): launches StartRadio as the launcher would and prints what the
 * screen shows. -Dsteps="a;b;..." then does each step and prints the screen again: chip=N (the
 * N-th category chip, from 0), search=TEXT, clear, play=STATION, stop, main (the main button),
 * star=STATION, favorites, all, copy (tap the track info), wait=SECONDS, back.
 * Not a test: the plain test run leaves it out by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchRadio {
    @Test
    public void launch() throws Exception {
        RadioRig.bindService();
        StartRadio activity = RadioRig.launch();
        System.out.println(RadioRig.screen(activity));
        // An unset property gives one empty step, which the blank check skips.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.isBlank()) {
                continue;
            }
            // The limit of 2 keeps any further '=' in the value, as in a search text, and a step
            // without '=' gets an empty value.
            String[] parts = step.trim().split("=", 2);
            String value = parts.length > 1 ? parts[1] : "";
            switch (parts[0]) {
                case "chip":
                    ((android.view.ViewGroup) activity.findViewById(ViewIds.categoryBar))
                            .getChildAt(Integer.parseInt(value)).performClick();
                    break;
                case "search":
                    ((TextView) activity.findViewById(ViewIds.searchField)).setText(value);
                    break;
                case "clear":
                    RadioRig.click(activity, ViewIds.clearFilter);
                    break;
                case "play":
                case "stop":
                    // Play and stop do the same thing: they click the row's button, which toggles.
                    // With no name given, the step targets the station StartRadio records as
                    // current.
                    RadioRig.clickRow(activity, value.isEmpty() ? StartRadio.currentStation : value, 2);
                    break;
                case "main":
                    RadioRig.click(activity, ViewIds.playButton);
                    break;
                case "star":
                    RadioRig.clickRow(activity, value, 0);
                    break;
                case "favorites":
                    RadioRig.click(activity, ViewIds.menuFavorites);
                    break;
                case "all":
                    RadioRig.click(activity, ViewIds.menuAll);
                    break;
                case "copy":
                    RadioRig.click(activity, ViewIds.trackInfo);
                    // Tapping the track info is expected to fill the clipboard. If it did not,
                    // getPrimaryClip would return null and this line would throw.
                    android.content.ClipboardManager clipboard = activity.getSystemService(
                            android.content.ClipboardManager.class);
                    System.out.println("Clipboard: " + clipboard.getPrimaryClip().getItemAt(0).getText());
                    break;
                case "wait":
                    // The value is in seconds and may be fractional. For example, 1.5 becomes 1
                    // 500 000 000 ns, spent idling every 50 ms so that timed and background work
                    // can land.
                    long end = System.nanoTime() + (long) (Double.parseDouble(value) * 1e9);
                    while (System.nanoTime() < end) {
                        RadioRig.idle();
                        Thread.sleep(50);
                    }
                    break;
                case "back":
                    activity.onBackPressed();
                    break;
                default:
                    // An unknown step name stops the run instead of being skipped.
                    throw new IllegalArgumentException("unknown step " + step);
            }
            // Idling before printing makes sure the screen reflects the work the step posted.
            RadioRig.idle();
            System.out.println("> " + step.trim());
            System.out.println(RadioRig.screen(activity));
        }
    }
}
