// Stand-in for a minified class of the media player library that StartRadio builds (a renderer
// that is not rebuilt here): only the members StartRadio calls.
package d0;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import w.a1_2;

/** The player: it keeps its listeners, its play-when-ready flag and whether it was released. */
public class b3_2 implements a1_2 {
    private final List<a1_2.d_2> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private boolean released;

    /** Adds a listener. */
    public void y(a1_2.d_2 listener) {
        listeners.add(listener);
    }

    /** Sets play-when-ready. */
    public void E(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    /** Releases the player; it keeps no listeners afterwards. */
    public void C() {
        released = true;
        listeners.clear();
    }

    public static class a_2 {
        public a_2(Context context) {
        }

        public a_2 c(l0.e0_2 analyticsListener) {
            return this;
        }

        public a_2 b(w1_2 loadControl) {
            return this;
        }

        public b3_2 a() {
            return new b3_2();
        }
    }
}
