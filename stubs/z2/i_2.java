// Stand-in for the store services' task (minified name) that the review stand-in in a3 returns.
package z2;

import android.os.Handler;
import android.os.Looper;

/** A task that is complete from the start: a listener is called with it on the main thread. */
public class i_2 {
    public interface d_2 {
        void a(i_2 task);
    }

    private final boolean successful;
    private final Object result;

    public i_2(boolean successful, Object result) {
        this.successful = successful;
        this.result = result;
    }

    /** Adds a completion listener. */
    public i_2 c(d_2 listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(this));
        return this;
    }

    /** Whether the task succeeded. */
    public boolean m() {
        return successful;
    }

    /** The task's result. */
    public Object i() {
        return result;
    }
}
