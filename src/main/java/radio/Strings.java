/*
 * Republishes the app's string resource ids as static int constants in the radio package, so code
 * there can name them without importing R. Each field holds only a resource id, and the text is
 * looked up through a Context when it is shown.
 */
package radio;

import com.brasavan.radio.eighties.pro.R;

/** The app's string ids, under the names StartRadio uses. */
public final class Strings {
    public static final int play = R.string.play;
    public static final int stop = R.string.stop;
    public static final int loading = R.string.loading;
    public static final int statusPlaying = R.string.statusPlaying;
    public static final int statusStopped = R.string.statusStopped;
    public static final int statusChecking = R.string.statusChecking;
    public static final int statusNoInfo = R.string.statusNoInfo;
    public static final int noStation = R.string.noStation;
    public static final int trackInfoPlaceholder = R.string.trackInfoPlaceholder;
    public static final int categoryAll = R.string.categoryAll;
    public static final int categoryPop = R.string.categoryPop;
    public static final int categoryRockPunk = R.string.categoryRockPunk;
    public static final int categoryNewWave = R.string.categoryNewWave;
    public static final int categoryDance = R.string.categoryDance;
    /**
     * These five ids cover the rate prompt: a title, a message and one label for each of its three
     * buttons.
     */
    public static final int rateTitle = R.string.rateTitle;
    public static final int rateMessage = R.string.rateMessage;
    public static final int rateNow = R.string.rateNow;
    public static final int rateNo = R.string.rateNo;
    public static final int rateLater = R.string.rateLater;
}
