/*
 * Item-click listener for a list in PhotoFoldFragment: it forwards the tapped position to the
 * fragment's listener through onFoldChoose, between the trace engine's enter and exit calls.
 */
package com.evrovan.teemo.r1.business.home.familyalbum;

import android.view.View;
import android.widget.AdapterView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class PhotoFoldFragment$1 implements AdapterView.OnItemClickListener {
    final PhotoFoldFragment photoFoldFragment;

    PhotoFoldFragment$1(PhotoFoldFragment photoFoldFragment) {
        this.photoFoldFragment = photoFoldFragment;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        this.photoFoldFragment.listener.onFoldChoose(position);
        NBSEventTraceEngine.onItemClickExit();
    }
}
