/*
 * A horizontal LinearLayout that builds three children in order: a hidden header icon, a weighted
 * EditTextPasteListener and a clear button. It exposes the edit text through pass-through methods.
 * Construction reads a styleable boolean to pick a transparent or drawable background, then builds
 * the children, then attaches listeners, which need those views to exist. A text watcher keeps the
 * clear button, and an optional hint TextView, in step with whether the field is empty. Tapping
 * the clear button empties the field, which fires that same watcher.
 */
package com.evrovan.teemo.r1.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.utils.DensityUtils;

public class TextViewWithClean extends LinearLayout {
    private Context mContext;
    private EditText mEditText;
    private ImageView mCleanView;
    private ImageView mHeaderView;
    private LinearLayout.LayoutParams mEditTextParams;
    private LinearLayout.LayoutParams mCleanViewParams;
    /**
     * When false, the watcher hides the clear button with GONE whatever the text is. The flag is
     * only read on the next text change, so setting it does not change visibility at once.
     */
    private boolean showCleanView = true;
    /**
     * Optional view shown only while the field is empty; it may stay null.
     */
    private TextView tv_point;

    public TextViewWithClean(Context context) {
        super(context);
        init(context, null);
    }

    public TextViewWithClean(Context context,AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * defStyle is not passed on, so this constructor builds the same view as the two-argument one.
     */
    public TextViewWithClean(Context context,AttributeSet attrs, int defStyle){
        super(context,attrs);
        init(context,attrs);
    }

    public void setBackground(){
        setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    @SuppressLint("ResourceAsColor") private void init(Context context, AttributeSet attrs) {
        this.mContext = context;
        setOrientation(HORIZONTAL);
        setPadding(0, 0, 0, 0);
        // attrs is null from the one-argument constructor; obtainStyledAttributes then yields
        // defaults, so the read below falls back to true.
        TypedArray mTypeArray = context.obtainStyledAttributes(attrs, R.styleable.TextViewWithClean);
        // Index 0 is the first attribute of the TextViewWithClean styleable; true or missing gives
        // the transparent background.
        boolean isTranslate = mTypeArray.getBoolean(0,true);

        if(isTranslate){
            setBackgroundColor(getResources().getColor(R.color.transparent));
        }else {
            setBackgroundResource(R.drawable.activity_regist_bg_et);
        }

        // initListeners dereferences mCleanView and mEditText, so the views must be built first.
        initViews(attrs);
        initListeners();
        mTypeArray.recycle();
    }

    public EditText getEditText() {
        return mEditText;
    }

    public ImageView getImageView() {
        return mCleanView;
    }

    /**
     * The call order fixes the child order: header at index 0, edit text at 1, clear button at 2.
     */
    private void initViews(AttributeSet attrs) {
        initHeaderView();
        initEditText(attrs);
        initCleanView();

    }

    private void initHeaderView() {
        mHeaderView = new ImageView(mContext);
        LinearLayout.LayoutParams mHeaderViewParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mHeaderViewParams.gravity = Gravity.CENTER_VERTICAL;
        mHeaderView.setPadding(DensityUtils.dip2px(mContext, 10), 0 , DensityUtils.dip2px(mContext, 0), 0);
        mHeaderView.setVisibility(View.INVISIBLE);
        addView(mHeaderView, mHeaderViewParams);

    }

    @SuppressLint("NewApi") private void initEditText(AttributeSet attrs) {
        mEditText = new EditTextPasteListener(mContext);
        // Width 0 with weight 1 lets the edit text take all the width left over by the header and
        // the clear button.
        mEditTextParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        mEditText.setBackgroundDrawable(null);
        mEditText.setSingleLine(true);
        mEditText.setEllipsize(TextUtils.TruncateAt.END);
        mEditText.setTextColor(Color.parseColor("#7B7B7B"));
        mEditText.setTextSize(15);
        mEditText.setPadding(DensityUtils.dip2px(mContext, 9), DensityUtils.dip2px(mContext, 5), 0, DensityUtils.dip2px(mContext, 5));
        mEditText.setGravity(Gravity.CENTER_VERTICAL);
        mEditText.setHintTextColor(Color.parseColor("#b2b2b2"));
        mEditTextParams.weight = 1f;
        mEditTextParams.gravity = Gravity.CENTER;
        addView(mEditText, mEditTextParams);
        // The tag of this layout, split on "_", sets up the field. "Password_psw" gives hint
        // "Password" and a password input type. "Mobile_phone" gives a phone keypad and tags the
        // inner field "phone", so pasted text gets filtered. A tag with no underscore only sets
        // the hint.
        if (getTag() != null)  {
            String[] strArray = getTag().toString().split("_");
            if (strArray != null)  {
                if (strArray.length > 0) {
                    mEditText.setHint(strArray[0]);
                }
                if (strArray.length > 1) {
                    if ("psw".equals(strArray[1])) { //输入密码
                        mEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    } else if ("phone".equals(strArray[1])) {
                        mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                        mEditText.setTag("phone");
                    }
                }
            }
        }
    }

    /**
     * setText fires the watcher, which updates the clear button. The cursor then moves to the end,
     * using the field's own length so the position stays in range.
     */
    public void setText(String mText) {
        mEditText.setText(mText);
        mEditText.setFocusable(true);
        mEditText.setSelection(mEditText.getText().length());
    }

    public void addTextChangedListener(TextWatcher watcher) {
        if (mEditText != null) {
            mEditText.addTextChangedListener(watcher);
        }
    }

    /**
     * Returns null only when the edit text was never built; otherwise the current contents, which
     * may be empty.
     */
    public String getEditString(){
        if(mEditText==null)
            return null;
        return mEditText.getText().toString();
    }

    private void initCleanView() {
        mCleanView = new ImageView(mContext);
        mCleanViewParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mCleanView.setImageResource(R.drawable.btn_clear);
        mCleanViewParams.gravity = Gravity.CENTER_VERTICAL;
        mCleanView.setPadding(DensityUtils.dip2px(mContext, 5), DensityUtils.dip2px(mContext, 5) ,DensityUtils.dip2px(mContext, 15), DensityUtils.dip2px(mContext, 5));
        // It starts INVISIBLE, keeping its space, until the watcher sees text.
        mCleanView.setVisibility(View.INVISIBLE);
        addView(mCleanView, mCleanViewParams);
    }

    public void setHeaderViewImageResource(int resId) {
        mHeaderView.setVisibility(View.VISIBLE);
        // This left padding is 15 raw pixels, not converted from dip like the other paddings.
        this.setPadding(15, 0, 0 , 0);
        mHeaderView.setImageResource(resId);
    }

    private void initListeners() {
        mCleanView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Clearing fires afterTextChanged with empty text, which hides this button and
                // shows tv_point.
                mEditText.setText("");
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // There are three cases. With the flag off, GONE frees the button's space for the
                // edit text. With text present, the button shows. With the field empty, INVISIBLE
                // keeps the button's slot and tv_point appears.
                if(!showCleanView){
                    if(tv_point!=null)
                        tv_point.setVisibility(INVISIBLE);
                    mCleanView.setVisibility(GONE);
                }else if (s.length() > 0) {
                    if(tv_point!=null)
                        tv_point.setVisibility(INVISIBLE);
                    mCleanView.setVisibility(VISIBLE);
                } else {
                    if(tv_point!=null)
                        tv_point.setVisibility(VISIBLE);
                    mCleanView.setVisibility(INVISIBLE);
                }
            }
        });

    }
    public void setShowCleanView(boolean b){
        showCleanView = b;
    }
    /**
     * The view is only toggled from the watcher, so its state reflects the most recent text
     * change.
     */
    public void setShowPoint(TextView tv){
        tv_point = tv;
    }


}
