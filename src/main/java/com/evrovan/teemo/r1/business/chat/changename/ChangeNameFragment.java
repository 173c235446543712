/*
 * Screen for editing a chat's name, opened with the chat id and current name in its arguments and
 * backed by a ChangeNamePresenter it creates in onCreate. Save trims the edited text and asks the
 * presenter to rename only when the text really changed. On success the new name goes to the
 * target fragment's onActivityResult under "chatName" with RESULT_OK, and then the screen pops
 * itself off the back stack. Failures only show a toast.
 */
package com.evrovan.teemo.r1.business.chat.changename;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.base.BasePresenter;

@NBSInstrumented
public class ChangeNameFragment extends BaseFragment implements View.OnClickListener, ChangeNameContract.View{

    private EditText editText;
    private ChangeNamePresenter mPresenter;

    /**
     * Both are read from the "familyId" and "name" arguments in onCreate; name also serves as the
     * original value that save compares against.
     */
    private String familyId;
    private String name;
    public static Fragment newInstance(Bundle bundle){
        ChangeNameFragment fragment = new ChangeNameFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new ChangeNamePresenter(this);
        familyId = getArguments().getString("familyId");
        name = getArguments().getString("name");
    }

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        android.view.View root = inflater.inflate(R.layout.fragment_change_nickname, null);
        ((TextView)root.findViewById(R.id.activity_base_title_tv)).setText(R.string.change_family_name);
        root.findViewById(R.id.activity_base_title_left_iv).setOnClickListener(this);
        editText = (EditText) root.findViewById(R.id.nickname_text);
        root.findViewById(R.id.nickname_save).setOnClickListener(this);
        // Prefilled with the current name so that an unchanged save is caught by the equality test
        // in onClick.
        editText.setText(name);
        return root;
    }

    @Override
    public void onClick(android.view.View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()){
            case R.id.activity_base_title_left_iv:
                getActivity().onBackPressed();
                break;
            case R.id.nickname_save:
                String newName = editText.getText().toString().trim();
                // Nothing is sent when the original name is empty or the trimmed text equals it,
                // and no feedback is shown; e.g. name "Home" with text " Home " trims to "Home",
                // so save does nothing.
                if (!TextUtils.isEmpty(name) && !name.equals(newName)){
                    mPresenter.changeName(familyId, newName);
                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public Activity getHostActivity() {
        return null;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void showChangeSuccess(String name) {
        Toast.makeText(getActivity(), getString(R.string.change_success), Toast.LENGTH_SHORT).show();
        // The opening fragment sets the target along with its request code; without a target the
        // new name is only toasted, and the screen still closes.
        if (getTargetFragment() != null){
            Intent intent = new Intent();
            intent.putExtra("chatName", name);
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
        // Pops this fragment; the caller already holds the new name, because the result above is
        // delivered before the pop.
        getActivity().onBackPressed();
    }

    @Override
    public void showChangeFail(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
}
