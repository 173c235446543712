/*
 * A fixed menu whose rows each build a fragment from the launch extras and push it, through show,
 * into a container that lies over the menu. A back-stack listener keeps that container visible
 * exactly while an entry is stacked, so the menu is covered while a screen is open and uncovered
 * again when Back pops it.
 */
package com.evrovan.teemo.r1.business.devmanager.childsafe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.business.devmanager.childsafe.eyeprotect.EyeProtectFrament;
import com.evrovan.teemo.r1.business.devmanager.childsafe.lightfilter.LightFilterFragment;
import com.evrovan.teemo.r1.business.devmanager.childsafe.r1password.R1PasswordFragment;
import com.evrovan.teemo.r1.business.devmanager.childsafe.timeagreement.TimeAgreementFragment;

/**
 * Child-safety menu of one device (extra "device"). Each row stacks its screen (eye protection,
 * light filter, R1 password, time agreement) in R.id.fl_child_safe_container over the menu, with
 * the launch extras as its arguments; Back returns to the menu.
 */
public class ChildSafeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * All four screens share this tag, so findFragmentByTag returns the one stacked last.
     */
    private static final String FRAGMENT_CHILD_SAFE_ITEM = "child_safe_item";

    private View mContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_safe);

        ((TextView) findViewById(R.id.activity_base_title_tv)).setText(R.string.child_safe);
        findViewById(R.id.activity_base_title_left_iv).setOnClickListener(this);
        findViewById(R.id.rl_eye_protect).setOnClickListener(this);
        findViewById(R.id.rl_light_filter).setOnClickListener(this);
        findViewById(R.id.rl_r1_password).setOnClickListener(this);
        findViewById(R.id.rl_time_agreement).setOnClickListener(this);

        // The container lies over the menu; it is shown (and takes the touches) only while a
        // screen is stacked in it.
        mContainer = findViewById(R.id.fl_child_safe_container);
        // Clickable makes the container consume touches on its empty areas instead of passing them
        // to the menu rows beneath.
        mContainer.setClickable(true);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateContainer();
            }
        });
        // The listener reacts only to later changes, so the current state is applied once; a back
        // stack restored after recreation shows the container at once.
        updateContainer();
    }

    private void updateContainer() {
        boolean stacked = getSupportFragmentManager().getBackStackEntryCount() > 0;
        mContainer.setVisibility(stacked ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                // The left arrow behaves like the system Back: it pops the open screen, or leaves
                // the activity when none is stacked.
                onBackPressed();
                break;
            case R.id.rl_eye_protect:
                // Every screen receives the same extras bundle, so each one gets the "device"
                // DeviceBean.
                show(EyeProtectFrament.newInstance(getIntent().getExtras()));
                break;
            case R.id.rl_light_filter:
                show(LightFilterFragment.newInstance(getIntent().getExtras()));
                break;
            case R.id.rl_r1_password:
                show(R1PasswordFragment.newInstance(getIntent().getExtras()));
                break;
            case R.id.rl_time_agreement:
                show(TimeAgreementFragment.newInstance(getIntent().getExtras()));
                break;
        }
    }

    private void show(Fragment fragment) {
        // addToBackStack(null) makes one Back undo this replace and show the menu again.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_child_safe_container, fragment, FRAGMENT_CHILD_SAFE_ITEM)
                .addToBackStack(null)
                .commit();
    }
}
