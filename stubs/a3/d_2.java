// Stand-in for the store's in-app review service (minified names), which this machine has not got:
// asking for the review flow completes unsuccessfully unless a test makes it available.
package a3;

import android.content.Context;

/** The review manager factory. */
public final class d_2 {
    public static c_2 a(Context context) {
        return new c_2();
    }
}
