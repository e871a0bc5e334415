/*
 * Shows a web page in an embedded WebView, loaded by GET or by POST from the launching intent's
 * "URL", "REQUEST" and "POST_BODY" extras. Links with http or https schemes stay inside the
 * WebView, and any other scheme is handed to the system as a view intent. A progress dialog with a
 * frame animation appears while the page loads. It is dismissed when progress reaches 100, when
 * the page finishes, or when the activity is destroyed. Page scripts can close the screen through
 * a bridge object registered under the name "Android".
 */
package ua.allenex.brsm.activities.PWallet;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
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

import ua.allenex.brsm.R;
import ua.allenex.brsm.utils.AppUtils;

/**
 * <h1>Екран з веб-вьювю для Pwallet</h1>
 * підключаємо веб-вєб До Pwallet
 */

public class PWalletWebViewActivity extends AppCompatActivity {

    private String url;
    private String typeRequest;
    private String postData;
    /**
     * Body bytes handed to postUrl; filled only on the POST path.
     */
    private byte[] _postData;
    private WebView web_view;
    private String postBody;

    LinearLayout ll_back;
    /**
     * Loading dialog shared by showLoading and hideLoading; replaced by a new instance each time
     * loading starts while none is showing.
     */
    private Dialog dialog;
    private String urlPost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pw_web_view);

        Intent intent = getIntent();
        url = intent.getStringExtra("URL");
        typeRequest = intent.getStringExtra("REQUEST");
        postBody = intent.getStringExtra("POST_BODY");

        if (url == null) finish();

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
        // JavaScript and DOM storage are needed for the page's own scripts and for its calls into
        // the "Android" bridge registered below.
        web_view.getSettings().setJavaScriptEnabled(true);  // включаем поддержку JavaScript
        web_view.getSettings().setDomStorageEnabled(true);
        web_view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // отключаем кэширование

        // Exposes JavaScriptInterface to page scripts as window.Android, so the page can call
        // Android.onClosePage() to end this activity.
        web_view.addJavascriptInterface(new JavaScriptInterface(this),"Android");
        // Only the exact value "POST" takes this branch; a null or any other REQUEST value falls
        // through to a plain GET load.
        if (typeRequest != null && typeRequest.equals("POST")){
            if (postBody != null){
                // getBytes() with no argument encodes with the platform default charset.
                _postData = postBody.getBytes();
            }else {
                // A missing body still sends a POST, with an empty byte array as its body.
                _postData = "".getBytes();
            }
            web_view.postUrl(url, _postData);
        }

        else  web_view.loadUrl(url);

        web_view.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // http and https links reload in this same WebView; returning true tells the
                // WebView the navigation is handled here.
                if (URLUtil.isNetworkUrl(url)) {
                    view.loadUrl(url);
                    return true;
                }

                // Other schemes go to whichever app handles ACTION_VIEW for them. If none can, or
                // starting it throws, a toast is shown and the WebView still does not navigate.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    AppUtils.showCustomToast(PWalletWebViewActivity.this,"Не вдалося відкрити посилання",true);
                }

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
            }
        });


        web_view.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress){
                // Progress events below 100 arrive many times per load, but showLoading builds a
                // dialog only when none is showing, so dialogs do not stack.
                if (newProgress < 100) {
                    showLoading();
                } else if (newProgress == 100) {
                    hideLoading();
                }
            }


        });

    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's own history and leaves the screen only when there
        // is no earlier page.
        if (web_view != null && web_view.canGoBack()){
            web_view.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void showLoading() {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new Dialog(this, android.R.style.Theme_Dialog);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.progress, null);

            ImageView image = dialogLayout.findViewById(R.id.progresDialAnim);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setBackgroundResource(R.drawable.catanimation);

            dialog.setContentView(dialogLayout);

            // The back key may cancel the dialog, but touching outside it does not.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.color_drawable_1));

            dialog.show();

            // The cast works only if the catanimation resource is an animation-list drawable; the
            // animation is started after show, once the dialog window is displayed.
            AnimationDrawable animation = (AnimationDrawable) image.getBackground();
            animation.start();
        }
    }

    /**
     * Returns true when a package with the given name is installed, by asking PackageManager for
     * its info and treating NameNotFoundException as absent; the argument is used as a package
     * name.
     */
    private boolean appInstalledOrNot(String url) {
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(url, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void hideLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public class JavaScriptInterface {

        Context mContext;

        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c){
            mContext = c;
        }

        @JavascriptInterface
        public void onClosePage(){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a still-visible loading dialog so it does not outlive the activity.
        hideLoading();
    }


}
