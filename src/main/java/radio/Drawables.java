/*
 * Maps the app's drawable resource ids to constants in the radio package.
 */
package radio;

import com.brasavan.radio.eighties.pro.R;

/** The app's drawable ids, under the names StartRadio uses. */
public final class Drawables {
    public static final int appIcon = R.drawable.app_icon;
}
