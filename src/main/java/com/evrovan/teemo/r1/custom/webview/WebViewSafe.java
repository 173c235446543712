/*
 * Removes three JavaScript interface names from the view in every constructor, right after the
 * WebView constructor returns, so they are gone before any page can be loaded. Only those fixed
 * names are touched; the rest of the WebView behaves as usual.
 */
package com.evrovan.teemo.r1.custom.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView without the JavaScript bridges that old system WebViews add by themselves
 * ("searchBoxJavaBridge_", "accessibility", "accessibilityTraversal"), through which a page could
 * reach Java objects. Bridges the app adds with addJavascriptInterface stay.
 */
public class WebViewSafe extends WebView {

    public WebViewSafe(Context context) {
        super(context);
        removeSystemBridges();
    }

    public WebViewSafe(Context context, AttributeSet attrs) {
        super(context, attrs);
        removeSystemBridges();
    }

    public WebViewSafe(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        removeSystemBridges();
    }

    /**
     * The names are fixed here; any other interface registered on the view is left as it is.
     */
    private void removeSystemBridges() {
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
    }
}
