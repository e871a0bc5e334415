package ua.allenex.brsm.utils;

import android.app.Activity;

import ua.allenex.brsm.screen.LoginActivity;

public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    /** Hides the soft keyboard: the code LoginActivity already holds. */
    public static void hideKeyboard(Activity activity) {
        LoginActivity.hideKeyboard(activity);
    }
}
