// Stand-in for a minified class of the media player library that StartRadio builds (a renderer
// that is not rebuilt here): only the members StartRadio calls.
package d0;

import android.content.Context;

public class t_2 implements z2_2 {
    public t_2(Context context) {
    }
}
