/*
 * Republishes the app's two screen layout ids as constants in the radio package.
 */
package radio;

import com.brasavan.radio.eighties.pro.R;

/** The app's layout ids, under the names StartRadio uses. */
public final class Layouts {
    public static final int screenAll = R.layout.screen_all;
    public static final int screenFavorites = R.layout.screen_favorites;
}
