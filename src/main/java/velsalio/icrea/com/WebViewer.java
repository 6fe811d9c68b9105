/*
 * Opens a WebView on the address held in the website_url string resource.
 */
package velsalio.icrea.com;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Our Website: the site opens inside the app.
 */
public class WebViewer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_viewer);
        WebView webView = (WebView) findViewById(R.id.webView);
        // Without a WebViewClient, links would be handed to an external browser. With this default
        // client, pages load inside the WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getString(R.string.website_url));
    }
}
