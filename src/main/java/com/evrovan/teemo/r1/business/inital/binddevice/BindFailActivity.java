/*
 * Shows the result screen for a failed device binding, choosing its title, description, image,
 * button label and button visibility from the integer "errnum" extra. onCreate loads the two
 * string arrays and resolves the text and label. initView then finds the views and applies them.
 * The confirm button, the back key and the nav back icon all end in finish.
 */
package com.evrovan.teemo.r1.business.inital.binddevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseActivity;

public class BindFailActivity extends BaseActivity implements  View.OnClickListener {
    /**
     * Static, so they are reloaded from resources on each onCreate and shared by all instances.
     */
    public static String[] bindErrorTitle ;
    public static  String[] bindErrorMsg ;
    private ImageView iv_error;
    private Button sureBtn;
    private String errtitle="绑定失败";
    private String errmsg="绑定失败";
    private TextView bindtitle;
    private TextView binddesc;
    private TextView bindfailques;
    private int errnum;
    private String btndesc;
    private TextView tv_nav_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bindfail);
        bindErrorTitle = getResources().getStringArray(R.array.binderrtitle);
        bindErrorMsg = getResources().getStringArray(R.array.binderrmsg);
        Intent intent = super.getIntent();
        // A missing extra gives 0, which is treated like any other index.
        errnum = intent.getIntExtra("errnum", 0);
        // Both arrays are indexed by errnum, but only the title array's length is checked. An
        // errnum at or beyond that length keeps the default text.
        if(errnum < bindErrorTitle.length){
            errtitle = bindErrorTitle[errnum];
            errmsg = bindErrorMsg[errnum];
        }
        // Codes 4, 5 and 6 get "重新绑定" and every other code gets "重新扫描"; for example, errnum 0
        // yields "重新扫描".
        if(errnum == 5 || errnum == 4){
            btndesc = "重新绑定";
        }else{
            if(errnum == 6){
                btndesc = "重新绑定";
            }else{
                btndesc = "重新扫描";
            }
        }
        initView();
    }

    private void initView() {
        iv_error = (ImageView) findViewById(R.id.iv_error);
        sureBtn = (Button) findViewById(R.id.surebtn);
        sureBtn.setOnClickListener(this);
        this.bindtitle = (TextView) findViewById(R.id.bindtitle);
        this.bindtitle.setText(errtitle);
        this.binddesc = (TextView) findViewById(R.id.binddesc);
        this.binddesc.setText(errmsg);
        this.sureBtn.setText(btndesc);
        this.bindfailques = (TextView)findViewById(R.id.ques);
        this.bindfailques.setOnClickListener(this);
        // Codes 3 and 7 hide the button, and 6 and 10 leave it as the layout defines. All other
        // codes force it visible, and 4 and 0 also swap the image.
        if(this.errnum==3){
            this.sureBtn.setVisibility(View.INVISIBLE);
        }else if(this.errnum==6){
            //保持按钮原样
        }else if(this.errnum == 7){
            this.sureBtn.setVisibility(View.INVISIBLE);
        }else if(this.errnum == 10){
            //保持按钮原样
        }else {
            if(this.errnum == 4) {
                iv_error.setImageResource(R.drawable.ic_page_default_3);
            }else if(this.errnum==0){
                iv_error.setImageResource(R.drawable.ic_page_default_9);
            }
            this.sureBtn.setVisibility(View.VISIBLE);
        }
        //nav
        tv_nav_title = (TextView) findViewById(R.id.activity_base_title_tv);
        tv_nav_title.setText("绑定设备");
        findViewById(R.id.activity_base_title_left_iv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.surebtn:
                // The button only finishes through goBack, the same path the back key takes.
                this.goBack();
                break;
            case R.id.activity_base_title_left_iv:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through goBack and consumed, so both exits behave the same.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.goBack();
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * A single exit point shared by the confirm button and the back key.
     */
    private void goBack(){
        this.finish();
    }
}
