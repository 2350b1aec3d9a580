/*
 * Collects the ids of the views on the station screen as constants in the radio package, so
 * StartRadio and the tests look up views under the same names. Only the ids are held here; which
 * layout contains each view is set by the layout files.
 */
package radio;

import com.brasavan.radio.eighties.pro.R;

/** The ids of the views that StartRadio looks up. */
public final class ViewIds {
    public static final int screenRoot = R.id.screenRoot;
    public static final int menuAll = R.id.menuAll;
    public static final int menuFavorites = R.id.menuFavorites;
    public static final int categoryBar = R.id.categoryBar;
    public static final int searchField = R.id.searchField;
    public static final int clearFilter = R.id.clearFilter;
    public static final int emptyState = R.id.emptyState;
    public static final int stationList = R.id.stationList;
    public static final int playerBar = R.id.playerBar;
    public static final int statusLabel = R.id.statusLabel;
    public static final int stationTitle = R.id.stationTitle;
    public static final int trackInfo = R.id.trackInfo;
    /**
     * This is the main play/stop button. The tests click it and read its text, which is the play
     * symbol when stopped.
     */
    public static final int playButton = R.id.playButton;
}
