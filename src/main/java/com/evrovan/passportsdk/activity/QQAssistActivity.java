/*
 * Hosts the QQ SDK's login inside an activity the SDK can return to. startLogin opens it for
 * result, and onCreate calls mTencent.login with QQLoginManager's shared listener.
 * onActivityResult passes QQ's answer to the SDK, which then calls that listener, and the static
 * closeAssist and finishWithResult let it end whichever instance is live. sCurrent tracks that
 * live instance, and onSaveInstanceState stores the manager's state so a recreated screen can
 * rebuild it.
 */
package com.evrovan.passportsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.QQLoginManager;
import com.evrovan.passportsdk.util.Logger;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.lang.ref.WeakReference;

/**
 * A screen with no content that runs the QQ sign-in for QQLoginManager. It is started for result
 * with QQLoginManager.REQUEST_CODE; the QQ listener either closes it (closeAssist) and reports to
 * the caller's listener itself, or, when the process was recreated meanwhile, ends it with the
 * outcome (finishWithResult), which QQLoginManager.onActivityResultData reads back.
 */
public class QQAssistActivity extends Activity {
    private static final String TAG = "QQAssistActivity";
    private static final String EXTRA_RESULT = "result";
    private static final String SCOPE = "all";

    /**
     * A weak reference lets the static helpers reach the live screen without keeping a destroyed
     * one from being collected.
     */
    private static WeakReference<QQAssistActivity> sCurrent;

    public static void startLogin(Activity activity) {
        activity.startActivityForResult(new Intent(activity, QQAssistActivity.class), QQLoginManager.REQUEST_CODE);
    }

    /**
     * Closes the running assist screen without a result.
     */
    public static void closeAssist() {
        QQAssistActivity activity = current();
        Logger.i(TAG, "[closeAssist] activity=" + activity);
        if (activity != null) {
            // Finishing without setResult gives the starting activity RESULT_CANCELED and no data,
            // so getResultFromIntent returns null for it.
            activity.finish();
        }
    }

    /**
     * Ends the running assist screen with resultCode and the result text (JSON on
     * PassportConstant.ERR_CODE_OK, the error message otherwise).
     */
    public static void finishWithResult(int resultCode, String result) {
        QQAssistActivity activity = current();
        Logger.i(TAG, "[finishWithResult] activity=" + activity + ", resultCode=" + resultCode);
        if (activity != null) {
            activity.setResult(resultCode, new Intent().putExtra(EXTRA_RESULT, result));
            activity.finish();
        }
    }

    /**
     * The result text set by finishWithResult, or null when the screen ended without one.
     */
    public static String getResultFromIntent(int resultCode, Intent data) {
        // With no data intent, as after closeAssist, this returns null.
        return data == null ? null : data.getStringExtra(EXTRA_RESULT);
    }

    private static QQAssistActivity current() {
        return sCurrent == null ? null : sCurrent.get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set first, so finishWithResult below and the listener's later calls can find
        // this screen.
        sCurrent = new WeakReference<QQAssistActivity>(this);
        if (savedInstanceState != null) {
            // Recreated while QQ was in front: rebuild the manager; the outcome arrives through
            // onActivityResult.
            QQLoginManager.getInstance(this, savedInstanceState);
            return;
        }
        IUiListener listener = QQLoginManager.staticGetQQListener();
        // Without the SDK object or the shared listener there is nothing to log in with, so the
        // screen ends at once with ERR_CODE_QQ_INFO_NULL (-4) as its result.
        if (QQLoginManager.mTencent == null || listener == null) {
            Logger.e(TAG, "[onCreate] [fail, QQLoginManager not initialized]");
            finishWithResult(PassportConstant.ERR_CODE_QQ_INFO_NULL, "QQ登录未初始化");
            return;
        }
        QQLoginManager.mTencent.login(this, SCOPE, listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The shared listener is read at this moment, which also works for a recreated screen that
        // never called login itself.
        Tencent.onActivityResultData(requestCode, resultCode, data, QQLoginManager.staticGetQQListener());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a screen recreated after the process was killed would have no manager
        // state for QQLoginManager.getInstance in onCreate to restore.
        QQLoginManager.saveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        IUiListener listener = QQLoginManager.staticGetQQListener();
        if (listener != null) {
            // reports the cancel and closes this screen
            listener.onCancel();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (current() == this) {
            // The reference is cleared only when it still points here, so an older instance
            // destroyed late never wipes the reference a newer one has set.
            sCurrent = null;
        }
        super.onDestroy();
    }
}
