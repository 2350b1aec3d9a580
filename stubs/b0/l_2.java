// Stand-in for a minified class of the media player library that StartRadio builds (a renderer
// that is not rebuilt here): only the members StartRadio calls.
package b0;

import android.content.Context;

public class l_2 implements f_2.a_2 {
    public l_2(Context context, String userAgent) {
    }
}
