/*
 * Shows a web page from the URL intent extra. It is fetched by POST with the POST_BODY extra when
 * REQUEST is "POST", and by GET otherwise. A WebViewClient keeps http and https links inside the
 * view and hands other schemes to the system. On pages whose scheme, host and port match the start
 * URL, it writes the access token and a device type into localStorage. A WebChromeClient shows a
 * progress dialog until loading reaches 100, and page script can close the screen through the
 * object named Android.
 */
package ua.allenex.brsm.activities.Insurance;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import ua.allenex.brsm.App;
import ua.allenex.brsm.R;
import ua.allenex.brsm.utils.AppUtils;

public class InsuranceWebViewActivity extends AppCompatActivity {

    private String url, postData, urlPost, typeRequest, postBody;
    private byte[] _postData;

    LinearLayout ll_back;
    private WebView web_view;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ins_web_view);

        Intent intent = getIntent();
        url = intent.getStringExtra("URL");
        typeRequest = intent.getStringExtra("REQUEST");
        postBody = intent.getStringExtra("POST_BODY");

        // Without a URL there is nothing to load, so the screen is closed.
        if (url == null)
            finish();

        ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        web_view = findViewById(R.id.web_view);
        web_view.setVerticalScrollBarEnabled(true);
        web_view.requestFocus();
        web_view.getSettings().setDefaultTextEncodingName("utf-8");
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.getSettings().setDomStorageEnabled(true);
        web_view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        web_view.addJavascriptInterface(new JavaScriptInterface(this), "Android");

        // The match on POST is case-sensitive. A missing body is sent as an empty byte array, so a
        // POST is still made.
        if (typeRequest != null && typeRequest.equals("POST")) {
            if(postBody != null)
                _postData = postBody.getBytes();
            else
                _postData = "".getBytes();

            web_view.postUrl(url, _postData);
        } else
            web_view.loadUrl(url);


        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Network links load again in this view. Any other scheme is handed to an
                // ACTION_VIEW intent, with a toast if starting it throws. Returning true keeps the
                // WebView from handling the link itself.
                if (URLUtil.isNetworkUrl(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        AppUtils.showCustomToast(InsuranceWebViewActivity.this, "Не вдалося відкрити посилання", true);
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // The token is written both when a page starts and when it finishes, and only for
                // pages on the start URL's scheme, host and port.
                if (isStartOrigin(url))
                    web_view.loadUrl("javascript:localStorage.setItem('Token','" + App.getAccessToken() + "');localStorage.setItem('DeviceType',0);");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Dismisses the dialog even if progress never reported 100.
                hideLoading();

                if (isStartOrigin(url))
                    web_view.loadUrl("javascript:localStorage.setItem('Token','" + App.getAccessToken() + "');localStorage.setItem('DeviceType',0);");
            }
        });

        web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Any value below 100 asks for the dialog, and exactly 100 dismisses it.
                if (progress < 100) {
                    showLoading();
                }
                //Make the loading dialog disappear after URL is loaded
                if (progress == 100) {
                    hideLoading();
                }
            }
        });


    }

    @Override
    public void onBackPressed() {
        // Steps back through the page history first and leaves the screen only when there is none.
        if (web_view != null && web_view.canGoBack())
            web_view.goBack();
        else
            super.onBackPressed();
    }

    private void showLoading() {
        // A new dialog is built only when none is showing, so the repeated progress callbacks
        // below 100 do not stack dialogs.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new Dialog(this, android.R.style.Theme_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = getLayoutInflater().inflate(R.layout.progress, null);

            ImageView imageView = view.findViewById(R.id.progresDialAnim);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setBackgroundResource(R.drawable.catanimation);

            dialog.setContentView(view);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.color_drawable_1));
            dialog.show();
            AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getBackground();
            frameAnimation.start();
        }
    }

    /**
     * Compares scheme and host ignoring case, and ports exactly. Uri reports an omitted port as
     * -1, so a URL with an explicit default port such as 443 does not match one without it. A
     * start URL without a host or scheme never matches.
     */
    private boolean isStartOrigin(String pageUrl) {
        if (url == null || pageUrl == null)
            return false;
        Uri start = Uri.parse(url);
        Uri page = Uri.parse(pageUrl);
        return start.getHost() != null
                && start.getHost().equalsIgnoreCase(page.getHost())
                && start.getScheme() != null
                && start.getScheme().equalsIgnoreCase(page.getScheme())
                && start.getPort() == page.getPort();
    }

    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    private void hideLoading() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing so it does not outlive the activity window.
        hideLoading();
    }

    public class JavaScriptInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void onClosePage() {

            finish();
        }
    }

}
