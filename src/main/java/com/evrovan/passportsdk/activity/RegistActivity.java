/*
 * Collects a phone number, SMS code and password in a form built in code, checks each field with
 * RegistManager.formatCheck, and calls RegistManager to send the code and to register. The client
 * id and secret travel in the intent extras and are handed to RegistManager.getInstance on create.
 * Only a successful registration ends the screen; every failure shows a toast and leaves the form
 * open for another try.
 */
package com.evrovan.passportsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.RegistManager;

import org.json.JSONObject;

/**
 * Phone registration screen of RegistManager.registOnUI: phone number, SMS code (with a button
 * that sends it), password. A successful registration ends the screen with RESULT_OK and the
 * server's result as the "result" extra, which RegistManager.onActivityResultData reads.
 */
public class RegistActivity extends Activity {
    private static final String EXTRA_CLIENT_ID = "client_id";
    private static final String EXTRA_CLIENT_SECRET = "client_secret";
    private static final String EXTRA_RESULT = "result";

    private RegistManager mRegistManager;
    private EditText mPhoneEdit;
    private EditText mCodeEdit;
    private EditText mPasswordEdit;

    public static void startForResult(Activity activity, String clientId, String clientSecret, int requestCode) {
        Intent intent = new Intent(activity, RegistActivity.class);
        intent.putExtra(EXTRA_CLIENT_ID, clientId);
        intent.putExtra(EXTRA_CLIENT_SECRET, clientSecret);
        // The result reaches RegistManager only when requestCode is RegistManager.REQUEST_CODE,
        // since LoginManagerFactory routes by that code.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Missing extras give a null id and secret, which are passed on as they are.
        mRegistManager = RegistManager.getInstance(this, intent.getStringExtra(EXTRA_CLIENT_ID),
                intent.getStringExtra(EXTRA_CLIENT_SECRET));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        mPhoneEdit = new EditText(this);
        mPhoneEdit.setHint("手机号");
        mPhoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        layout.addView(mPhoneEdit);

        mCodeEdit = new EditText(this);
        mCodeEdit.setHint("短信验证码");
        mCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        layout.addView(mCodeEdit);

        Button sendCodeButton = new Button(this);
        sendCodeButton.setText("获取验证码");
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmsCode();
            }
        });
        layout.addView(sendCodeButton);

        mPasswordEdit = new EditText(this);
        mPasswordEdit.setHint("密码(6-16位)");
        // The password variation takes effect only together with the text class, which hides the
        // typed characters.
        mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(mPasswordEdit);

        Button registButton = new Button(this);
        registButton.setText("注册");
        registButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regist();
            }
        });
        layout.addView(registButton);

        setContentView(layout);
    }

    /**
     * Shows the error of the first invalid input and returns false, or returns true.
     */
    private boolean check(RegistManager.FormatCheckType type, String value) {
        // formatCheck returns -1 for valid input; any other value is an error code, which
        // getErrorMsg turns into the toast text.
        int error = mRegistManager.formatCheck(type, value);
        if (error != -1) {
            Toast.makeText(this, mRegistManager.getErrorMsg(error), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void sendSmsCode() {
        // trim drops surrounding spaces, so a pasted number with spaces around it is checked and
        // sent without them.
        String phone = mPhoneEdit.getText().toString().trim();
        if (!check(RegistManager.FormatCheckType.PHONE, phone)) {
            return;
        }
        // Only the phone check runs before sending; the code and password fields may still be
        // empty.
        mRegistManager.sendSmsCode(RegistManager.AccountType.PHONE, phone, null, null, new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject result) {
                Toast.makeText(RegistActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                Toast.makeText(RegistActivity.this, errMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void regist() {
        String phone = mPhoneEdit.getText().toString().trim();
        String code = mCodeEdit.getText().toString().trim();
        // The password is not trimmed, so spaces typed at either end become part of it.
        String password = mPasswordEdit.getText().toString();
        // The checks short-circuit in the order phone, code, password, so only the first bad
        // field's message is shown; a bad phone together with a bad password shows only the phone
        // message.
        if (!check(RegistManager.FormatCheckType.PHONE, phone)
                || !check(RegistManager.FormatCheckType.VERIFYCODE, code)
                || !check(RegistManager.FormatCheckType.PASSWORD, password)) {
            return;
        }
        mRegistManager.regist(RegistManager.AccountType.PHONE, phone, password, code, new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject result) {
                // JSONObject is neither Parcelable nor Serializable, so the result travels as its
                // text.
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, result.toString()));
                finish();
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                Toast.makeText(RegistActivity.this, errMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
