/*
 * Edits a phone number and returns it to the caller through its own result codes rather than
 * RESULT_OK: SETINFO carries the typed text and BACKNAV carries an empty "info". Any existing
 * number passed in as "info" is shown for editing.
 */
package com.evrovan.teemo.r1.business.home.mine.myinfo;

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

public class InputPhoneActivity extends BaseActivity implements View.OnClickListener {

    public static final int BACKNAV = 0x02;
    public static final int SETINFO = 0x01;
    private Button btn_save;
    private EditText editText;
    private String info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setphone);
        editText = (EditText) findViewById(R.id.tv_info);
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        TextView tv_title = (TextView) findViewById(R.id.activity_base_title_tv);
        tv_title.setText("设置手机号码");
        ImageView iv_back = (ImageView) findViewById(R.id.activity_base_title_left_iv);
        iv_back.setOnClickListener(this);
        info = getIntent().getStringExtra("info");
        // Only a non-blank value is prefilled, so the field stays empty otherwise.
        if(!StringUtils.isBlank(info)){
            editText.setText(info);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                Intent intent = new Intent();
                intent.putExtra("info", "");
                // The empty "info" tells the caller nothing was entered, and BACKNAV lets it tell
                // this case apart from a save.
                setResult(BACKNAV, intent);
                finish();
                break;
            case R.id.btn_save:
                saveInfo();
                break;
        }
    }

    public void saveInfo() {
        Intent intent = new Intent();
        // The text is returned exactly as typed, and its format is not checked here.
        String info = editText.getText().toString();
        intent.putExtra("info", info);
        setResult(SETINFO, intent);
        finish();
    }
}
