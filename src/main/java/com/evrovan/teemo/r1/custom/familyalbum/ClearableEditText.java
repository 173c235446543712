/*
 * Keeps its own list of the text watchers added to it, so clearTextWatcher can remove them all at
 * once, which EditText offers no single call for. addTextChangedListener and
 * removeTextChangedListener keep the list in step with the view's watchers, and clearTextWatcher
 * empties both.
 */
package com.evrovan.teemo.r1.custom.familyalbum;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * An EditText whose text watchers can all be removed at once, for rows that are rebound to
 * another item in a recycled list.
 */
public class ClearableEditText extends EditText {
    /**
     * Mirrors the watchers registered through addTextChangedListener; it stays null until the
     * first one is added.
     */
    private List<TextWatcher> mWatchers;

    public ClearableEditText(Context context) {
        super(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // The list is created lazily: the super constructor may add watchers before fields are
        // initialised.
        if (mWatchers == null) {
            mWatchers = new ArrayList<>();
        }
        mWatchers.add(watcher);
        super.addTextChangedListener(watcher);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        if (mWatchers != null) {
            // Removes the first equal entry, so a watcher added twice needs two removals.
            mWatchers.remove(watcher);
        }
        super.removeTextChangedListener(watcher);
    }

    /** Removes every watcher added through addTextChangedListener. */
    public void clearTextWatcher() {
        if (mWatchers == null) {
            return;
        }
        for (TextWatcher watcher : mWatchers) {
            // Calls the super method directly, so the list is not changed while it is being
            // iterated.
            super.removeTextChangedListener(watcher);
        }
        // After this, adds and removes start again from an empty list.
        mWatchers.clear();
    }
}
