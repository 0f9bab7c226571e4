package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Stand-in for the DSBridge library's DWebView (wendu.dsbridge): a WebView whose JavaScript API
 * objects are registered under a namespace. Here each object is exposed with the plain WebView
 * JavaScript interface, under its namespace, or "dsbridge" for a null or empty one.
 */
public class DWebView extends WebView {

    public DWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    public void addJavascriptObject(Object object, String namespace) {
        addJavascriptInterface(object, namespace == null || namespace.isEmpty() ? "dsbridge" : namespace);
    }
}
