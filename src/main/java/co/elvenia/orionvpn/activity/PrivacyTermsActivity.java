/*
 * Shows the web page named by the "URL" extra in a WebView, titled according to the "from" extra.
 * A progress bar tracks loading and pull-to-refresh reloads the page. Back walks the page history.
 * Any load error swaps in a bundled error page, which a refresh then replaces by loading the URL
 * again.
 */
package co.elvenia.orionvpn.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.elvenia.orionvpn.R;

public class PrivacyTermsActivity extends AppCompatActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;

    private void onToolbarNavigate(View v) {
        finish();
    }

    private void reloadPage() {
        // After a failed load the bundled error page is showing, so the page asked for is loaded
        // again instead.
        if ("file:///android_asset/error.html".equals(webView.getUrl())) {
            webView.loadUrl(getIntent().getStringExtra("URL"));
        } else {
            webView.reload();
        }
    }

    /**
     * swipeRefresh must already be set, since this turns its spinner on and onPageFinished turns
     * it off. JavaScript and the app cache are enabled before the load starts.
     */
    public void loadPageUrl(String url) {
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.loadUrl(url);
        swipeRefresh.setRefreshing(true);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_terms);

        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        swipeRefresh = findViewById(R.id.swipe);

        Toolbar toolbar = findViewById(R.id.termsToolbar);
        toolbar.setNavigationOnClickListener((v) -> onToolbarNavigate(v));

        // A missing or unknown "from" value leaves the toolbar title unchanged.
        String from = getIntent().getStringExtra("from");
        if (from != null) {
            if (from.equalsIgnoreCase("privacy")) {
                toolbar.setTitle("Privacy Policy");
            } else if (from.equalsIgnoreCase("terms")){
                toolbar.setTitle("Terms & Conditions");
            }
        }

        loadPageUrl(getIntent().getStringExtra("URL"));
        // A maximum of 100 matches the 0 to 100 range that onProgressChanged reports.
        progressBar.setMax(100);
        progressBar.setProgress(1);
        swipeRefresh = findViewById(R.id.swipe);
        swipeRefresh.setOnRefreshListener(() -> reloadPage());

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hiding the bar and stopping the spinner here ends both a first load and a
                // pull-to-refresh.
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Loading this page makes reloadPage's URL check true on the next refresh.
                webView.loadUrl("file:///android_asset/error.html");
            }
        });
    }
}
