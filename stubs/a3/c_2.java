// Stand-in for the store's in-app review service (minified names), which this machine has not got:
// asking for the review flow completes unsuccessfully unless a test makes it available.
package a3;

import android.app.Activity;

import z2.i_2;

/** The review manager. */
public class c_2 {
    /** Only a test's own call sets this; the store's review flow is unavailable otherwise. */
    public static boolean flowAvailable = false;

    /** Asks for the review flow: succeeds with its info only while the flow is available. */
    public i_2 a() {
        return flowAvailable ? new i_2(true, new b_2()) : new i_2(false, null);
    }

    /** Launches the review flow; it completes at once. */
    public i_2 b(Activity activity, b_2 info) {
        return new i_2(true, null);
    }
}
