/*
 * Shows one pending request to join the family, taken from a NoticeTcpMessage in the fragment
 * arguments, and lets the user ignore it or approve it with a chosen permission level. The
 * arguments are read in onCreate, so the name, description, photo URL and apply id are ready when
 * onCreateView inflates the layout, looks up the views and fills them. The two radio rows write
 * the shared privilege field, which agreeJoin later turns into the permission parameter. Ignoring
 * only deletes the locally stored request, while agreeing posts to the server and deletes the
 * local copy once the server answers with code 200.
 */
package com.evrovan.teemo.r1.business.home.mine.family.joinfamilyapply;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.tcp.data.NoticeTcpMessage;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.service.RequestService;
import com.evrovan.teemo.r1.datasource.source.local.JoinFamilyApplyLocalSource;
import com.evrovan.teemo.r1.http.Exception.MyHttpException;
import com.evrovan.teemo.r1.http.HttpManager;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.utils.SimpleDraweeViewUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class JoinFamilyApplyDetailFragment extends BaseFragment implements View.OnClickListener{
    private SimpleDraweeView iv_headpic;

    /**
     * The request message from the arguments; only initData reads it.
     */
    private NoticeTcpMessage applyOrRmJionFamily;
    private  String name;
    private  String headpicUrl;
    private String des;
    /**
     * Server id of the request, used as the key for the local delete and for the approve call.
     */
    private String applybindId;
    private RelativeLayout rl_privilege_normal ;
    private RelativeLayout rl_privilege_supper ;

    private TextView tv_desc ;
    private TextView tv_igonre_btn ;
    private TextView tv_aggree_btn ;


 private     ImageView iv_privilegage_normal;
 private     ImageView iv_privilegage_supper;
 private TextView tv_name ;
//1有权限 0没有
  private  int privilege ;

    /**
     * The extras must carry the NoticeTcpMessage under "apply", because initData reads it with no
     * check.
     */
    public static JoinFamilyApplyDetailFragment newInstance(Bundle extras)
    {
        JoinFamilyApplyDetailFragment fragment = new JoinFamilyApplyDetailFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * The framework recreates fragments through a no-argument constructor, so all state has to
     * come from the arguments set in newInstance.
     */
    public JoinFamilyApplyDetailFragment() {
        //必须为默认的构造方法
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before onCreateView, so the values that setupView shows are already set.
        initData ();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_joinfamilyapply,null);
        // initView has to run first, because setupView and selectPrivilege write to the views it
        // looks up.
        initView (view);
        setupView ();
        return view;
    }
    public  void initData ()
    {
        // Bundle.get returns null when the key is absent, and the next line reads a field from the
        // result, so the "apply" argument is required.
        applyOrRmJionFamily = (NoticeTcpMessage)getArguments().get ("apply");
        name = applyOrRmJionFamily.from_user_name;
        // Without a photo the URL falls back to an empty string instead of null.
        if(applyOrRmJionFamily.from_user_photo!=null)
        {
            headpicUrl = R1UserManager.getUserIconFromJSONStr(applyOrRmJionFamily.from_user_photo );
        }else
        {
            headpicUrl = "";
        }
        // The description is a fixed prefix followed by the role name from the message.
        des = "我是你的" +applyOrRmJionFamily.role_name;
        applybindId = applyOrRmJionFamily.applybind_id;
    }

    public  void initView (View view)
    {

        // The back arrow gets its own listener, which closes the screen through onBackPressed.
        view.findViewById (R.id.activity_base_title_left_iv).setOnClickListener (new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        TextView textView = (TextView)view.findViewById (R.id.activity_base_title_tv);
        textView.setText (R.string.family_member);
        tv_name    = view.findViewById (R.id.tv_name );
        tv_desc =view.findViewById (R.id.tv_des );
        iv_headpic = view.findViewById (R.id.iv_headpic);
        iv_privilegage_normal = view.findViewById (R.id.iv_privilegage_normal );
        iv_privilegage_supper = view.findViewById (R.id.iv_privilegage_super );
        rl_privilege_normal = view.findViewById (R.id.rl_privilege_normal );
        rl_privilege_supper = view.findViewById (R.id.rl_privilege_super );
        tv_igonre_btn = view.findViewById (R.id.tv_ignore_btn );
        tv_aggree_btn = view.findViewById (R.id.tv_aggree_btn );

        // Each radio row and its icon share this fragment's onClick, which maps both ids of a row
        // to the same privilege choice.
        tv_igonre_btn.setOnClickListener (this);
        tv_aggree_btn.setOnClickListener (this);
        iv_privilegage_normal.setOnClickListener (this);
        iv_privilegage_supper.setOnClickListener (this);
        rl_privilege_supper.setOnClickListener (this);
        rl_privilege_normal.setOnClickListener (this);

    }

    public void setupView ()
    {
        tv_name.setText (name);
        tv_desc.setText (des);
        SimpleDraweeViewUtils.show (iv_headpic,headpicUrl);
        // Starts on the super option, so privilege is 1 unless the user taps the normal row or its
        // icon.
        selectPrivilege (true);

    }



    @Override
    public void onClick(View view) {
        switch (view.getId ())
        {
            case R.id.activity_base_title_left_iv:
            {
                getActivity ().finish ();
                break;
            }
            // The row id and the icon id fall through to the same case, so tapping either one has
            // the same effect.
            case R.id.rl_privilege_normal:
            case R.id.iv_privilegage_normal:
            {
                selectPrivilege (false);
                break;
            }
            case R.id.rl_privilege_super:
            case R.id.iv_privilegage_super:
            {
                selectPrivilege (true);
                break;
            }
            case R.id.tv_ignore_btn:
            {
                ignoreJoin ();
                break;
            }
            case R.id.tv_aggree_btn:
            {
                agreeJoin ();
                break;
            }
            default:
            {break;}

        }
    }
   /**
    * Keeps the two radio icons and the privilege field in step: true turns the super icon on and
    * stores 1, and false turns the normal icon on and stores 0.
    */
   public  void selectPrivilege (boolean isSupper)
   {
       if(isSupper)
       {
           iv_privilegage_supper.setImageResource (R.drawable.icon_radio_on );
           iv_privilegage_normal.setImageResource (R.drawable.icon_radio_off);
           privilege=1;
       }else {
           iv_privilegage_supper.setImageResource (R.drawable.icon_radio_off );
           iv_privilegage_normal.setImageResource (R.drawable.icon_radio_on);
           privilege=0;
       }

   }
    /**
     * Dismisses the request on this device only: nothing is sent to the server, and the screen
     * closes at once.
     */
    public  void ignoreJoin ()
    {
        ViewUtils.showToast ("忽略");
        JoinFamilyApplyLocalSource joinFamilyApplyLocalSource = new JoinFamilyApplyLocalSource(MyApplication.getInstance());
        joinFamilyApplyLocalSource.deleteApply(applybindId);
        getActivity().finish();

    }
    /**
     * Builds the approval form from applybindId, the chosen privilege and the login token, sends
     * it on an IO thread and handles the reply on the main thread.
     */
    public  void agreeJoin ()
    {
        ViewUtils.showToast ("同意");
        RequestService requestService = HttpManager.getDefaultInstance().getDefaultService();
        Map<String,String> params = new HashMap<>();
        params.put("agree","1");
        params.put("applybind_id",applybindId);
        // selectPrivilege stores only 0 or 1, so the normal choice sends "2" and the super choice
        // sends "1,2".
        if(privilege==0)
        {
           params.put("permission","2");
        }else {
            params.put("permission","1,2");
        }
        params.put("token",LoginRepository.getInstance().getToken());
        Subscription subscription =  requestService.agreeejoinFamily( params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<String>>() {
                    @Override
                    public void onCompleted() {

                    }
                    @Override
                    public void onError(Throwable e) {

                        // Only MyHttpException errors reach the user; any other failure ends
                        // without a toast.
                        if(e instanceof MyHttpException)
                        {
                            MyHttpException  exception = (MyHttpException) e;

                            // For server code 1023 the local copy is removed if it still exists
                            // and the screen closes. The server message is shown as a toast either
                            // way.
                            if(exception.code==1023)
                            {
                                JoinFamilyApplyLocalSource  joinFamilyApplyLocalSource = new JoinFamilyApplyLocalSource(MyApplication.getInstance ());
                                if(joinFamilyApplyLocalSource.isApplyIdExists (applybindId)) {
                                    joinFamilyApplyLocalSource.deleteApply (applybindId);
                                }
                                   getActivity().finish ();
                            }
                            String msg = exception.msg;
                            ViewUtils.showToast (msg);
                        }

                    }
                    @Override
                    public void onNext(HttpResult<String> stringHttpResult) {
                        // Any code other than 200 leaves the request stored and the screen open.
                        if(stringHttpResult.getCode()==200)
                        {
                            JoinFamilyApplyLocalSource  joinFamilyApplyLocalSource = new JoinFamilyApplyLocalSource(MyApplication.getInstance ());
                            joinFamilyApplyLocalSource.deleteApply (applybindId);
                            getActivity().finish ();
                        }
                    }
                });
        // Tracked so that onDestroy can cancel a request that is still running.
        compositeSubscription.add (subscription);

    }

    /**
     * This field is initialised when the fragment is constructed, before any method can add to it.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();
    @Override
    public void onDestroy() {
        // Unsubscribing stops pending callbacks, which call getActivity(), from running after the
        // fragment is destroyed.
        compositeSubscription.unsubscribe();
        super.onDestroy();
    }
}
