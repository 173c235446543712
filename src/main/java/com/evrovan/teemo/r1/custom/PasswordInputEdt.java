/*
 * A four-digit PIN entry built on EditText. init fixes the input rules and paints, and a
 * TextWatcher redraws the field and notifies the listener after each edit. onDraw paints boxes and
 * dots in place of the text. setCurrentText and closeKeybord let callers fill the field and hide
 * the keyboard.
 */
package com.evrovan.teemo.r1.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * A numeric password field drawn as four boxes with a dot per typed digit. The listener hears
 * every change and, once all four digits are in, the finished password.
 */
public class PasswordInputEdt extends EditText {
    private static final int PASSWORD_LENGTH = 4;

    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private onInputOverListener mListener;

    public interface onInputOverListener {
        /** Called with the whole password once all digits are typed. */
        void onInputOver(String s);

        /** Called with the current text after every change. */
        void textChanged(String s);
    }

    public PasswordInputEdt(Context context) {
        super(context);
        init();
    }

    public PasswordInputEdt(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PasswordInputEdt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        // The length filter caps the text at 4 characters, so a pasted "123456" keeps only "1234".
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setCursorVisible(false);
        // With long click off, the field offers no copy and paste menu.
        setLongClickable(false);
        // The transparent background leaves only the boxes drawn in onDraw visible.
        setBackgroundColor(Color.TRANSPARENT);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(density);
        // The border stroke is 1 dp wide.
        mBorderPaint.setColor(Color.parseColor("#CCCCCC"));
        mDotPaint.setStyle(Paint.Style.FILL);
        mDotPaint.setColor(Color.parseColor("#333333"));
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // invalidate() makes onDraw add or remove a dot for the new length.
                invalidate();
                if (mListener != null) {
                    mListener.textChanged(text);
                    // onInputOver fires each time the text reaches 4 digits. Deleting the last
                    // digit and typing it again fires it again, and setCurrentText("1234") fires
                    // it too. With no listener, neither callback runs.
                    if (text.length() == PASSWORD_LENGTH) {
                        mListener.onInputOver(text);
                    }
                }
            }
        });
    }

    public void setOnInputOverListener(onInputOverListener listener) {
        mListener = listener;
    }

    public void setCurrentText(String text) {
        setText(text);
        // The selection goes to the end so the next digit is appended after the set text.
        setSelection(getText().length());
    }

    public String getCurrentText() {
        return getText().toString();
    }

    public void closeKeybord() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text itself is not drawn: each box shows a dot for a typed digit.
        float density = getResources().getDisplayMetrics().density;
        float gap = 10 * density;
        float half = mBorderPaint.getStrokeWidth() / 2;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The box side is the smaller of a quarter of the width left after three gaps and the
        // inner height. With density 2, a 300 px inner width and an 80 px height: gap 20, box =
        // min((300 - 60) / 4, 80) = 60.
        float box = Math.min((width - gap * (PASSWORD_LENGTH - 1)) / PASSWORD_LENGTH, height);
        // Any spare width is split on both sides. In the example 300 - 240 - 60 = 0, so the boxes
        // start at the left padding, and top = 10 centres them in the 80 px height.
        float left = getPaddingLeft() + (width - box * PASSWORD_LENGTH - gap * (PASSWORD_LENGTH - 1)) / 2;
        float top = getPaddingTop() + (height - box) / 2;
        int typed = getText().length();
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            float l = left + i * (box + gap);
            // Each rect is inset by half the stroke so the border line falls wholly inside the
            // box.
            mRect.set(l + half, top + half, l + box - half, top + box - half);
            canvas.drawRoundRect(mRect, 4 * density, 4 * density, mBorderPaint);
            if (i < typed) {
                // Dots fill the boxes from the left, one per typed digit, with a radius of an
                // eighth of the box: 7.5 px in the example.
                canvas.drawCircle(l + box / 2, top + box / 2, box / 8, mDotPaint);
            }
        }
    }
}
