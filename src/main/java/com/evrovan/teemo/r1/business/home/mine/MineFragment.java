/*
 * Shows the signed-in user's profile page, with entries that each open another screen, and the
 * red-point badges for join requests, software updates and assistant messages. The fragment
 * creates its presenter in onCreate and asks it for user info whenever its view is created. The
 * presenter answers through the MineContract.View callbacks, which fill in the avatar and name and
 * redraw the badges. Badges are redrawn again on every onResume. Clicks on the entries are handled
 * in onClick, which logs a trace ping for most of them and then starts the matching activity.
 */
package com.evrovan.teemo.r1.business.home.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.bean.datasource.SessionBean;
import com.evrovan.teemo.r1.bean.datasource.UserInfo;
import com.evrovan.teemo.r1.bean.social.httptmp.http.RequestParams;
import com.evrovan.teemo.r1.business.chat.ChatActivity;
import com.evrovan.teemo.r1.business.diagnostic.DiagnosticInfoActivity;
import com.evrovan.teemo.r1.business.home.mine.family.FamilyInfoActivity;
import com.evrovan.teemo.r1.business.home.mine.myinfo.MyInfoActivity;
import com.evrovan.teemo.r1.business.home.mine.setting.AppSettingActivity;
import com.evrovan.teemo.r1.business.webview.WebviewActivity;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.http.config.HostConfig;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.trace.TraceManager;
import com.evrovan.teemo.r1.utils.HostConfigUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.RedPointUtils;
import com.evrovan.teemo.r1.utils.Utils;
import com.evrovan.teemo.r1.zxing.CaptureActivity;

@NBSInstrumented
public class MineFragment extends BaseFragment implements View.OnClickListener ,MineContract.View{
    private static final String TAG = MineFragment.class.getSimpleName();
    /**
     * Inflated once and kept, so later onCreateView calls reuse the same view tree instead of
     * inflating again.
     */
    private View view ;
    private View user;
    private View family ;
    private View bingDevice ;
    private View repairRequest ;
    private View help ;
    private View teemo_assistant ;
    private View appSettings ;
    private SimpleDraweeView userIcon;
    private TextView userName;
    private MinePresenter mPresenter;
    /**
     * Rebuilt from the host config each time the repair entry is clicked.
     */
    private String saleUrl="";//售后服务器地址;
    private TextView tv_applyJoinfamilyNum;//	申请加入家庭的人数
    private ImageView tv_app_update_redpoint;//软件升级的红点
    private ImageView tv_tmAssistant_redpoint;//Teemo助手的红点
    /**
     * Copied from the current user each time showUserInfo runs.
     */
    private String familyId;//当前用户的家庭id
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter exists before any view does; the first user-info request is made later,
        // from onCreateView.
        mPresenter = new MinePresenter(this);
        mPresenter.subscribe();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null){
            view = inflater.inflate(R.layout.fragment_my,null);
            user = view.findViewById(R.id.user_name);
            userIcon = (SimpleDraweeView) view.findViewById(R.id.user_name_icon);
            userName = (TextView) view.findViewById(R.id.user_name_text);
            family = view.findViewById(R.id.user_family) ;
            bingDevice = view.findViewById(R.id.user_bind_new_device) ;
            repairRequest = view.findViewById(R.id.repair_request) ;
            help = view .findViewById(R.id.help) ;
            teemo_assistant = view.findViewById(R.id.teemo_assistant) ;
            appSettings = view.findViewById(R.id.app_setting) ;
            //红点
            tv_applyJoinfamilyNum = (TextView)view.findViewById(R.id.tv_applynum);
            tv_app_update_redpoint = (ImageView)view.findViewById(R.id.tv_app_update_redpoint);
            tv_tmAssistant_redpoint = (ImageView)view.findViewById(R.id.tv_tmAssistant_redpoint);
            // This listener is set only at inflation, unlike the entries wired in setupView.
            TextView tv_output = (TextView) view.findViewById(R.id.tv_log_output);
            tv_output.setOnClickListener(this);
        }
        // These two run on every onCreateView, even when the view is reused, so listeners are
        // re-set and user info is requested again each time.
        setupView();
        getValue();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.unsubscribe();
    }

    private void getValue(){
        mPresenter.getUserInfo();
    }

    private void setupView() {
        user.setOnClickListener(this);
        family.setOnClickListener(this);
        bingDevice.setOnClickListener(this);
        repairRequest.setOnClickListener(this);
        help.setOnClickListener(this);
        teemo_assistant.setOnClickListener(this);
        appSettings.setOnClickListener(this);
    }

    //处理红点
    public void handleRedPoint(){
        handleJoinFamilyRedPoint();
        handleSoftWareUpdateRedPoint();
        handleTmAssistantRedPoint();
    }
    //处理申请加入家庭红点
    public void handleJoinFamilyRedPoint(){
        if(tv_applyJoinfamilyNum != null) {
            int applyNum = RedPointUtils.joinFamilyApplyNum();
            // Example: 3 pending applications shows "3"; 0 clears the text and uses INVISIBLE,
            // which keeps the badge's space, while the other two badges use GONE.
            if (applyNum > 0) {
                tv_applyJoinfamilyNum.setText(applyNum + "");
                tv_applyJoinfamilyNum.setVisibility(View.VISIBLE);
            } else {
                tv_applyJoinfamilyNum.setText("");
                tv_applyJoinfamilyNum.setVisibility(View.INVISIBLE);
            }
        }

    }
    //处理软件升级红点
    public void handleSoftWareUpdateRedPoint(){
        boolean hasUpdate = RedPointUtils.hasSoftWareVersionUpdate();
        if(hasUpdate){
            tv_app_update_redpoint.setVisibility(View.VISIBLE);
        }else{
            tv_app_update_redpoint.setVisibility(View.GONE);
        }
    }
    //处理Teemo助手红点
    public void handleTmAssistantRedPoint(){
        boolean hasTmAssistantMsg = RedPointUtils.hasTmAssistantMessage();
        if(hasTmAssistantMsg){
            tv_tmAssistant_redpoint.setVisibility(View.VISIBLE);
        }else{
            tv_tmAssistant_redpoint.setVisibility(View.GONE);
        }
    }
    @Override
    public void onClick(View view) {
        // Each click is wrapped in the trace engine's enter and exit calls; every case except the
        // log output entry sends a "mine" click ping before navigating.
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()){
            case R.id.user_name:
                TraceManager.getInstance().sendPing("mine","click","minemyinfoset");
                Intent intent = new Intent(getActivity(),MyInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.user_family:
                TraceManager.getInstance().sendPing("mine","click","minefamily");
                Intent intent1= new Intent(getActivity(), FamilyInfoActivity.class);
                startActivity(intent1);
                break;
            case R.id.user_bind_new_device:
                TraceManager.getInstance().sendPing("mine","click","minebind");
                Intent qrcodeIntent = new Intent(getActivity(), CaptureActivity.class);
                startActivity(qrcodeIntent);
                break;
            case R.id.repair_request:
                TraceManager.getInstance().sendPing("mine","click","minefix");
                go2RepairActivity();
                break;
            case R.id.help:
                TraceManager.getInstance().sendPing("mine","click","minefaq");
                go2helpActivity();
                break;
            case R.id.teemo_assistant:
                TraceManager.getInstance().sendPing("mine","click","minefeedback");
                Intent intent2= new Intent(getActivity(), ChatActivity.class);
                SessionBean sb = new SessionBean();
                sb.chattype = 5;
                // The chat screen reads its session from the "session" extra.
                intent2.putExtra("session", sb);
                startActivity(intent2);
                break;
            case R.id.app_setting:
                TraceManager.getInstance().sendPing("mine","click","mineappsetting");
                Intent intent3= new Intent(getActivity(), AppSettingActivity.class);
                startActivity(intent3);
                break;
            case R.id.tv_log_output:
                Intent intent4 = new Intent(getActivity(), DiagnosticInfoActivity.class);
                startActivity(intent4);
                break;

        }
        NBSEventTraceEngine.onClickEventExit();
    }


    /**
     * Builds a signed login link for the after-sales web page and opens it in the in-app web view
     * with JumpType 1.
     */
    public void go2RepairActivity(){
        RequestParams params = new RequestParams();
        params.put("id",LoginRepository.getInstance().getUserId() + "");
        params.put("stamp",System.currentTimeMillis()+"");
        params.put("token",LoginRepository.getInstance().getToken());
        // The signature is computed from id, stamp and token, which must already be in params, and
        // is then added as the fourth parameter.
        params.put("sig", Utils.getSig(params));

         String str = params.getParamString();

        HostConfig hostConfig = HostConfigUtils.loadHostConfig();
        String websiteHost = hostConfig.getWebSite().getHost();
        String websitePort = hostConfig.getWebSite().getPort();
        // Example: host "h" and port "8080" give "h:8080", and the final url is
        // "h:8080/u/as/login_app?" followed by the encoded parameters.
        saleUrl = websiteHost + ":" + websitePort;

         String url = saleUrl + "/u/as/login_app" + "?" + str;

        Intent intent = new Intent(getActivity(),WebviewActivity.class);
        intent.putExtra("JumpType",1);
        intent.putExtra("url", url);
        startActivity(intent);
        // Only the base address is logged, without the query string that carries the token and
        // signature.
        LogUtils.e(TAG,"url===" + saleUrl + "/u/as/login_app");
    }
    public void go2helpActivity(){
        Intent intent = new Intent(getActivity(),WebviewActivity.class);
        // The help page uses a fixed address and passes a title, but no JumpType.
        intent.putExtra("url","http://faq.example/web/faqnew/r1/r1_question.html");
        intent.putExtra("title","常见问题列表");
        startActivity(intent);
    }


    @Override
    public void showUserInfo(UserInfo userInfo) {
        // Assumes userInfo and its profile are non-null.
        userIcon.setImageURI(userInfo.profile.photo_200);
        userName.setText(userInfo.profile.name);
        // Read from the user manager's current user rather than from the userInfo argument.
        familyId = R1UserManager.getInstance().currentUser.familyId;
        handleRedPoint();
    }

    @Override
    public void exitFamily() {
        // Leaving the family closes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    @Override
    public void refreshRedPoint() {
        handleRedPoint();
    }

    @Override
    public Activity getHostActivity() {
        // Both contract getters return null here; the fragment holds its presenter in mPresenter
        // instead.
        return null;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the badges each time the fragment returns to the foreground, so counts changed
        // on other screens show up.
        handleRedPoint();
    }

    public void initTranslucentStateBar(){
        // FLAG_TRANSLUCENT_STATUS exists from KITKAT on, so older versions skip it; the flag is
        // added to the host activity's window.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT){
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

}
