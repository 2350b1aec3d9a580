/*
 * Exercises the rate prompt shown when back is pressed. Each case clears the StartRadio
 * preferences, sets how many earlier starts there were, launches, moves sessionStart back to fake
 * the session length, and then presses back. Short sessions or early starts just move the task to
 * the back. On the third start after five minutes, a dialog appears and its three buttons set
 * "rated" and end the activity in their own ways.
 */
package com.brasavan.radio.eighties.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {
    /**
     * These are the same preferences StartRadio reads and writes, holding the keys starts, rated
     * and last_rate_prompt_start.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("StartRadio", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        RadioRig.bindService();
        // The notification permission is granted up front, so every launch runs with it already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Launches after the given number of earlier starts and presses back once the session ran. */
    private StartRadio backAfter(int earlierStarts, int minutes) {
        // commit writes synchronously, so the launch that follows sees the new start count.
        prefs.edit().clear().putInt("starts", earlierStarts).commit();
        StartRadio activity = RadioRig.launch();
        // Moving the start time back by whole minutes makes the session look that long; for
        // example, 5 minutes is 300 000 ms.
        activity.sessionStart -= minutes * 60_000L;
        activity.onBackPressed();
        RadioRig.idle();
        return activity;
    }

    @Test
    public void backMovesTaskToBackBeforeThirdStartOrFiveMinutes() {
        // One earlier start makes this the second start, which is too early even after 10 minutes;
        // two earlier starts with 4 minutes is too short.
        StartRadio second = backAfter(1, 10);
        assertTrue(shadowOf(second).isTaskMovedToBack());
        StartRadio shortSession = backAfter(2, 4);
        assertTrue(shadowOf(shortSession).isTaskMovedToBack());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private StartRadio choose(int button) {
        // Two earlier starts and exactly 5 minutes is expected to show the prompt, so five minutes
        // itself counts.
        StartRadio activity = backAfter(2, 5);
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // 3 is the number of this start, recorded when the prompt is shown.
        assertEquals(3, prefs.getInt("last_rate_prompt_start", 0));
        dialog.getButton(button).performClick();
        RadioRig.idle();
        return activity;
    }

    @Test
    public void ratePromptButtonsAfterThirdStartAndFiveMinutes() {
        StartRadio rateNow = choose(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, prefs.getInt("rated", 0));
        // Without the review-flow shadow, Rate now falls back to opening the store listing.
        Intent store = shadowOf(rateNow).getNextStartedActivity();
        assertEquals("market://details?id=com.brasavan.radio.eighties.pro", store.getDataString());
        assertTrue(rateNow.isFinishing());

        StartRadio no = choose(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, prefs.getInt("rated", 0));
        assertTrue(no.isFinishing());

        StartRadio later = choose(AlertDialog.BUTTON_NEUTRAL);
        // Later leaves rated at 0 and opens nothing, so the prompt can come again.
        assertEquals(0, prefs.getInt("rated", 0));
        assertTrue(later.isFinishing());
        assertNull(shadowOf(later).getNextStartedActivity());
    }

    /** Hands StartRadio the review library's own fake manager, whose review flow is available. */
    @Implements(ReviewManagerFactory.class)
    public static class AvailableReviewFlow {
        /**
         * Replaces ReviewManagerFactory.create, so StartRadio receives the library's fake manager.
         */
        @Implementation
        public static ReviewManager create(Context context) {
            return new FakeReviewManager(context);
        }
    }

    /**
     * The review package must be instrumented for Robolectric to apply the shadow to its class.
     */
    @Test
    @Config(shadows = AvailableReviewFlow.class, instrumentedPackages = "com.google.android.play.core.review")
    public void rateNowWithReviewFlowAvailableCompletesInApp() {
        StartRadio activity = choose(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, prefs.getInt("rated", 0));
        // With the in-app flow available, Rate now starts no store activity but still ends the
        // activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
