/*
 * An EditText that steps into the paste action from the context menu. When the view's tag is the
 * string "phone", it replaces the clipboard text with the result of PhoneUtils.filterNumber, and
 * only then lets the normal paste run.
 */
package com.evrovan.teemo.r1.custom;

import android.content.Context;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.widget.EditText;

import com.evrovan.teemo.r1.utils.PhoneUtils;

public class EditTextPasteListener extends EditText {
    private static String tag;
    private static final int ID_PASTE = android.R.id.paste;
    public String pasteStr;
    public EditTextPasteListener(Context context) {
        super(context);
        init();
    }

    private void init() {
        if (getTag() != null) {
            tag = getTag().toString();
        }
    }

    public EditTextPasteListener(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }


    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == ID_PASTE) {
            if (getTag() != null && getTag().toString().equals("phone")) {
                ClipboardManager clip = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                pasteStr = PhoneUtils.filterNumber(clip.getText().toString());
                clip.setText(pasteStr);
            }
        }
        // The paste runs through the superclass after the clipboard was replaced, so the filtered
        // text is what gets inserted and what stays on the clipboard. Other menu ids pass through
        // untouched.
        return super.onTextContextMenuItem(id);
    }
}
