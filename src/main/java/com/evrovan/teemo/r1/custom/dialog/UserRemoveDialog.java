/*
 * Shows a removal notice in an activity styled as a dialog. onCreate and onNewIntent both fill the
 * text from the current intent, so a notice delivered while the screen is open replaces the old
 * text. The ok button asks UserRepository to refresh the user info and then finishes the screen.
 */
package com.evrovan.teemo.r1.custom.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.datasource.repository.UserRepository;

/**
 * Dialog-style screen telling the user they were removed from a family. The notice text comes in
 * the "mContent" extra. Confirming refreshes the user info, so the screens that listen for it
 * drop the family, and closes the dialog.
 */
public class UserRemoveDialog extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_remove);
        // A tap outside does not close the screen.
        setFinishOnTouchOutside(false);
        showContent();
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh is only requested here; the screen closes without waiting for it.
                UserRepository.getInstance().updateUserInfo();
                finish();
            }
        });
    }

    @Override
    protected void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, which showContent then reads.
        setIntent(intent);
        showContent();
    }

    private void showContent() {
        TextView content = (TextView) findViewById(R.id.content);
        content.setText(getIntent().getStringExtra("mContent"));
    }
}
