package ua.allenex.brsm.adapters;

import android.content.res.Resources;
import android.widget.SpinnerAdapter;

/**
 * Extended {@link SpinnerAdapter} that is aware of theming.
 */
public interface ThemedSpinnerAdapter extends SpinnerAdapter {

    /**
     * Sets the {@link Resources.Theme} against which drop-down views are inflated.
     *
     * @param theme the theme against which to inflate drop-down views
     */
    void setDropDownViewTheme(Resources.Theme theme);

    /**
     * Returns the {@link Resources.Theme} against which drop-down views are inflated.
     *
     * @return the {@link Resources.Theme} against which drop-down views are inflated
     */
    Resources.Theme getDropDownViewTheme();

}
