package com.jalrador.player;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewParent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;

import com.protectsoftware.player.R;

import app.ui.PageFinishedFlipClient;

public class ShopPurchaseWebActivity extends ShopDetailActivity {

    public WebViewClient webViewClient = new PageFinishedFlipClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if (TextUtils.equals(uri.getScheme(), "fpauth")) {
                if (TextUtils.equals(uri.getHost(), "purchase")) {
                    String path = uri.getPath();
                    if (TextUtils.equals(path, "/dismiss")) {
                        finish();
                    } else if (TextUtils.equals(path, "/complete")) {
                        showCompleteDialog();
                    }
                }
                return true;
            }

            return false;
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shop_purchase_web);

        Toolbar toolbar = (Toolbar)findViewById(R.id.Toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        WebView webView = (WebView)findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);

        String urlString = getIntent().getStringExtra("URL");

        ViewParent parent = webView.getParent();
        // As on the item detail screen, the child at index 1 of a surrounding ViewFlipper is shown
        // before loading starts.
        if (parent instanceof ViewFlipper) {
            ViewFlipper flipper = (ViewFlipper)parent;
            flipper.setDisplayedChild(1);
        }

        webView.loadUrl(urlString);
    }
}
