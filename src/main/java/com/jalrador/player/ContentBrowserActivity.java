/*
 * Displays a content item's pages in a WebView and sends every navigation through the
 * ContentNavigator's container, which decides how each link is handled. A link can close the
 * screen, open in an outside viewer, open in the native PDF reader, or load a rewritten target URL
 * in place. onCreate sets up the WebView and reads the content item. onStart builds the navigator
 * once and loads the start page, so onCreate must run before it. Cookie syncing starts in
 * onResume, stops in onPause and is flushed after each page finishes.
 */
package com.jalrador.player;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalrador.DLM.ContentItem;
import com.jalrador.DLM.License;
import com.jalrador.DLM.NavigationInformation;
import com.jalrador.pdf.PDFReaderActivity;
import com.protectsoftware.player.R;

import common.ContentItemActivity;
import app.ContentNavigator;
import util.DeviceUtils;


public class ContentBrowserActivity extends ContentItemActivity
{
	public WebView webView;
	public ContentNavigator navigator;
	public ContentItem contentItem;

	@Override
	public void onDestroy()
	{
		// The catch takes any Throwable, including the one thrown when navigator is already null,
		// so the WebView teardown below always runs.
		try {
			navigator.finalize();
			navigator = null;
		} catch (Throwable ignored) {
		}
		if (webView != null) {
			// The WebView is taken out of its parent before destroy() so that no layout still
			// holds the destroyed view.
			ViewGroup parent = (ViewGroup) webView.getParent();
			if (parent != null) {
				parent.removeView(webView);
			}
			webView.removeAllViews();
			webView.destroy();
		}
		webView = null;
		super.onDestroy();
	}

	@Override
	public void onStart()
	{
		// The null check makes onStart load the first page only once; a later restart of the
		// activity keeps the current page. contentItem is set in onCreate.
		if (navigator == null && contentItem != null) {
			navigator = new ContentNavigator(this, contentItem);
			navigator.container.setExternalPrintType(-1);

			String startURL = navigator.targetURL;
			// A non-empty target URL from the navigation information replaces the navigator's own
			// start URL; an empty one keeps it.
			NavigationInformation navInfo = navigator.getNavigationInformation(startURL);
			if (navInfo.getTargetURL().length() > 0)
				startURL = navInfo.getTargetURL();

			webView.loadUrl(startURL);
		}
		super.onStart();
	}

	@Override
	public void onBackPressed()
	{
		// Back steps through the WebView's history first and leaves the activity only when no
		// earlier page is left.
		if (webView.canGoBack())
			webView.goBack();
		else
			super.onBackPressed();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.content_browser_view);
		webView = (WebView)findViewById(R.id.HelpWebView);
		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage)
			{
				// Page script console output is logged under the tag "FP"; returning true marks
				// the message as handled.
				Log.d("FP", consoleMessage.message() + " -- From line " +
						consoleMessage.lineNumber() + " of " +
						consoleMessage.sourceId());
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{

			}
		});
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap icon)
			{
				// When the navigation information says the page has its own toolbar, the action
				// bar is hidden so the two bars do not both show.
				NavigationInformation navInfo = navigator.container.getNavigationInformation(url);
				if (navInfo.getHasToolbar())
					getSupportActionBar().hide();
				else
					getSupportActionBar().show();
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Uri contentUri = Uri.parse(url);
				if (contentUri.getScheme().equalsIgnoreCase("fpreader")) {
					if (contentUri.getHost().equalsIgnoreCase("close")) {
						ContentBrowserActivity.this.finish();
						return true;
					}
				}
				NavigationInformation navInfo = navigator.container.getNavigationInformation(url);
				// External links are handed to whichever app handles ACTION_VIEW for that URL, and
				// the WebView does not load them.
				if (navInfo.getType() == NavigationInformation.NavType.NAV_EXTERNAL) {
					// view external content
					Intent externalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(externalIntent);
					return true;
				}
				if (navInfo.getType() == NavigationInformation.NavType.NAV_PDF) {
					// The native PDF reader is used only when the launching intent sets
					// "useNativePDF" to true; otherwise a PDF link drops through to the target URL
					// handling below.
					if (ContentBrowserActivity.this.getIntent().getBooleanExtra("useNativePDF", false)) {
						Intent nativePDFIntent = new Intent(ContentBrowserActivity.this, PDFReaderActivity.class);
						String contentFileName = navigator.container.getContainerFileNameFromURL(url);
						// An empty container file name means the URL did not resolve to a file, so
						// the link also drops through.
						if (contentFileName.length() > 0) {
							// view PDF content
							if (contentItem.getLicense() != null)
								nativePDFIntent.putExtra("secLevel", contentItem.getLicense().getRestrictionLevel(License.getACTION_PLAY(),
										130));
							// secLevel is added above only when the item has a license; the reader
							// then gets the file name and runs with its own item data.
							nativePDFIntent.putExtra("presentationFileName", contentFileName);
							nativePDFIntent.putExtra("detachedItemData", true);
							DeviceUtils.getInstance(ContentBrowserActivity.this).startItemActivity(ContentBrowserActivity.this, nativePDFIntent, mContentItemData);
							return true;
						}
					}
				}
				// we capture navigation in the content container, and update appropriately
				String targetURL = navInfo.getTargetURL();
				// A non-empty target URL is loaded here and the original request is consumed.
				// Returning false lets the WebView load the URL unchanged.
				if (targetURL.length() > 0) {
					webView.loadUrl(targetURL);
					return true;
				}
				return false;
			}
			
			@Override
			public void onPageFinished(WebView view, String url)
			{
				// Cookies set by the finished page are written out right away rather than at the
				// next timed sync.
				CookieSyncManager.getInstance().sync();
				super.onPageFinished(view, url);
			}
		});
		WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(true);
		// Scripts are enabled so the pages can run and send console output to the logger above.
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(false);
		settings.setLoadsImagesAutomatically(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setSupportZoom(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setMediaPlaybackRequiresUserGesture(false);
		settings.setDisplayZoomControls(false);
		
		// The manager must be created here before onResume, onPause or onPageFinished call
		// getInstance().
		CookieSyncManager.createInstance(this);
		// mContentItemData comes from ContentItemActivity. contentItem must be set before onStart,
		// which builds the navigator from it.
		contentItem = mContentItemData.contentItem();
		setTitle(contentItem.title());
	}

	@Override
	public void onPause()
	{
		CookieSyncManager.getInstance().stopSync();
		super.onPause();
	}

	@Override
	public void onResume()
	{
		CookieSyncManager.getInstance().startSync();
		super.onResume();
	}
}
