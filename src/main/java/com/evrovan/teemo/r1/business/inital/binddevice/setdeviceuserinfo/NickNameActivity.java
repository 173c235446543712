/*
 * Lets the user edit a nickname and returns it to the caller in the "nickname" extra. onCreate
 * fills the field from the incoming extra of the same name. onClick ends the screen in one of two
 * ways: with SETNAME and the typed text, or, from the title bar's back icon, with BACKNAV and an
 * empty string.
 */
package com.evrovan.teemo.r1.business.inital.binddevice.setdeviceuserinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.utils.StringUtils;

public class NickNameActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Result codes the caller reads; both are nonzero, so neither equals RESULT_CANCELED (0).
     */
    public static final int SETNAME = 1;
    public static final int BACKNAV = 2;

    private EditText nicknameEditText;
    private String mNickname;
    private Button btn_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setnickname);
        nicknameEditText = (EditText) findViewById(R.id.tv_nickname);
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        TextView titile = (TextView) findViewById(R.id.activity_base_title_tv);
        titile.setText("TA的昵称");
        ImageView ivLeftBtn = (ImageView) findViewById(R.id.activity_base_title_left_iv);
        ivLeftBtn.setOnClickListener(this);

        mNickname = getIntent().getStringExtra("nickname");
        // Only a non-blank incoming nickname is copied into the field.
        if (!StringUtils.isBlank(mNickname)) {
            nicknameEditText.setText(mNickname);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.activity_base_title_left_iv:
                Intent data=new Intent();
                data.putExtra("nickname", "");
                setResult(BACKNAV ,data);
                finish();
                break;
            case R.id.btn_save:
                setNickName();
                break;
        }
    }

    public void setNickName(){
        Intent data=new Intent();
        // The text is returned exactly as typed, and an empty field returns an empty string.
        String nickname = nicknameEditText.getText().toString();
        data.putExtra("nickname", nickname);
        setResult(SETNAME,data);
        finish();
    }

}
