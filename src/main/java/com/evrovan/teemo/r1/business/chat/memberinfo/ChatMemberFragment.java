/*
 * Shows a chat's members in a five-column grid, followed by an add-member tile and a full-width
 * footer with the chat's icon, name and clear button. The SessionBean from the "session" argument
 * is the shared state: the footer reads its name and 200x200 photo, the rename result and the icon
 * upload update them, and back() returns the bean to the calling activity. Icon changes run the
 * camera or gallery, then Tools.startCrop, then ChangeNamePresenter.changeIcon, whose success
 * string this fragment parses as JSON. Renaming opens ChangeNameFragment in place of the content,
 * with this fragment as its target.
 */
package com.evrovan.teemo.r1.business.chat.memberinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.datasource.SessionBean;
import com.evrovan.teemo.r1.business.chat.changename.ChangeNameContract;
import com.evrovan.teemo.r1.business.chat.changename.ChangeNameFragment;
import com.evrovan.teemo.r1.business.chat.changename.ChangeNamePresenter;
import com.evrovan.teemo.r1.business.home.mine.family.invitemember.InviteMemberActivity;
import com.evrovan.teemo.r1.custom.cropImage.Tools;
import com.evrovan.teemo.r1.custom.dialog.CommonDialog;
import com.evrovan.teemo.r1.datasource.repository.ChatRepository;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.repository.UserRepository;
import com.evrovan.teemo.r1.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ChatMemberFragment extends BaseFragment implements View.OnClickListener, ChangeNameContract.View{

    /**
     * Request codes told apart in onActivityResult: the two picture sources, the step that uploads
     * icon.jpg, and the rename screen's result.
     */
    private static final int GALLERY_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;
    private static final int CHANGENAME_REQUEST_CODE = 3;
    /**
     * Chat members plus one trailing placeholder added in onCreate; adapter positions 0 to size-1
     * index this list, and position size is the footer.
     */
    private List<Member> members = new ArrayList<>();
    private RecyclerView mGrid;
    private SessionBean sessionBean;
    private MemberAdapter mAdapter;
    private ChangeNamePresenter mPresenter;

    /**
     * View types returned by getItemViewType; onCreateViewHolder tests the literal 1, which
     * matches TYPE_GRID.
     */
    private static final int TYPE_GRID = 1;
    private static final int TYPE_FOOT = 2;

    private String fileName;
    private static final String FRAGMENT_CHANGE_NAME = "fragment_change_name";

    public static ChatMemberFragment newInstance(Bundle bundle){
        ChatMemberFragment fragment = new ChatMemberFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionBean = (SessionBean) getArguments().getSerializable("session");
        // With no member list, only the placeholder is added, so the grid shows just the add tile
        // and the footer.
        if (sessionBean.member != null){
            members.addAll(sessionBean.member);
        }
        // placeholder entry rendered as the "add member" button
        Member add = new Member();
        add.user_id = "+1";
        members.add(add);
        mAdapter = new MemberAdapter();
        mPresenter = new ChangeNamePresenter(this);
    }

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        android.view.View root = inflater.inflate(R.layout.fragment_member, null);
        root.findViewById(R.id.activity_base_title_left_iv).setOnClickListener(this);
        ((TextView)root.findViewById(R.id.activity_base_title_tv)).setText(R.string.family_member);
        mGrid = (RecyclerView) root.findViewById(R.id.grid);
        GridLayoutManager layoutManager  = new GridLayoutManager(getActivity(), 5);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The footer takes all 5 spans so it sits on its own row; e.g. 6 members plus the
                // placeholder fill rows of 5 and 2, and the footer gets the next row.
                return mAdapter.getItemViewType(position) == TYPE_FOOT? 5 : 1;
            }
        });
        mGrid.setLayoutManager(layoutManager);
        mGrid.setAdapter(mAdapter);
        return root;
    }

    @Override
    public void onClick(android.view.View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()){
            case R.id.activity_base_title_left_iv:
                back();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Hands the possibly edited SessionBean back as the "session" extra with RESULT_OK and closes
     * the host activity; this is how rename and icon changes reach the caller.
     */
    public void back(){
        Intent result = new Intent();
        result.putExtra("session", sessionBean);
        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();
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
    public void showChangeSuccess(String result) {
        // Only icon changes arrive here, since this fragment's presenter is used only for
        // changeIcon; the rename screen uses its own presenter and returns through
        // onActivityResult.
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(result);
            // The "200x200" entry becomes the footer photo; if the key is missing or the string is
            // not JSON, the catch skips the update, the toast and the user refresh.
            String iconUrl = jsonObject.getString("200x200");
            sessionBean.photo_200 = iconUrl;
            mAdapter.notifyDataSetChanged();
            Toast.makeText(getActivity(), getString(R.string.change_success), Toast.LENGTH_SHORT).show();
            UserRepository.getInstance().updateUserInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showChangeFail(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    private class MemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType == 1? new VH(LayoutInflater.from(getActivity()).inflate(R.layout.adapter_chat_member, parent, false))
                    : new FamilyVH(LayoutInflater.from(getActivity()).inflate(R.layout.adapter_chat_family, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof VH){
                VH vh = (VH)holder;
                final Member member = members.get(position);
                // The placeholder tile shows the invite icon and opens InviteMemberActivity on
                // tap; real members show role_name when it is set, else name.
                if ("+1".equals(member.user_id)){
                    vh.name.setText("添加成员");
                    vh.icon.setImageResource(R.drawable.icon_member_invite);
                    vh.icon.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(android.view.View view) {
                            NBSEventTraceEngine.onClickEventEnter(view, this);
                            if (member.user_id.equals("+1")) {
                                Intent intents = new Intent();
                                intents.setClass(getActivity(), InviteMemberActivity.class);
                                startActivity(intents);
                            }
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                }else {
                    vh.name.setText(TextUtils.isEmpty(member.role_name) ? member.name : member.role_name);
                    vh.icon.setImageURI(member.getIconUrl());
                }
            }else {
                // The footer reads the chat's photo and name from sessionBean on every bind, so
                // notifyDataSetChanged after a change is enough to show the new values.
                FamilyVH vh = (FamilyVH) holder;
                vh.icon.setImageURI(sessionBean.photo_200);
                vh.name.setText(sessionBean.name);

                // Tapping the icon area opens the picture-source dialog, tapping the name opens
                // the rename screen, and the clear button asks for confirmation before clearing
                // the history.
                vh.iconLay.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        show();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });

                vh.name.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        NBSEventTraceEngine.onClickEventEnter(view, this);
                        changeChatName();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });

                vh.clear.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        NBSEventTraceEngine.onClickEventEnter(view, this);
                        showClearDialog();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
        }

        /**
         * Opens ChangeNameFragment with the chat id and current name, replacing the activity
         * content and adding to the back stack so that back returns here. The target fragment and
         * CHANGENAME_REQUEST_CODE route its success result to onActivityResult.
         */
        public void changeChatName(){
            Bundle bundle = new Bundle();
            bundle.putString("familyId", sessionBean.chat_id);
            bundle.putString("name", sessionBean.name);
            Fragment changeNameFragment = ChangeNameFragment.newInstance(bundle);
            changeNameFragment.setTargetFragment(ChatMemberFragment.this, CHANGENAME_REQUEST_CODE);
            getActivity().getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                    changeNameFragment, FRAGMENT_CHANGE_NAME).addToBackStack(null).commit();
        }


        @Override
        public int getItemCount() {
            // One more than the members list, for the footer; e.g. 3 members plus the placeholder
            // give 5 items: members at 0 to 2, the add tile at 3 and the footer at 4.
            return members == null? 1 : members.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == members.size()? TYPE_FOOT : TYPE_GRID;
        }
    }
    private class VH extends RecyclerView.ViewHolder{
        private SimpleDraweeView icon;
        private TextView name;

        public VH(android.view.View itemView) {
            super(itemView);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
        }
    }

    private class FamilyVH extends  RecyclerView.ViewHolder{

        private SimpleDraweeView icon;
        private TextView name;
        private android.view.View clear;
        private android.view.View iconLay;

        public FamilyVH(android.view.View itemView) {
            super(itemView);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.family_icon);
            name = (TextView) itemView.findViewById(R.id.family_name);
            clear = itemView.findViewById(R.id.clear);
            iconLay = itemView.findViewById(R.id.icon_lay);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds so the footer shows a name or photo that changed while this fragment was off
        // screen.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than a cancel is handled, including the RESULT_OK sent directly by the
        // rename screen.
        if (resultCode != android.app.Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case GALLERY_REQUEST_CODE:
                    if (data != null) {
                        // Gallery pick: the chosen image's Uri goes to Tools.startCrop.
                        Tools.startCrop(this, data.getData());
                    }
                    break;
                case CAMERA_REQUEST_CODE:
                    // Camera: the capture was asked to write faceImage.jpg at the external storage
                    // root, so that file is handed to Tools.startCrop; without storage only a
                    // toast is shown.
                    if (Tools.hasSdcard()) {
                        File tempFile = new File(Environment.getExternalStorageDirectory() + "/faceImage.jpg");
                        Tools.startCrop(this, Uri.fromFile(tempFile));
                    } else {
                        Toast.makeText(MyApplication.getInstance(), "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
                    }
                    break;
                case RESULT_REQUEST_CODE:
                    if (data != null) {
                        // Uploads a fixed icon.jpg in the app's files directory (the parent of
                        // getFilesDir plus /files/); the returned data is only checked for null
                        // and never read.
                        String srcPath = MyApplication.getInstance().getFilesDir().getParent().concat("/files/")
                                .concat("icon.jpg");
                        mPresenter.changeIcon(sessionBean.chat_id, srcPath);
                    }
                    break;
                case CHANGENAME_REQUEST_CODE:
                    if (data != null) {
                        String chatName = data.getStringExtra("chatName");
                        // Only a non-null name replaces the session name; the footer refreshes in
                        // onResume.
                        if (chatName != null){
                            sessionBean.name = chatName;
                        }
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void show() {
        final Dialog bottomDialog = new Dialog(getActivity(), R.style.BottomDialog);
        android.view.View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_content_normal, null);
        bottomDialog.setContentView(contentView);
        // Widens the content to the full screen width so the bottom sheet spans the display.
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.show();
        contentView.findViewById(R.id.camera_take).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 判断存储卡是否可用，存储照片文件
                if (Tools.hasSdcard()) {
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileUtils.getUriForFile(getActivity(), new File(Environment
                                    .getExternalStorageDirectory() + "/", "faceImage.jpg")));
                }
                // Started even without storage; then no output file is requested, and
                // onActivityResult only shows a toast.
                startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                bottomDialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        contentView.findViewById(R.id.picture_take).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Picks from external image media; the result arrives under GALLERY_REQUEST_CODE.
                Intent intentFromGallery = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intentFromGallery, GALLERY_REQUEST_CODE);
                bottomDialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        contentView.findViewById(R.id.cancel).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                bottomDialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    private void showClearDialog(){
        CommonDialog.showDeleteDialog(getActivity(), getString(R.string.clear_chat_toast),
                getString(R.string.cancel), new CommonDialog.Callback() {
            @Override
            public void ok() {
                // Confirming clears the chat for the logged-in user id and this chat id; the
                // member list here is left unchanged, and cancel does nothing.
                ChatRepository.getInstance().clearChat(LoginRepository.getInstance().getUserId(), sessionBean.chat_id);
            }

            @Override
            public void cancel() {

            }
        });
    }

}
