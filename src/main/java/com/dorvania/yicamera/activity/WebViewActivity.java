package com.dorvania.yicamera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;

/**
 * Shows a web page (a help, FAQ or purchase page) under a title bar: the extras "title" and
 * "path" (the page's URL). Subclasses add their JavaScript objects in initWebView.
 */
public class WebViewActivity extends SimpleBarRootActivity {
    protected WebView webView;

    public static void launch(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("path", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        webView = findView(R.id.webView);
        webView.setWebViewClient(new WebViewClient());
        initWebView();
        webView.loadUrl(getIntent().getStringExtra("path"));
    }

    protected void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
    }

    protected void addJsInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }
}
