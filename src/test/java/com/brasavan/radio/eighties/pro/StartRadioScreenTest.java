/*
 * Robolectric tests of the StartRadio station list screen, each run on a fresh activity that setUp
 * launches through RadioRig after binding its service. Tests find views by their ViewIds
 * constants. They compare what is listed through shown(), which gathers each displayed row's name
 * in on-screen order so whole lists can be asserted at once. search() sets the search field's text
 * and calls RadioRig.idle before the test reads any view.
 */
package com.brasavan.radio.eighties.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import radio.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class StartRadioScreenTest {
    private StartRadio activity;

    @Before
    public void setUp() throws Exception {
        RadioRig.bindService();
        activity = RadioRig.launch();
    }

    private List<String> shown() {
        List<String> names = new ArrayList<>();
        for (View row : RadioRig.rows(activity)) {
            names.add(RadioRig.name(row));
        }
        return names;
    }

    private void search(String text) {
        ((TextView) activity.findViewById(ViewIds.searchField)).setText(text);
        RadioRig.idle();
    }

    @Test
    public void launchShowsEveryStationInNaturalOrderStopped() {
        // The expected order is the natural String order of the stationUrls keys, which compares
        // character codes. For example, "181 FM 80's Hairband" comes before "80er Kulthits"
        // because '1' sorts below '8'.
        List<String> expected = new ArrayList<>(activity.stationUrls.keySet());
        java.util.Collections.sort(expected);
        assertEquals(expected, shown());
        assertEquals("Stopped", RadioRig.text(activity, ViewIds.statusLabel));
        assertEquals("No station playing", RadioRig.text(activity, ViewIds.stationTitle));
        ViewGroup chips = activity.findViewById(ViewIds.categoryBar);
        assertEquals(5, chips.getChildCount());
        // Chip index 2 is pinned to Rock & Punk here because categoryChipNarrowsTheList clicks
        // that index.
        assertEquals("Rock & Punk", ((TextView) chips.getChildAt(2)).getText().toString());
        assertEquals("☆", RadioRig.part(RadioRig.rows(activity).get(0), 0).toString());
    }

    @Test
    public void categoryChipNarrowsTheList() {
        ((ViewGroup) activity.findViewById(ViewIds.categoryBar)).getChildAt(2).performClick();
        RadioRig.idle();
        assertTrue(shown().contains("Hard Rock Heaven"));
        assertTrue(shown().contains("181 FM 80's Hairband"));
        assertFalse(shown().contains("Joy Radio"));
    }

    @Test
    public void searchNarrowsShowsEmptyStateAndClearRestores() {
        int all = shown().size();
        search("KULT");
        // The query is upper case while both names hold "Kult", so this passes only if matching
        // ignores case. The two hits must also come in exactly this order.
        assertEquals(List.of("80er Kulthits", "Antenne Bayern - 80er Kulthits"), shown());
        search("no such station");
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.emptyState).getVisibility());
        assertEquals(View.GONE, activity.findViewById(ViewIds.stationList).getVisibility());
        RadioRig.click(activity, ViewIds.clearFilter);
        // The value of all was taken before any search, so clearing must bring back the full list,
        // not the last filtered one.
        assertEquals(all, shown().size());
        assertEquals("", RadioRig.text(activity, ViewIds.searchField));
        assertEquals(View.GONE, activity.findViewById(ViewIds.emptyState).getVisibility());
    }

    @Test
    public void tappingTrackInfoCopiesIt() {
        RadioRig.click(activity, ViewIds.trackInfo);
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // If the click copied nothing, getPrimaryClip gives null and the test fails with a
        // NullPointerException rather than an assertion.
        assertEquals(RadioRig.text(activity, ViewIds.trackInfo),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
