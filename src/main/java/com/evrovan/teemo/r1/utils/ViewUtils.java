/*
 * Shows toasts and keeps "submit" buttons in step with text input. Most toast methods post to a
 * Handler on the main looper, so they can be called from any thread, and place the toast using an
 * offset derived from the display height. Two inner TextWatcher classes, built through static
 * factories on a lazily created outer instance, enable or disable a set of buttons according to
 * the watched field's length, a character limit and whether the linked fields hold text.
 */
package com.evrovan.teemo.r1.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.MyApplication;

public class ViewUtils {

    public static String TAG = ViewUtils.class.getSimpleName();
    public final static int toastOffsetY = 40;

    /**
     * Portrait offset is one eighth of the display height, e.g. 1920 px gives 240; a non-positive
     * height gives 0.
     */
    public static final int getToastOffsetY() {
        WindowManager wm = (WindowManager) MyApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        if (height > 0) {
            height = height / 8;
        } else {
            height = 0;
        }
        return height;
    }

    /**
     * Landscape offset is one sixth of the height, e.g. 1080 px gives 180, so the toast sits
     * proportionally higher than in portrait.
     */
    public static final int getToastOffsetY_LandScape() {
        WindowManager wm = (WindowManager) MyApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        if (height > 0) {
            height = height / 6;
        } else {
            height = 0;
        }
        return height;
    }

    /**
     * Created on the main looper, so every Runnable posted here runs on the UI thread regardless
     * of the caller.
     */
    private static Handler mUiHander = new Handler(Looper.getMainLooper());

    private static ViewUtils mInstance;

    /**
     * The instance is needed only because the watcher classes are non-static inner classes and
     * must be created through an outer object.
     */
    public static ViewUtils getInstance() {
        if (mInstance == null) {
            mInstance = new ViewUtils();
        }
        return mInstance;
    }

    /**
     * With this overload minLength stays 0, so the buttons are disabled only when the watched
     * field is empty.
     */
    public static EditTextListener getNewEditTextListener(EditText self, EditText[] linkedEditTextArray, TextView[] linkedBtnArray, TextView error, int limitLength) {
        ViewUtils tmp = getInstance();
        return tmp.new EditTextListener(self, linkedEditTextArray, linkedBtnArray, error, limitLength);
    }
    public static EditTextListener getNewEditTextListener(EditText self, EditText[] linkedEditTextArray, TextView[] linkedBtnArray, TextView error, int limitLength, int minLength) {
        ViewUtils tmp = getInstance();
        return tmp.new EditTextListener(self, linkedEditTextArray, linkedBtnArray, error, limitLength, minLength);
    }

    /**
     * Same checks as EditTextListener, but the buttons are also dimmed and the error view shows a
     * prompt instead of being cleared.
     */
    public static EditTextListenerForMain getNewEditTextListenerForMain(EditText self, EditText[] linkedEditTextArray, TextView[] linkedBtnArray, TextView error, int limitLength, int minLength) {
        ViewUtils tmp = getInstance();
        return tmp.new EditTextListenerForMain(self, linkedEditTextArray, linkedBtnArray, error, limitLength, minLength);
    }

    /**
     * Uses the application context and the portrait offset, with no orientation check.
     */
    public static void showToast(String info) {
        showToast(info,0,getToastOffsetY());
    }

    /**
     * Picks the offset from the activity's requested orientation; a null activity shows nothing.
     */
    public static void showToast(Activity mContext,String info) {

        if(mContext != null )
        {
            // Only SCREEN_ORIENTATION_SENSOR_LANDSCAPE takes the landscape offset; every other
            // requested orientation uses the portrait one.
            if(mContext.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
            {
                LogUtils.d(TAG, "showToast:" + info + ",SCREEN_ORIENTATION_SENSOR_LANDSCAPE");
                showToast(mContext,info,0,getToastOffsetY_LandScape());
            }
            else {
                LogUtils.d(TAG, "showToast:" + info + ",SCREEN_ORIENTATION_SENSOR_PORTRAIT");
                showToast(mContext,info,0,getToastOffsetY());
            }
            LogUtils.d(TAG, "showToast:" + info);
        }

    }

    /**
     * offsetX and toastOffsetY are measured from the bottom edge because of Gravity.BOTTOM.
     */
    public static void showToast(final Context mContext, final String info, final int offsetX, final int toastOffsetY) {
        mUiHander.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(mContext, info, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM, offsetX, toastOffsetY);
                toast.show();
            }
        });
    }

    public static void showToast(final String info, final int offsetX, final int toastOffsetY) {
        showToast(MyApplication.getInstance(),info,offsetX,toastOffsetY);
    }

    /**
     * Centred and shifted down by the portrait offset, shown for LENGTH_LONG.
     */
    public static void showLongToast(final String info) {
        mUiHander.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(MyApplication.getInstance(), info, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, getToastOffsetY());
                toast.show();
            }
        });
    }

    /**
     * Takes a string resource id, which Toast.makeText resolves itself.
     */
    public static void showToast(final int strId) {
        mUiHander.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(MyApplication.getInstance(), strId, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, getToastOffsetY());
                toast.show();
            }
        });
    }

    /**
     * Same placement as showToast(int) but for a literal string.
     */
    public static void toastShort(final String info) {
        mUiHander.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(MyApplication.getInstance(), info, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, getToastOffsetY());
                toast.show();
            }
        });
    }

    /**
     * The message is resolved to a string before showing.
     */
    public static void toastLong(final int msgRes) {
        mUiHander.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(MyApplication.getInstance(), MyApplication.getInstance().getString(msgRes), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, getToastOffsetY());
                toast.show();
            }
        });
    }

    /**
     * Watches one EditText and enables the buttons in mBtn only when its text is longer than
     * minLength and every linked EditText is non-empty; it also trims input beyond mLimit.
     */
    @SuppressLint("NewApi")
    public class EditTextListener implements TextWatcher {
        private EditText mSelf;
        private EditText[] mEt;
        private TextView[] mBtn;
        private Context mContext;
        /**
         * Lengths at or below this keep the buttons disabled; 0 means only an empty field disables
         * them.
         */
        private int minLength = 0;
        /**
         * A value of 0 or less turns off trimming.
         */
        private int mLimit;
        private TextView mError;

        public EditTextListener(EditText self, EditText[] linkedEditTextArray, TextView[] linkedBtnArray, TextView error, int limitLength) {
            mContext = self.getContext();
            mSelf = self;
            mEt = linkedEditTextArray;
            mBtn = linkedBtnArray;
            mLimit = limitLength;
            mError = error;
        }

        public EditTextListener(EditText self, EditText[] linkedEditTextArray, TextView[] linkedBtnArray, TextView error, int limitLength, int minLength) {
            mContext = self.getContext();
            mSelf = self;
            mEt = linkedEditTextArray;
            mBtn = linkedBtnArray;
            mLimit = limitLength;
            this.minLength = minLength;
            mError = error;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Any edit clears the error text, so a shown error disappears as soon as the user types.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(mError != null )
            {
                mError.setText("");
            }

        }

        /**
         * Does nothing when no buttons were given, so the length trim also depends on mBtn being
         * non-null.
         */
        public void afterTextChanged(Editable s) {

            if (mBtn != null) {// 判断是否设置“按钮edi”！
                if (s.length() <= minLength) {
                    for (int i = 0; i < mBtn.length; i++) {
                        mBtn[i].setClickable(false);
                        mBtn[i].setEnabled(false);
                    }
                } else {
                    // 卫语句，达到字数限制之后多余输入的字符计算，并减法计算出多余字符都将被删除
                    if (mLimit > 0 && mSelf != null) {
                        // Trimming removes the character just before the cursor through the
                        // selection end. Example: limit 11, user types a 12th character at the
                        // end, selectionStart is 12, so [11,12) is deleted and 11 characters
                        // remain.
                        if (mSelf.length() > mLimit) {
                            int selectionStart = mSelf.getSelectionStart();
                            int selectionEnd = mSelf.getSelectionEnd();
                            // When the cursor is at position 1 the extra character is left in
                            // place, since selectionStart - 1 must be above 0.
                            if (s.length() > mLimit && selectionStart - 1 > 0) {
                                s.delete(selectionStart - 1, selectionEnd);
                                // setText triggers this watcher again; on that pass the length
                                // equals the limit, so no further trimming happens.
                                mSelf.setText(s);
                                mSelf.setSelection(s.length());
                            }
                        }
                    }
                    // 判断是否设置“编辑框edi”，判断“编辑框edi”是否有输入信息！
                    if (mEt != null) {
                        // Any linked field with no text disables every button and stops, so the
                        // enable loop below runs only when all linked fields have text.
                        for (int i = 0; i < mEt.length; i++) {
                            Editable editText = mEt[i].getEditableText();
                            if (!(editText != null && editText.length() > 0)) {// 没有输入信息
                                for (int j = 0; j < mBtn.length; j++) {
                                    mBtn[j].setClickable(false);
                                    mBtn[j].setEnabled(false);
                                }
                                return;
                            }
                        }
                    }
                    // Reached only when the length exceeds minLength and every linked field is
                    // non-empty, or no linked fields were given.
                    for (int i = 0; i < mBtn.length; i++) {
                        mBtn[i].setClickable(true);
                        mBtn[i].setEnabled(true);
                    }
                }
            }

        }
    }

    /**
     * Same enable rules as EditTextListener, with two differences: disabled buttons are faded to
     * 30% alpha and restored to full alpha when enabled, and each edit puts a prompt string into
     * the error view instead of clearing it.
     */
    @SuppressLint("NewApi")
    public class EditTextListenerForMain implements TextWatcher {
        private EditText mSelf;
        private EditText[] mEt;
        private TextView[] mBtn;
        private int minLength = 0;
        private int mLimit;
        private TextView mError;

        public EditTextListenerForMain(EditText self, EditText[] linkedEditTextArray, TextView[] linkedBtnArray, TextView error, int limitLength, int minLength) {
            mSelf = self;
            mEt = linkedEditTextArray;
            mBtn = linkedBtnArray;
            mLimit = limitLength;
            this.minLength = minLength;
            mError = error;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Shows the inputnumprompt resource on every change, so the error view holds a hint rather
         * than being emptied.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(mError != null )
            {
                mError.setText(R.string.inputnumprompt);
            }

        }

        public void afterTextChanged(Editable s) {

            if (mBtn != null) {// 判断是否设置“按钮edi”！
                if (s.length() <= minLength) {
                    for (int i = 0; i < mBtn.length; i++) {
                        mBtn[i].setClickable(false);
                        mBtn[i].setEnabled(false);
                    }
                } else {
                    // 卫语句，达到字数限制之后多余输入的字符计算，并减法计算出多余字符都将被删除
                    if (mLimit > 0 && mSelf != null) {
                        if (mSelf.length() > mLimit) {
                            int selectionStart = mSelf.getSelectionStart();
                            int selectionEnd = mSelf.getSelectionEnd();
                            // Same trim as in EditTextListener: only the character before the
                            // cursor is removed, and only when the cursor is beyond position 1.
                            if (s.length() > mLimit && selectionStart - 1 > 0) {
                                s.delete(selectionStart - 1, selectionEnd);
                                mSelf.setText(s);
                                mSelf.setSelection(s.length());
                            }
                        }
                    }

                    // 判断是否设置“编辑框edi”，判断“编辑框edi”是否有输入信息！
                    if (mEt != null) {
                        for (int i = 0; i < mEt.length; i++) {
                            Editable editText = mEt[i].getEditableText();
                            if (!(editText != null && editText.length() > 0)) {// 没有输入信息
                                for (int j = 0; j < mBtn.length; j++) {
                                    mBtn[j].setClickable(false);
                                    mBtn[j].setEnabled(false);
                                    // Fading marks the disabled state visually; the enable loop
                                    // below sets alpha back to 1.0.
                                    mBtn[j].setAlpha(0.3f);
                                }
                                return;
                            }
                        }
                    }
                    for (int i = 0; i < mBtn.length; i++) {
                        mBtn[i].setClickable(true);
                        mBtn[i].setEnabled(true);
                        mBtn[i].setAlpha(1.0f);
                    }
                }
            }

        }
    }

    /**
     * Unlike the posted toasts, this inflates and shows on the calling thread; it uses the
     * custom_toast layout centred with no offset, and duration is passed straight to
     * Toast.setDuration.
     */
    public static void showCustomToast(String content, int duration) {
        View layout = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.custom_toast, null, false);
        TextView textView = (TextView) layout.findViewById(R.id.tv_toast_content);
        textView.setText(content);
        Toast toast = new Toast(MyApplication.getInstance());
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.show();
    }

    /**
     * Also runs on the calling thread; CENTER_HORIZONTAL with no vertical gravity leaves the
     * vertical position to topOffset.
     */
    public static void showToastTop(String content,int topOffset) {
        Toast toast = Toast.makeText(MyApplication.getInstance(), content, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, topOffset);
        toast.show();
    }
}
