/*
 * Shows the terms-of-service HTML from a string resource in a WebView. The confirm view and OK
 * button stay hidden until the page has loaded. A WebViewClient toggles visibility on page start
 * and finish, and sets a flag that onKeyDown reads. Until that flag is set, the back key is
 * consumed and a loading notice is shown. OK opens the SMS activation screen and closes this one.
 */
package ru.drarelor.yandex.view.pages.secure;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.drarelor.merchant.common.notify.Notify;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.yandex.R;

public class TermsServiceActivity extends AActivity {

    /**
     * Becomes true in onPageFinished and is never reset, so after the first completed load the
     * back key always behaves normally.
     */
    private boolean canBack = false;

    @Override
    protected void create() {

        final View confirmView, preLoader;
        final WebView webView;
        final View btnOk;

        confirmView = findViewById(R.id.viewConfirm);

        btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), CompanySmsActivationActivity.class));
                // Finishing here removes the terms screen, so pressing back from the activation
                // screen does not return to it.
                TermsServiceActivity.this.finish();
            }
        });

        preLoader = findViewById(R.id.preLoader);
        webView = (WebView)findViewById(R.id.webView);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String resurl, Bitmap favicon) {
                // Everything except the preloader is hidden while a page loads, so OK cannot be
                // pressed before the terms are visible.
                webView.setVisibility(View.GONE);
                preLoader.setVisibility(View.VISIBLE);
                btnOk.setVisibility(View.GONE);
                confirmView.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                preLoader.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                btnOk.setVisibility(View.VISIBLE);
                confirmView.setVisibility(View.VISIBLE);
                canBack = true;
                super.onPageFinished(view, url);
            }

            @Override
            public void onLoadResource(WebView webView, String s) {

            }

        });
        // A null base URL and null history URL are passed, so the HTML comes only from the
        // resource string and is decoded as UTF-8.
        webView.loadDataWithBaseURL(null, getString(R.string.terms_of_service_text), "text/html", "utf-8", null);
    }

    @Override
    protected String getTopBarTitle() {
        return getString(R.string.terms_of_service);
    }

    @Override
    protected int getLayout() {
        return R.layout.terms_service_act;
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes the back key, so the activity stays open while the
                // loading notice is shown.
                if (canBack == false) {
                    Notify.show(getActivity(), getString(R.string.loading));
                    result = true;
                    break;
                }
                // once loaded, back is handled as usual

            default:
                // Also reached by the back key after loading, through fall-through from the case
                // above.
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }
}
