/*
 * Static helpers that show plain or custom-layout toasts and report whether the device has a
 * connected active network. The int overload of showToast resolves a string resource and delegates
 * to the String overload. isNetworkConnected reads the application context from App, so it needs
 * no caller context.
 */
package ua.allenex.brsm.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import ua.allenex.brsm.App;
import ua.allenex.brsm.R;

public class AppUtils {

    public static void showToast(Context context, int string, boolean isLong) {
        showToast(context, context.getString(string), isLong);
    }

    public static void showToast(Context context, String string, boolean isLong) {
        Toast.makeText(context, string, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * The toast is centred on screen. isShort is a boxed Boolean and is unboxed when choosing the
     * duration, so a null value throws NullPointerException.
     */
    public static void showCustomToast(Context context, String message, Boolean isShort) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast_layout, null);

        Toast toast = new Toast(context);
        // tvToastMessage must exist in toast_layout, or findViewById returns null and setText
        // fails.
        TextView textView = layout.findViewById(R.id.tvToastMessage);
        textView.setText(message);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);

        toast.setDuration(isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        toast.show();
    }

    public static boolean OLD_isNetworkConnected(Context context) {
        boolean is = false;
        try {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            is = conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isConnected();
        } catch (Exception ex) {
        }
        // Any exception from the lookup is caught and ignored, so the result stays false.
        return is;
    }

    public static boolean isNetworkConnected() {
        Context context = App.getAppContext();
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both a missing service and no active network count as not connected.
        if (conMgr == null) return false;
        NetworkInfo info = conMgr.getActiveNetworkInfo();
        if (info == null) return false;
        return info.isConnected();
    }

}
