/*
 * Shows a grid of Member entries taken from the "unbindbabys" extra below an inflated header, and
 * opens DeviceUserInfoActivity for the chosen entry while passing the "product_version" extra
 * along. onCreate calls initData, initView and setupView in that order. The adapter is built from
 * the list, then the views are found and the header added, and finally the adapter and listeners
 * are attached. Tapping the last adapter position opens the info screen without a member. Any
 * other position passes the Member stored at that index.
 */
package com.evrovan.teemo.r1.business.inital.binddevice.selectdeviceuser;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibo.sdk.utils.LogUtil;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.business.inital.binddevice.selectdeviceuser.adapter.SelectDeviceUesrAdapter;
import com.evrovan.teemo.r1.business.inital.binddevice.setdeviceuserinfo.DeviceUserInfoActivity;
import com.evrovan.teemo.r1.custom.GridViewWithHeaderAndFooter;
import com.evrovan.teemo.r1.bean.datasource.Member;

import java.util.ArrayList;

/**
 * 选择用户界面
 */
public class SelectDeviceUserActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SelectDeviceUserActivity.class.getSimpleName();
    // 导航栏
    private TextView tv_nav_title;
    private ImageView iv_nav_leftBtn;
    private GridViewWithHeaderAndFooter gridView;
    private SelectDeviceUesrAdapter adapter;
    private ArrayList<Member> unbindbabys;
    /**
     * Read once from the launching intent and forwarded unchanged on every item click.
     */
    private int product_version;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbindusers);
        initData();
        initView();
        setupView();
    }

    private void initData() {
        // Starts as an empty list, which is replaced by the extra when an intent is present. A
        // missing extra leaves it null.
        unbindbabys = new ArrayList<Member>();
        Intent intent = super.getIntent();
        if (intent!=null) {
            // Defaults to 0 when the launching intent has no such extra.
            product_version = intent.getIntExtra("product_version", 0);
            LogUtil.e(TAG,"product_version ====="+product_version);
            unbindbabys= (ArrayList<Member>) intent.getSerializableExtra("unbindbabys");
        }
        // The adapter receives the same list object that the click handler indexes into.
        adapter = new SelectDeviceUesrAdapter(this,unbindbabys);
    }

    @SuppressLint("InflateParams")
    private void initView() {
        // 导航栏
        iv_nav_leftBtn = (ImageView) findViewById(R.id.activity_base_title_left_iv);
        tv_nav_title = (TextView) findViewById(R.id.activity_base_title_tv);

        gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.grid);
        View header = LayoutInflater.from(this).inflate(R.layout.header_selectdevice_list,null);
        // initView runs before setupView, so the header is added before the adapter is set.
        gridView.addHeaderView(header);
    }

    @SuppressLint("InflateParams")
    private void setupView() {
        // 导航栏
        tv_nav_title.setText("");
        iv_nav_leftBtn.setOnClickListener(this);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // With getCount() of 4, position 3 takes this branch and sends only
                // product_version. Positions 0 to 2 fall to the else branch and also send
                // unbindbabys.get(position).
                if(position==adapter.getCount()-1){
                    Intent intent = new Intent();
                    intent.putExtra("product_version",product_version);
                    intent.setClass(SelectDeviceUserActivity.this, DeviceUserInfoActivity.class);
                    SelectDeviceUserActivity.this.startActivity(intent);
                }else{
                    // The click position is used directly as the list index.
                    Member member=unbindbabys.get(position);
                    Intent intent = new Intent();
                    intent.putExtra("product_version",product_version);
                    intent.putExtra("member", member);
                    intent.setClass(SelectDeviceUserActivity.this, DeviceUserInfoActivity.class);
                    SelectDeviceUserActivity.this.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_base_title_left_iv:// 导航栏
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and consumes the event, matching the nav back icon.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
