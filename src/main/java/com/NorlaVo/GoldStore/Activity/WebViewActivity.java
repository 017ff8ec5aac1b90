package com.NorlaVo.GoldStore.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.NorlaVo.GoldStore.R;
import com.NorlaVo.GoldStore.utilities.BaseActivity;

/**
 * Shows a package's payment page. Started by PackageFragment for result 3232: at the success
 * address it returns "id" and "pos" so the fragment buys the package; at the failure address it
 * closes with no data, so nothing is bought.
 */
public class WebViewActivity extends BaseActivity {

    WebView webView;
    String link;
    int id, pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        init();
    }

    private void init() {
        link = getIntent().getStringExtra("link");
        id = getIntent().getIntExtra("id", 0);
        pos = getIntent().getIntExtra("pos", 0);

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                checkPayment(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return checkPayment(url);
            }
        });

        if (link != null && !link.isEmpty())
            webView.loadUrl(link);
    }

    /**
     * Closes the screen when the url is the payment's success or failure address; true if it did.
     */
    private boolean checkPayment(String url) {
        if (url == null || isFinishing())
            return false;
        String path = Uri.parse(url).getPath();
        if (path == null)
            return false;

        if (path.endsWith("/payment/success")) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("id", id).putExtra("pos", pos));
            finish();
            return true;
        } else if (path.endsWith("/payment/failure")) {
            // No data Intent: PackageFragment buys whenever one comes back.
            setResult(Activity.RESULT_CANCELED);
            finish();
            return true;
        }
        return false;
    }
}
