// Stand-in for a minified class of the media player library that StartRadio builds (a renderer
// that is not rebuilt here): only the members StartRadio calls.
package m0;

import android.content.Context;

public class g_2 implements d_2 {
    public static class b_2 {
        public b_2(Context context) {
        }

        public g_2 a() {
            return new g_2();
        }
    }
}
