/*
 * Shows a web page in a WebView, taking the address and an optional request body from the
 * launching intent's extras "url" and "post_data". init must run first in onCreate because it
 * finds and configures the WebView and stores the intent that onCreate then reads. A page with a
 * body is requested with POST, and one without is requested with a plain GET. Navigations the page
 * starts pass through an inner WebViewClient, which hands "upi" links to another app and leaves
 * all other links to the WebView.
 */
package com.b2b.impm.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.nio.charset.StandardCharsets;

import com.b2b.impm.R;

public class CommonWebActivity extends AppCompatActivity {

    WebView webView;
    String url, postData;
    Intent mainIntent;

    String TAG = "CommonWebActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comon_webview);
        init();
        // With no extras at all, nothing is loaded and the WebView stays empty.
        if (mainIntent.getExtras() != null) {
            url = mainIntent.getExtras().getString("url");
            postData = mainIntent.getExtras().getString("post_data");

            Log.d(TAG, "onCreate: "+url);
            Log.d(TAG, "onCreate: "+postData);
            loadUrl(url, postData);
        }

    }

    private void loadUrl(String url, String postData) {
        // Only null selects GET, so an empty "post_data" string is still sent as a POST with a
        // zero-byte body.
        if (postData != null) {
            // postUrl takes raw bytes, so the body text is encoded as UTF-8 here and sent as
            // given.
            webView.postUrl(url, postData.getBytes(StandardCharsets.UTF_8));
        } else {
            webView.loadUrl(url);
        }
    }

    private void init() {
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Set before any load, so the page's own link navigations are decided by the handler
        // below.
        webView.setWebViewClient(new MyCustomSchemeHandler());
        // Kept in a field for onCreate, which reads its extras right after init returns.
        mainIntent = getIntent();
    }

    // Hands "upi" links over to an installed payment app
    private class MyCustomSchemeHandler extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri url = request.getUrl();
            Log.d(TAG, "shouldOverrideUrlLoading: " + url.getScheme());
            if (url != null && "upi".equals(url.getScheme())) {
                Log.d(TAG, "shouldOverrideUrlLoading: if0" + url.getScheme());
                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                // The activity is started from the WebView's context, and NEW_TASK lets that start
                // work even when the context is not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // resolveActivity returns null when no installed app handles the link; the method
                // then falls through to false and the WebView tries to load the upi address
                // itself.
                if (intent.resolveActivity(view.getContext().getPackageManager()) != null) {
                    Log.d(TAG, "shouldOverrideUrlLoading: if1" + url.getScheme());
                    view.getContext().startActivity(intent);
                    return true;
                }
            }
            // Returning false lets the WebView load http, https and every other address itself.
            return false;
        }
    }
}
