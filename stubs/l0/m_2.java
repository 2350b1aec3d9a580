// Stand-in for a minified class of the media player library that StartRadio builds (a renderer
// that is not rebuilt here): only the members StartRadio calls.
package l0;

import android.content.Context;

public class m_2 implements e0_2 {
    public m_2(Context context) {
    }
}
