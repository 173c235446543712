/*
 * Drives a WebView through the passport wap sign-in for QQ or Renren and turns the address it is
 * sent back to into a result. buildLoginUrl makes the start address from the intent's extras, and
 * the WebViewClient catches the callback address before it loads. onCallback then parses its
 * query, stores a success, and reports through the static listener of RenLoginManager or
 * QQWapLoginManager, chosen by provider. mDelivered records that a result went out, so the back
 * key and onDestroy report a cancel only when nothing else did.
 */
package com.evrovan.passportsdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrovan.passportsdk.AccountCache;
import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.LoginManagerFactory;
import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.PassportInternalConstant;
import com.evrovan.passportsdk.QQWapLoginManager;
import com.evrovan.passportsdk.RenLoginManager;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web sign-in through the passport's wap connect page (QQ or Renren). The page is told to come
 * back to CALLBACK_URL; the query of that address is the result: "status"/"statusText" on failure,
 * otherwise the account (sgid, userid, uniqname, ...). A success is stored like the other sign-ins
 * (account, sgid, user info, open id). The result goes to the provider manager's static listener;
 * leaving the screen reports a cancel.
 */
public class WebViewLoginActivity extends Activity {
    private static final String TAG = "WebViewLoginActivity";
    private static final String EXTRA_CLIENT_ID = "client_id";
    private static final String EXTRA_PROVIDER = "provider";
    private static final String EXTRA_THIRD_ID = "with_third_id";
    private static final String EXTRA_APP_ID = "app_id";

    /** where the wap sign-in returns to with its result */
    private static final String CALLBACK_URL = PassportInternalConstant.HTTPS_PASSPORT_BASE_URL + "wap/sso/callback";

    /**
     * Read back from the intent as a serializable enum; it is null when the extra is missing, and
     * listener() then uses QQWapLoginManager.
     */
    private LoginManagerFactory.ProviderType mProvider;
    private WebView mWebView;
    private boolean mDelivered;

    public static void startActivity(Activity activity, String clientId, LoginManagerFactory.ProviderType provider,
                                     boolean withThirdId, String appId) {
        Intent intent = new Intent(activity, WebViewLoginActivity.class);
        intent.putExtra(EXTRA_CLIENT_ID, clientId);
        intent.putExtra(EXTRA_PROVIDER, provider);
        intent.putExtra(EXTRA_THIRD_ID, withThirdId);
        intent.putExtra(EXTRA_APP_ID, appId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mProvider = (LoginManagerFactory.ProviderType) intent.getSerializableExtra(EXTRA_PROVIDER);

        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the callback page, so the app
                // handles that address itself; every other address loads normally.
                if (url != null && url.startsWith(CALLBACK_URL)) {
                    onCallback(Uri.parse(url));
                    return true;
                }
                return false;
            }
        });
        setContentView(mWebView);

        String url = buildLoginUrl(this, intent.getStringExtra(EXTRA_CLIENT_ID), mProvider,
                intent.getBooleanExtra(EXTRA_THIRD_ID, false), intent.getStringExtra(EXTRA_APP_ID));
        Logger.i(TAG, "[onCreate] url=" + url);
        mWebView.loadUrl(url);
    }

    private static String buildLoginUrl(Context context, String clientId, LoginManagerFactory.ProviderType provider,
                                        boolean withThirdId, String appId) {
        // Every provider other than RENREN, including QQ and QQWAP, uses the QQ wap address.
        String base = provider == LoginManagerFactory.ProviderType.RENREN
                ? PassportInternalConstant.PASSPORT_URL_WAP_REN : PassportInternalConstant.PASSPORT_URL_WAP_QQ;
        // The client id goes straight after the base with no separator, and the rest follow as
        // "&name=value" pairs with URL-encoded values. For example, withThirdId true and appId "x"
        // end the address with "&isthird=1&third_appid=x".
        StringBuilder url = new StringBuilder(base).append(Uri.encode(clientId));
        url.append("&ru=").append(Uri.encode(CALLBACK_URL));
        url.append("&instance_id=").append(Uri.encode(MobileUtil.getInstanceId(context)));
        url.append("&isthird=").append(withThirdId ? "1" : "0");
        if (!TextUtils.isEmpty(appId)) {
            url.append("&third_appid=").append(Uri.encode(appId));
        }
        return url.toString();
    }

    private void onCallback(Uri uri) {
        JSONObject result = new JSONObject();
        try {
            // Every query parameter is copied as a string; for a repeated name, getQueryParameter
            // gives only the first value.
            for (String name : uri.getQueryParameterNames()) {
                result.put(name, uri.getQueryParameter(name));
            }
        } catch (JSONException e) {
            deliverFail(-8, "json data error");
            return;
        }
        Logger.i(TAG, "[onCallback] result=" + result);
        // A missing status counts as "0", meaning success, so a callback without one goes on to
        // the sgid check.
        String status = result.optString("status", "0");
        if (!"0".equals(status)) {
            int code;
            try {
                // A numeric status becomes the error code, so status=5 fails with 5; non-numeric
                // text becomes ERR_CODE_RESULT_FORMAT (-3).
                code = Integer.parseInt(status);
            } catch (NumberFormatException e) {
                code = PassportConstant.ERR_CODE_RESULT_FORMAT;
            }
            deliverFail(code, result.optString("statusText", "登录失败"));
            return;
        }
        String sgid = result.optString("sgid", null);
        // A success without an sgid is treated as malformed, and nothing is stored.
        if (TextUtils.isEmpty(sgid)) {
            deliverFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "返回结果格式错误");
            return;
        }
        AccountCache.getInstance(this).saveAccount(result, false);
        PreferenceUtil.setSgid(this, sgid);
        PreferenceUtil.setUserinfo(this, result.toString());
        // Unlike loginPassport, the open id is stored only when the callback carries one;
        // otherwise the previous value stays.
        if (result.has("openid")) {
            PreferenceUtil.setThirdPartOpenId(this, result.optString("openid"));
        }
        IResponseUIListener listener = listener();
        // This is marked before the listener is called, so the onDestroy that follows finish does
        // not also report a cancel.
        mDelivered = true;
        if (listener != null) {
            listener.onSuccess(result);
        }
        finish();
    }

    private IResponseUIListener listener() {
        return mProvider == LoginManagerFactory.ProviderType.RENREN ? RenLoginManager.mListener : QQWapLoginManager.mListener;
    }

    private void deliverFail(int errCode, String errMsg) {
        IResponseUIListener listener = listener();
        mDelivered = true;
        if (listener != null) {
            listener.onFail(errCode, errMsg);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // The back key first steps back through the web pages; a cancel is reported only from the
        // first page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            deliverFail(PassportConstant.ERR_CODE_LOGIN_CANCEL, "操作被取消");
        }
    }

    @Override
    protected void onDestroy() {
        // isFinishing is false when the system destroys the screen in order to recreate it, so a
        // rotation reports no cancel; leaving any other way without a result reports one.
        if (!mDelivered && isFinishing()) {
            IResponseUIListener listener = listener();
            if (listener != null) {
                listener.onFail(PassportConstant.ERR_CODE_LOGIN_CANCEL, "操作被取消");
            }
        }
        mWebView.destroy();
        super.onDestroy();
    }
}
