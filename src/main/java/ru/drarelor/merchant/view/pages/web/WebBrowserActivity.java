/*
 * Shows a web page in an in-app WebView with JavaScript enabled. The address and top-bar title
 * come from intent extras. A preloader replaces the WebView while each page loads, and the Back
 * key walks the WebView history before closing the screen.
 */
package ru.drarelor.merchant.view.pages.web;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.merchant.view.ALocationActivity;

public class WebBrowserActivity extends ALocationActivity {

    WebView mWebView;
    LinearLayout preLoader;

    @Override
    protected void create() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty address is used only when the intent has no extras at all. If there are extras
        // but no url key, Bundle.getString yields null.
        String url = getIntent().getExtras() != null ? getIntent().getExtras().getString(Extras.url) : "";
        preLoader = (LinearLayout) findViewById(R.id.preLoader);
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.setMapTrackballToArrowKeys(true); // use trackball directly
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page load, including links followed inside the view, hides the WebView and
                // shows the preloader until onPageFinished swaps them back.
                mWebView.setVisibility(View.GONE);
                preLoader.setVisibility(View.VISIBLE);
            }

            public void onPageFinished(WebView view, String url) {
                preLoader.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                // Focus is requested here because onKeyDown steps back through history only while
                // the WebView is focused.
                mWebView.requestFocus(View.FOCUS_DOWN);
                super.onPageFinished(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }
        });
        mWebView.loadUrl(url);
    }

    @Override
    protected int getLayout() {
        return R.layout.web_browser;
    }

    @Override
    protected String getTopBarTitle() {
        // The help string is used only when there are no extras. Extras that lack a title key give
        // null.
        return getIntent().getExtras() != null ? getIntent().getExtras().getString(Extras.title) : getString(R.string.help);
    }

    @Override
    protected AActivity getActivity() {
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed;
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH: {
                // The search key is swallowed so that it triggers nothing.
                consumed = true;
                break;
            }
            case KeyEvent.KEYCODE_BACK: {
                // Back goes to the previous page when one exists and the WebView has focus, and
                // otherwise closes the activity. In both cases the key counts as handled.
                if (mWebView.isFocused() && mWebView.canGoBack()) {
                    mWebView.goBack();
                    consumed = true;
                } else {
                    finish();
                    consumed = true;
                }
                break;
            }
            default: {
                consumed = super.onKeyDown(keyCode, event);
            }
        }
        return consumed;
    }
}
