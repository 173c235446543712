/*
 * Shows a two-option picker and returns the tapped option's label to the caller. The "type" extra
 * chooses between a sex picker and a user-type picker, and the "defaultCheck" extra decides which
 * option shows a check mark. onCreate reads both extras and hands them to init, which sets the
 * title, the two labels and the check marks. onClick returns the displayed label text of the
 * tapped item as the "value" extra with RESULT_OK, then closes.
 */
package com.evrovan.teemo.r1.business.inital.binddevice.setdeviceuserinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseActivity;

public class TypeSelectActtivity extends BaseActivity implements View.OnClickListener {

    private TextView itemName1;
    private TextView itemName2;
    private ImageView checkIcon_1;
    private ImageView checkIcon_2;
    private TextView titile;
    /**
     * Only 0 selects the sex picker in init; any other "type" value, not just 1, falls through to
     * the user-type picker.
     */
    public static int mSexType=0;
    public static int mUserType=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_select_acttivity);
        titile = (TextView) findViewById(R.id.activity_base_title_tv);
        checkIcon_1 = (ImageView) findViewById(R.id.type_1_check);
        checkIcon_2 = (ImageView) findViewById(R.id.type_2_check);
        itemName1 = (TextView) findViewById(R.id.type_1_name);
        itemName2 = (TextView) findViewById(R.id.type_2_name);
        findViewById(R.id.item_1).setOnClickListener(this);
        findViewById(R.id.item_2).setOnClickListener(this);
        findViewById(R.id.activity_base_title_left_iv).setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        String defaultCheck = bundle.getString("defaultCheck");
        // A missing "type" extra reads as 0, which equals mSexType, so it opens the sex picker.
        int type = bundle.getInt("type");
        init(defaultCheck, type);
    }

    private void init(String defaultType, int fromType) {
        if (fromType==mSexType) {
            titile.setText(R.string.inital_type_title1);
            itemName1.setText(R.string.inital_sex_male);
            itemName2.setText(R.string.inital_sex_female);

            // Either of two male label strings checks the first item, so a value stored under the
            // alternate string still matches; a value that fits neither option hides both check
            // marks.
            if (defaultType.equals(getResources().getString(R.string.inital_sex_male)) || defaultType.equals(getResources().getString(R.string.inital_sex_male_1))) {
                checkIcon_1.setVisibility(View.VISIBLE);
                checkIcon_2.setVisibility(View.GONE);
            } else if (defaultType.equals(getResources().getString(R.string.inital_sex_female)) || defaultType.equals(getResources().getString(R.string.inital_sex_female_1))) {
                checkIcon_1.setVisibility(View.GONE);
                checkIcon_2.setVisibility(View.VISIBLE);
            } else {
                checkIcon_1.setVisibility(View.GONE);
                checkIcon_2.setVisibility(View.GONE);
            }
        } else {
            titile.setText(R.string.inital_type_title2);
            itemName1.setText(R.string.inital_user_type1);
            itemName2.setText(R.string.inital_user_type2);
            // The user-type picker matches in the same way, but with one label per option.
            if (defaultType.equals(getResources().getString(R.string.inital_user_type1))) {
                checkIcon_1.setVisibility(View.VISIBLE);
                checkIcon_2.setVisibility(View.GONE);
            } else if (defaultType.equals(getResources().getString(R.string.inital_user_type2))) {
                checkIcon_1.setVisibility(View.GONE);
                checkIcon_2.setVisibility(View.VISIBLE);
            } else {
                checkIcon_1.setVisibility(View.GONE);
                checkIcon_2.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the back icon sets no result, so the caller gets the default RESULT_CANCELED
        // with no data; every branch still reaches finish.
        Intent mIntent = new Intent();
        if (v.getId()==R.id.item_1) {
            mIntent.putExtra("value", itemName1.getText().toString());
            setResult(RESULT_OK, mIntent);
        } else if (v.getId()==R.id.item_2) {
            mIntent.putExtra("value", itemName2.getText().toString());
            setResult(RESULT_OK, mIntent);
        }
        finish();
    }
}
