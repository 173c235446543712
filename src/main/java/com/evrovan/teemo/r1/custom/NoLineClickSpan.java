/*
 * A ClickableSpan that keeps the link colour, drops the underline and opens its url in
 * WebviewActivity with an empty title.
 */
package com.evrovan.teemo.r1.custom;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.evrovan.teemo.r1.business.webview.WebviewActivity;

/**
 * A link span drawn in the link colour without an underline. A tap opens the url in the app's
 * WebviewActivity, which adds "http://" when the url has no scheme.
 */
public class NoLineClickSpan extends ClickableSpan {
    private final Context mContext;
    private final String mUrl;

    public NoLineClickSpan(Context context, String url) {
        mContext = context;
        mUrl = url;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // linkColor comes from the TextView showing the span, so the colour follows that view's
        // link colour setting.
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(mContext, WebviewActivity.class);
        intent.putExtra("title", "");
        intent.putExtra("url", mUrl);
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (!(mContext instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }
}
