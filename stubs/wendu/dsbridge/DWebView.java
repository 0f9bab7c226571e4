package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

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

    /**
     * Calls the page's handler method (registered with dsBridge.register) with args, as DSBridge
     * does: through the page's window._handleMessageFromNative.
     */
    public void callHandler(String method, Object[] args) {
        String data = new JSONArray(Arrays.asList(args)).toString();
        evaluateJavascript("window._handleMessageFromNative&&window._handleMessageFromNative({\"method\":"
                + JSONObject.quote(method) + ",\"data\":" + JSONObject.quote(data) + "})", null);
    }
}
