/*
 * WebViewClient that, once a page finishes loading, switches a parent ViewFlipper to its first
 * child (index 0); a WebView with any other parent is left as it is.
 */
package app.ui;

import android.view.ViewParent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ViewFlipper;

public class PageFinishedFlipClient extends WebViewClient {
    public static final int FIRST_CHILD = 0;
    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        ViewParent parent = webView.getParent();
        if (parent instanceof ViewFlipper) {
            ((ViewFlipper)parent).setDisplayedChild(FIRST_CHILD);
        }
    }
}
