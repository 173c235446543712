/*
 * Lets the user edit a title, prefilled from the "roleName" extra, and packs it into a Portraits
 * result only when it is non-blank; the back arrow returns nothing.
 */
package com.evrovan.teemo.r1.business.inital.role.customrole;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.bean.datasource.PortraitPackageBean;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;

/**
 * Custom title ("自定义称呼"): the user types a title of their own. It is returned as a level-3
 * portrait in the "Portraits" extra with RESULT_OK, the way RoleSelectFragment reads it; the
 * portrait url and id are the ones the caller passed in ("PortraitUrl", "PortraitId"), or "" when
 * none was passed, since the callers send portrait_id as a request field.
 */
public class CustomRoleActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_role;
    /**
     * Kept from onCreate until save(), which copies them into the result.
     */
    private String portraitUrl;
    private String portraitId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customrole);

        Intent intent = getIntent();
        String roleName = intent.getStringExtra("roleName");
        portraitUrl = intent.getStringExtra("PortraitUrl");
        portraitId = intent.getStringExtra("PortraitId");

        TextView title = (TextView) findViewById(R.id.activity_base_title_tv);
        title.setText("自定义称呼");
        ImageView ivLeftBtn = (ImageView) findViewById(R.id.activity_base_title_left_iv);
        ivLeftBtn.setOnClickListener(this);

        et_role = (EditText) findViewById(R.id.et_role);
        if (!StringUtils.isBlank(roleName)) {
            et_role.setText(roleName);
            // Puts the cursor after the prefilled text so typing continues at its end.
            et_role.setSelection(roleName.length());
        }
        Button btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                // Leaving without saving keeps the caller's current choice.
                setResult(Activity.RESULT_CANCELED);
                // The system back key needs no handling: an activity that never calls setResult
                // returns RESULT_CANCELED as well.
                finish();
                break;
            case R.id.btn_save:
                save();
                break;
        }
    }

    private void save() {
        // Trimmed before the blank check, so "  " is refused and " Mom " comes back as "Mom".
        String roleName = et_role.getText().toString().trim();
        if (StringUtils.isBlank(roleName)) {
            ViewUtils.showToast("请输入称呼");
            return;
        }
        // Only level, tag, url and id are set here; the portrait's other fields are not touched.
        PortraitPackageBean.Portraits portrait = new PortraitPackageBean.Portraits();
        portrait.level = 3;
        portrait.tag = roleName;
        portrait.url = portraitUrl == null ? "" : portraitUrl;
        portrait.id = portraitId == null ? "" : portraitId;
        Intent data = new Intent();
        data.putExtra("Portraits", portrait);
        // Finishing right after setResult delivers the Portraits extra to the caller's
        // onActivityResult.
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
