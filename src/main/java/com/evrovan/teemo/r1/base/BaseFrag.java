/*
 * Contract through which a fragment handles a key press and returns a boolean result.
 */
package com.evrovan.teemo.r1.base;

import android.view.KeyEvent;

public interface BaseFrag {
    boolean onKeyDown(int keyCode, KeyEvent event);
}
