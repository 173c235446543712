/*
 * Final onboarding screen. The title bar's back icon is hidden, so the button and the Back key are
 * the only ways out, and both go home the same way.
 */
package com.evrovan.teemo.r1.business.inital.binddevice.bindfinish;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.business.home.HomeActivity;
import com.evrovan.teemo.r1.datasource.repository.UserRepository;

/**
 * Shown once a device is bound or the family was joined at once. The user info is refreshed
 * right away, so the new family and device reach R1UserManager and the UserInfo listeners; the
 * button (or Back) opens the home screen on a fresh task, dropping the onboarding screens behind.
 */
public class BindFinishActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindfinish);

        TextView tv_nav_title = (TextView) findViewById(R.id.activity_base_title_tv);
        tv_nav_title.setText("绑定成功");
        findViewById(R.id.activity_base_title_left_iv).setVisibility(View.INVISIBLE);
        Button btn_enter = (Button) findViewById(R.id.btn_enter);
        btn_enter.setOnClickListener(this);

        // Runs on every creation, including after a configuration change, so the refresh can be
        // asked for more than once; this screen does not wait for its result.
        UserRepository.getInstance().updateUserInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_enter:
                jump2Home();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so the default finish never runs and the user cannot step
        // back into onboarding.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            jump2Home();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void jump2Home() {
        Intent intent = new Intent(this, HomeActivity.class);
        // NEW_TASK together with CLEAR_TASK makes HomeActivity the root of a fresh task, which
        // already drops this screen; finish() then ends it explicitly.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
