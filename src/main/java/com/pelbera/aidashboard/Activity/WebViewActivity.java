/*
 * Shows one web page inside the app, under a title bar with a close button and a progress bar. The
 * page address and the title come from intent extras, and each falls back to its default when its
 * extra is absent. The page client shows the progress bar while a page loads, then hides it and
 * puts the page's own title in the bar. Back steps through the page history before leaving the
 * screen.
 */
package com.pelbera.aidashboard.Activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.R;

public class WebViewActivity extends BaseActivity {

    WebView webView;
    ProgressBar progressBar;
    TextView tvTitle;
    ImageView ivClose;
    /**
     * Page loaded when the intent carries no web_url extra.
     */
    String url="https://www.sample-site.example";
    String title="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        webView= findViewById(R.id.webView);
        ivClose= findViewById(R.id.iv_close);
        tvTitle= findViewById(R.id.tv_title);
        progressBar=findViewById(R.id.progress_bar);
        // The app name is the title until an extra or a loaded page's title replaces it.
        title=  getString(R.string.app_name);

        // Each extra is checked on its own, so a missing web_url keeps the default address while a
        // given name is still used, and the other way round.
        if (getIntent()!=null && getIntent().getExtras()!=null) {
            if (getIntent().getExtras().getString(Consts.web_url)!=null){
                url = getIntent().getExtras().getString(Consts.web_url);
            }
            if (getIntent().getExtras().getString(Consts.name)!=null){
                title = getIntent().getExtras().getString(Consts.name);
            }
        }
        tvTitle.setText(title);

        ivClose.setOnClickListener(view -> {
            finish();
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportZoom(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // The page title replaces the intent title only when the page reports one, so a
                // page without a title keeps the previous text.
                if (view.getTitle()!=null)
                tvTitle.setText(view.getTitle());
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back moves to the previous page while there is one, and only falls through to closing
        // the activity at the first page.
        if (webView.canGoBack()){
            webView.goBack();
        }else super.onBackPressed();
    }
}
