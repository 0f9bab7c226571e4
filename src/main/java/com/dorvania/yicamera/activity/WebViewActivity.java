package com.dorvania.yicamera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.syvolin.base.ui.BaseActivity;

/**
 * A page of the web ("path") in a WebView; subclasses add their JavaScript objects in
 * initWebView. TEMP shared: part-alarm owns this class.
 */
public class WebViewActivity extends BaseActivity {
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
        webView = new WebView(this);
        setContentView(webView);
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
