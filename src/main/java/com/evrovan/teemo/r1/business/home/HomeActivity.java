/*
 * Hosts the main screen, where a bottom TabLayout switches four page fragments (TeemoHome, chat,
 * family circle, mine) inside one container, plus a comment input bar shared with the
 * family-circle page. onCreate reads the starting page from the TabType extra, restores or creates
 * the fragments, builds the tabs for the user's device permission, and subscribes to RxBus events
 * pushed from the TCP side. Every page switch detaches the fragment held in currentFragment and
 * then attaches or adds the next one, so currentFragment and currentPage have to track what is on
 * screen. Users without permission get three tabs with TeemoHome dropped, which shifts each
 * remaining tab's position down by one. Tab red points are refreshed on resume and on several bus
 * events.
 */
package com.evrovan.teemo.r1.business.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.FamilyExitMessage;
import com.evrovan.teemo.r1.bus.message.KickOff;
import com.evrovan.teemo.r1.bus.message.SocailNewsNotice;
import com.evrovan.teemo.r1.business.home.chat.SessionFragment;
import com.evrovan.teemo.r1.business.home.mine.MineFragment;
import com.evrovan.teemo.r1.business.home.familyalbum.SocialFragment;
import com.evrovan.teemo.r1.business.home.teemohome.TeemoHomeFragment;
import com.evrovan.teemo.r1.business.inital.bindapplydialog.ApplyBindDialogActivity;
import com.evrovan.teemo.r1.business.inital.login.LoginActivity;
import com.evrovan.teemo.r1.custom.dialog.CommonDialog;
import com.evrovan.teemo.r1.custom.dialog.UserRemoveDialog;
import com.evrovan.teemo.r1.bean.datasource.TcpLoginResponse;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.repository.UserRepository;
import com.evrovan.teemo.r1.bean.social.bean.FeedItemBean;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.manager.R1VideoCallManager;
import com.evrovan.teemo.r1.bean.tcp.data.AppStoreItemUpdate;
import com.evrovan.teemo.r1.bean.tcp.data.FriendApplyEvent;
import com.evrovan.teemo.r1.bean.tcp.data.NoticeTcpMessage;
import com.evrovan.teemo.r1.bean.tcp.data.UserRemoveFromFamily;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.RedPointUtils;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;
import com.evrovan.teemo.r1.view.FeedDataView;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 这其中包含了 TeemoHome、聊天、家庭圈、用户个人信息界面（我界面）这四个Fragment
 */
public class HomeActivity extends BaseActivity implements HomeContract.View{


    /**
     * Page ids, used as values of the TabType intent extra, as defaultTab and currentPage values,
     * and as tab positions when the user has permission.
     */
    public static final int TEEMOHOME = 0;
    public static final int CHAT = 1;
    public static final int SOCIAL = 2;
    public static final int MINE = 3;

    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * The page that updateTabByPermission selects and shows, taken from the TabType extra and
     * possibly moved from TEEMOHOME to CHAT when the user lacks permission.
     */
    private int defaultTab = 0;
    /**
     * Last page switched to, read by onNewIntent to decide whether the family-circle fragment
     * should get the new intent.
     */
    private int currentPage;
    /**
     * True while the comment bar is shown, set by showComment and cleared by hideComment, and it
     * gates keyboard hiding in onResume and touch handling in dispatchTouchEvent.
     */
    private boolean isShowInput;
    /**
     * Created in initData on the thread running onCreate, and used only to delay keyboard show and
     * hide calls by 100 ms.
     */
    private Handler handler;
    private InputMethodManager imm;

    private HomePresenter mPresenter;
    private TabLayout mTabs;

    /**
     * Each page fragment is made once per activity instance and reused across switches by
     * detaching and attaching, and the string constants are the fragment-manager tags that let a
     * restored instance be found again.
     */
    private Fragment mTeemoFragment;
    private Fragment mMyFragment;
    private static final String FRAGMENT_TEEMO_HOME = "fragment_teemo_home";
    private static final String FRAGMENT_MY = "fragment_my";

    private Fragment mFamilyFragment;
    private static final String FRAGMENT_FAMILY = "fragment_family";

    private Fragment mChatFragment;
    private static final String FRAGMENT_CHAT = "fragment_chat";

    /**
     * The page shown in the container, which each switch detaches first. It stays null on a fresh
     * start until updateTabByPermission sets it.
     */
    private Fragment currentFragment;

    /**
     * The bottom comment bar holding mEditText and mBtnSend, shown by showComment and hidden by
     * hideComment.
     */
    private RelativeLayout rl_bottom;
    private EditText mEditText;
    private Button mBtnSend;

    /**
     * Holds every RxBus subscription made in registerTcpWatcher so onDestroy can end them all with
     * one clear.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    /////////////////////////////////////////////
    private TabLayout.Tab teemoTab;
    /**
     * These Tab objects are replaced by createTabs each time updateTabByPermission rebuilds the
     * bar.
     */
    private TabLayout.Tab chatTab;
    private TabLayout.Tab communityTab;
    private TabLayout.Tab myTab;

    //红点
    private ImageView iv_redpoint_teemohome;
    /**
     * Badge views inside the tab custom views, reassigned by the create*View methods on each
     * rebuild, so checkTabRedPoint always acts on the tabs currently in the bar.
     */
    private ImageView iv_redpoint_socail;
    private ImageView iv_redpoint_mine;
    private TextView tv_redpoint_chat;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        LogUtils.d(TAG,"test push onCreate");

        // With no TabType extra the start page is TEEMOHOME, which updateTabByPermission may still
        // change to CHAT.
        defaultTab = getIntent().getIntExtra("TabType", TEEMOHOME);

        // Order matters: initView finds the tab bar in which setupView makes the tabs and the
        // red-point views that checkTabRedPoint uses, and initData must first set the fragments
        // that setupView attaches.
        initData();
        initView();
        setupView();

        // Subscriptions start only after the tabs exist, because several handlers call
        // checkTabRedPoint, which uses the badge views made by setupView.
        registerTcpWatcher();

        // Picks up a login conflict stored before this screen opened, while the TCP 402 handler
        // below covers one that arrives while it is open.
        checkLoginError();
    }

    /**
     * Reads the login error stored under the current user id as a string. A non-blank value means
     * the account was signed in elsewhere, and the user is sent back to login.
     */
    public void checkLoginError(){
        String error = CacheVariableUtils.getInstance().getLoginError(LoginRepository.getInstance().getUserId() + "");
        if (!StringUtils.isBlank(error)){
            LogUtils.d(TAG,"test KillOff show 用户已在别的设备登录 from  onCreate - checkLoginError !");
            // The stored error is cleared before the dialog opens, so it is shown once even if
            // this activity is created again before the user taps OK.
            CacheVariableUtils.getInstance().setLoginError(LoginRepository.getInstance().getUserId() + "","");
            //token失效，删除本地的token，跳转到登录界面
            CommonDialog.showOneBtnDialog(this, "账号已经在其他设备上登录", "确定", new CommonDialog.Callback(){
                @Override
                public void ok() {
                    // On OK the saved token is blanked and the video-call SDK logged out before
                    // LoginActivity starts.
                    LoginRepository.getInstance().saveToken("");
                    R1VideoCallManager.getInstance().logoutSDK();
                    Intent intent = new Intent();
                    intent.setClass(HomeActivity.this, LoginActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes this activity and the rest of the
                    // task, so Back cannot return to the home screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                @Override
                public void cancel() {

                }
            },false);
        }
    }

    /**
     * 初始化Fragment和Presenter
     */
    private void initData() {
        // After recreation the fragment manager still holds fragments under these tags. Reusing
        // them avoids adding a second copy under the same tag.
        mTeemoFragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TEEMO_HOME);
        mChatFragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_CHAT);
        mFamilyFragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_FAMILY);
        mMyFragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_MY);

        // Only fragments not found by tag are created here. They are added to the manager later,
        // on first switch to their page.
        if (mTeemoFragment == null) {
            mTeemoFragment = new TeemoHomeFragment();
        }
        if (mChatFragment == null) {
            mChatFragment = new SessionFragment();
        }
        if (mFamilyFragment == null) {
            mFamilyFragment = new SocialFragment();
        }
        if (mMyFragment == null) {
            mMyFragment = new MineFragment();
        }
        // A page restored as attached becomes currentFragment, so updateTabByPermission detaches it.
        for (Fragment f : new Fragment[]{mTeemoFragment, mChatFragment, mFamilyFragment, mMyFragment}) {
            if (f.isAdded() && !f.isDetached()) {
                currentFragment = f;
            }
        }

        // The presenter is unsubscribed in onDestroy.
        mPresenter = new HomePresenter(this);
        mPresenter.subscribe();

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Saved once here for the keyboard calls in onResume, showCommentView, dispatchTouchEvent
        // and the touch handling.
        handler = new Handler();
        LogUtils.d(TAG,"test push initData");
    }

    private void initView() {

        mTabs = (TabLayout) findViewById(R.id.tab_layout_menu);

        // Zero height hides the underline indicator, leaving the custom tab views to show
        // selection.
        mTabs.setSelectedTabIndicatorHeight(0);
        ///////////////////////////////////////////
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        mBtnSend = (Button) findViewById(R.id.btn_send);
        // The send button is passed, carrying its FeedTag, to the family-circle fragment, so it is
        // meant to be used while that page's comment bar is open.
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SocialFragment)mFamilyFragment).onClick(mBtnSend);
            }
        });
        mEditText = (EditText) findViewById(R.id.et_sendmessage);
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Empty text disables sending. Whitespace-only text enables the button, but the
                // tag then holds an empty string after the trim.
                if (s.toString().isEmpty()){
                    mBtnSend.setEnabled(false);
                }else {
                    mBtnSend.setEnabled(true);
                    // The tag is set by showCommentView. Before any comment target has been chosen
                    // it is null and typed text is not recorded.
                    SocialFragment.FeedTag tag = (SocialFragment.FeedTag) mBtnSend.getTag();
                    if (tag != null) {
                        tag.text = s.toString().trim();
                    }
                }
            }
        });
        LogUtils.d(TAG,"test push initView");
    }

    /**
     * Makes the four tabs and their red-point views.
     */
    private void createTabs() {
        // Each create*View call also saves that tab's badge view into a field, so calling this
        // again replaces every badge reference.
        teemoTab = mTabs.newTab().setCustomView(createTeemoHomeView(R.drawable.selector_icon_home, getString(R.string.teemo_home)));
        chatTab = mTabs.newTab().setCustomView(createChatView(R.drawable.selector_icon_chat, getString(R.string.chat)));
        communityTab = mTabs.newTab().setCustomView(createSocialView(R.drawable.selector_icon_moment, getString(R.string.family_home)));
        myTab = mTabs.newTab().setCustomView(createMyView(R.drawable.selector_icon_me, getString(R.string.my)));
    }

    @Override
    public void checkTabRedPoint(){

        // The red-point views are the fields set inside the create*View methods, so this must run
        // only after setupView.
        if (RedPointUtils.isTeemoHomeTabRedPoint()){
            iv_redpoint_teemohome.setVisibility(View.VISIBLE);
        }else{
            iv_redpoint_teemohome.setVisibility(View.GONE);
        }

        // Count buckets pick text and background. For example, 150 shows "99+" on the wide
        // background, 42 shows "42" on the oval, 5 shows "5" on bg_num, and 0 or a negative count
        // hides the badge.
        int chatNum = RedPointUtils.chatTabRedPointNum();
        if (chatNum > 99){
            tv_redpoint_chat.setText("99+");
            tv_redpoint_chat.setBackgroundResource(R.drawable.shape_red_point_over_more);
            tv_redpoint_chat.setVisibility(View.VISIBLE);
        }else if(chatNum >= 10){
            tv_redpoint_chat.setText(""+chatNum);
            tv_redpoint_chat.setBackgroundResource(R.drawable.shape_red_oval);
            tv_redpoint_chat.setVisibility(View.VISIBLE);
        }else if(chatNum >= 1){
            tv_redpoint_chat.setText(""+chatNum);
            tv_redpoint_chat.setBackgroundResource(R.drawable.bg_num);
            tv_redpoint_chat.setVisibility(View.VISIBLE);
        }else{
            tv_redpoint_chat.setVisibility(View.GONE);
        }

        if (RedPointUtils.shouldSocailTabRedPoint()){
            iv_redpoint_socail.setVisibility(View.VISIBLE);
        }else{
            iv_redpoint_socail.setVisibility(View.GONE);
        }

        boolean myRedPoint = RedPointUtils.isMyTabHasRedPoint();
        if (myRedPoint){
            iv_redpoint_mine.setVisibility(View.VISIBLE);
        }else{
            iv_redpoint_mine.setVisibility(View.GONE);
        }

        LogUtils.d(TAG,"test redpointSocial " + " checkTabRedPoint - shouldSocailTabRedPoint:" + RedPointUtils.shouldSocailTabRedPoint());
    }

    /**
     * 创建TeemoHome的Tab
     * @param icon tab图标
     * @param tab tab文本
     * @return 返回一个自定义的tab view.
     */
    private View createTeemoHomeView(int icon, String tab) {
        // Inflated with no parent because TabLayout places the custom view itself.
        View view = getLayoutInflater().inflate(R.layout.fragment_tab_home, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        TextView title = (TextView) view.findViewById(R.id.title);
        iv_redpoint_teemohome = (ImageView)view.findViewById(R.id.iv_redpoint);
        imageView.setImageResource(icon);
        title.setText(tab);
        return view;
    }

    /**
     * 创建Chat的Tab
     * @param icon tab图标
     * @param tab tab文本
     * @return 返回一个自定义的tab view.
     */
    private View createChatView(int icon, String tab) {
        View view = getLayoutInflater().inflate(R.layout.fragment_tab_home, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        TextView title = (TextView) view.findViewById(R.id.title);
        // Unlike the other tabs, chat shows a numeric badge text view rather than a dot image.
        tv_redpoint_chat = (TextView)view.findViewById(R.id.tv_redpoint_num);
        imageView.setImageResource(icon);
        title.setText(tab);
        return view;
    }

    /**
     * 创建Social的Tab
     * @param icon tab图标
     * @param tab tab文本
     * @return 返回一个自定义的tab view.
     */
    private View createSocialView(int icon, String tab) {
        View view = getLayoutInflater().inflate(R.layout.fragment_tab_home, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        TextView title = (TextView) view.findViewById(R.id.title);
        iv_redpoint_socail = (ImageView)view.findViewById(R.id.iv_redpoint);
        imageView.setImageResource(icon);
        title.setText(tab);
        return view;
    }

    /**
     * 创建”我“的Tab
     * @param icon tab图标
     * @param tab tab文本
     * @return 返回一个自定义的tab view.
     */
    private View createMyView(int icon, String tab) {
        View view = getLayoutInflater().inflate(R.layout.fragment_tab_home, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        TextView title = (TextView) view.findViewById(R.id.title);
        imageView.setImageResource(icon);
        iv_redpoint_mine = (ImageView)view.findViewById(R.id.iv_redpoint);
        title.setText(tab);
        return view;
    }


    /**
     * 设置Tabs标签，以及放置Fragment
     */
    private void setupView() {

        // Fragment placement and tab creation both happen in updateTabByPermission, so a call here
        // also rebuilds the tabs for the current permission.
        updateTabByPermission();

        LogUtils.d(TAG,"test push initView");
    }

    /**
     * 切换TeemoHomeFragment的页面
     */
    public void change2TeemoFragment() {
        // A switch detaches the old page, which keeps its instance in the fragment manager, then
        // attaches the new page if its tag is already known or adds it under its tag on first use.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction().detach(currentFragment);
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TEEMO_HOME) == null) {
            fragmentTransaction.add(R.id.fragment_container, mTeemoFragment, FRAGMENT_TEEMO_HOME);
        } else {
            fragmentTransaction.attach(mTeemoFragment);
        }
        fragmentTransaction.replace(R.id.fragment_container, mTeemoFragment, FRAGMENT_TEEMO_HOME);
        // Allowing state loss lets a tab switch commit even after onSaveInstanceState, at the cost
        // of the change not being in the saved state.
        fragmentTransaction.commitAllowingStateLoss();
        // Both fields must be updated, or the next switch would detach the wrong fragment and
        // onNewIntent would misjudge the current page.
        currentPage = TEEMOHOME;
        currentFragment = mTeemoFragment;
    }

    /**
     * 切换到Chat界面
     */
    public void change2ChatFragment() {
        // Reached from tab position 1 with permission, or position 0 without it.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction().detach(currentFragment);
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_CHAT) == null) {
            fragmentTransaction.add(R.id.fragment_container, mChatFragment, FRAGMENT_CHAT);
        } else {
            fragmentTransaction.attach(mChatFragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
        currentPage = CHAT;
        currentFragment = mChatFragment;
    }
    /**
     * 切换到家庭圈界面
     */
    public void change2CommunicationFragment() {
        // Reached from tab position 2 with permission, or position 1 without it.
        currentPage = SOCIAL;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction().detach(currentFragment);
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_FAMILY) == null) {
            fragmentTransaction.add(R.id.fragment_container, mFamilyFragment, FRAGMENT_FAMILY);
        } else {
            fragmentTransaction.attach(mFamilyFragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
        currentFragment = mFamilyFragment;
    }

    /**
     * 切换到"我的"界面
     */
    public void change2MyFragment() {
        currentPage = MINE;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction().detach(currentFragment);
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_MY) == null) {
            fragmentTransaction.add(R.id.fragment_container, mMyFragment, FRAGMENT_MY);
        } else {
            fragmentTransaction.attach(mMyFragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
        currentFragment = mMyFragment;
    }


    /**
     * 配合RxBus完成TCP协议中消息监听的注册、解析、处理逻辑
     */
    public void registerTcpWatcher() {
        //监听Tcp请求
        LogUtils.d(TAG,"R1_Tcp compositeSubscription add subscription");
        // Every bus subscription here observes on the main thread because its handler touches
        // views, opens dialogs or starts activities.
        Subscription subscription = RxBus.getDefault().toObservable(NoticeTcpMessage.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NoticeTcpMessage>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ViewUtils.showToast(e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(NoticeTcpMessage applyOrRmJionFamily) {
                        // Only apply-bind notices do anything, and other notice types are dropped
                        // in handlerTcpMessege.
                        handlerTcpMessege(applyOrRmJionFamily);
                    }
                });

        // Each subscription goes into compositeSubscription at once, so onDestroy ends all of
        // them.
        compositeSubscription.add(subscription);

        Subscription subscription1 = RxBus.getDefault().toObservable(AppStoreItemUpdate.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AppStoreItemUpdate>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(AppStoreItemUpdate appStoreItemUpdate) {
                        // Store-item updates and friend applications only change badge counts, so
                        // the tab bar is refreshed.
                        checkTabRedPoint();
                    }
                });
        compositeSubscription.add(subscription1);

        Subscription subscription2 = RxBus.getDefault().toObservable(FriendApplyEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FriendApplyEvent>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(FriendApplyEvent friendApplyEvent) {
                        checkTabRedPoint();
                    }
                });
        compositeSubscription.add(subscription2);



        Subscription subscription3 = RxBus.getDefault().toObservable(FamilyExitMessage.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FamilyExitMessage>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    // Someone leaving the family changes the user's data, so the user info is
                    // fetched again from the repository.
                    @Override
                    public void onNext(FamilyExitMessage familyExitMessage) {
                        //用户退出了，更新一下用户的状态.

                        UserRepository.getInstance().updateUserInfo();
                    }
                });
        compositeSubscription.add(subscription3);



        Subscription subscription4 = RxBus.getDefault().toObservable(UserRemoveFromFamily.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserRemoveFromFamily>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(UserRemoveFromFamily userRemoveFromFamily) {
                        // The removal text is passed to the dialog activity under mContent, with
                        // type userRemove.
                        String content = userRemoveFromFamily.content;

                        Intent intent = new Intent(HomeActivity.this,UserRemoveDialog.class);
                        intent.putExtra("mContent",content);
                        intent.putExtra("type","userRemove");
                        startActivity(intent);

                    }
                });
        compositeSubscription.add(subscription4);


        Subscription subscription5 = RxBus.getDefault().toObservable(TcpLoginResponse.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TcpLoginResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ViewUtils.showToast(e.getMessage());

                    }

                    @Override
                    public void onNext(TcpLoginResponse tcpLoginResponse) {
                        // Only error_code 402 is handled, and other login responses are ignored
                        // here.
                        if (tcpLoginResponse.error_code == 402){
                            LogUtils.d(TAG,"test KillOff - show 用户已在别的设备登录 from tcp 64 - 402 error");
                            //token失效，删除本地的token，跳转到登录界面
                            CommonDialog.showOneBtnDialog(HomeActivity.this, "账号已经在其他设备上登录", "确定", new CommonDialog.Callback(){
                                @Override
                                public void ok() {
                                    // Besides what checkLoginError's OK does, this also clears the
                                    // stored login error so the next onCreate does not show the
                                    // dialog again.
                                    LoginRepository.getInstance().saveToken("");
                                    R1VideoCallManager.getInstance().logoutSDK();
                                    CacheVariableUtils.getInstance().setLoginError(LoginRepository.getInstance().getUserId() + "","");
                                    Intent intent = new Intent();
                                    intent.setClass(HomeActivity.this, LoginActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                                @Override
                                public void cancel() {

                                }
                            },false);
                        }
                    }
                });
        compositeSubscription.add(subscription5);

        Subscription subscription6 = RxBus.getDefault().toObservable(SocailNewsNotice.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SocailNewsNotice>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(SocailNewsNotice bean) {
                        //刷新底部红点
                        checkTabRedPoint();
                    }

                });
        compositeSubscription.add(subscription6);


        Subscription subscription7 = RxBus.getDefault().toObservable(KickOff.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<KickOff>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        ViewUtils.showToast(e.getMessage());
                        e.printStackTrace();
                    }


                    @Override
                    public void onNext(KickOff kickOff) {
                        // This path reopens the login screen without blanking the saved token or
                        // logging out the video SDK.
                        CommonDialog.showOneBtnDialog(HomeActivity.this, "用户已在别的设备登录", "确认", new CommonDialog.Callback(){

                            @Override
                            public void ok() {
                                Intent intent = new Intent();
                                intent.setClass(HomeActivity.this, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                    }
                });
        compositeSubscription.add(subscription7);
    }


    public void handlerTcpMessege(NoticeTcpMessage applyOrRmJionFamily){
        // The null check guards the message. The apply-bind dialog activity gets the whole message
        // under the "apply" extra.
        if (applyOrRmJionFamily != null && applyOrRmJionFamily.chat_type.equals("notice")
                && applyOrRmJionFamily.notice_type.equals("applyBind")) {
            Intent intent = new Intent();
            intent.putExtra("apply", applyOrRmJionFamily);
            intent.setClass(HomeActivity.this, ApplyBindDialogActivity.class);
            startActivity(intent);
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // The keyboard is hidden 100 ms later on resume unless the comment bar is open.
        if (!isShowInput) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                }
            }, 100);
        }
        // Badge counts may have changed while the screen was in the background.
        checkTabRedPoint();
        LogUtils.d(TAG,"test push onResume");
    }

    public void checkOfflineVideoToast() {
        // Shows a pending offline video-call toast once, then blanks the cached text so it is not
        // shown again.
        String toastStr = CacheVariableUtils.getInstance().getOfflineVideoCallToast();
        if (!StringUtils.isBlank(toastStr)){
            ViewUtils.showToast(toastStr);
            CacheVariableUtils.getInstance().setOfflineVideoCallToast("");
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LogUtils.d(TAG,"R1_Tcp compositeSubscription clear");
        // Ends every bus subscription so no handler runs on a destroyed activity.
        compositeSubscription.clear();
        mPresenter.unsubscribe();
        super.onDestroy();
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
    public void finishSelf() {
        finish();
    }

    @Override
    public void updateTabByPermission() {
        // With the listener removed, adding a tab with setSelected true does not switch pages. The
        // transaction below shows the default page instead.
        mTabs.setOnTabSelectedListener(null);
        // TabLayout resets the tabs it removes (and keeps them for reuse), so they are made anew.
        mTabs.removeAllTabs();
        createTabs();


        // Permission is read once for building the tabs. The listener reads it again on every
        // selection.
        if (hasPermission()){
            // Positions equal the page ids here, and the tab matching defaultTab is the one
            // selected.
            mTabs.addTab(teemoTab, TEEMOHOME, isDefaultTabEquals(TEEMOHOME));
            mTabs.addTab(chatTab, CHAT, isDefaultTabEquals(CHAT));
            mTabs.addTab(communityTab, SOCIAL, isDefaultTabEquals(SOCIAL));
            mTabs.addTab(myTab, MINE, isDefaultTabEquals(MINE));

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // currentFragment is null on the first call from onCreate unless a page was restored,
            // so otherwise only a later call (onNewIntent or a permission change) detaches the old page.
            if (currentFragment != null) {
                fragmentTransaction.detach(currentFragment);
            }
            if (getSupportFragmentManager().findFragmentByTag(getDefaultFragmentTAG()) == null) {
                // A fragment not in the manager under its tag is added, and one already there
                // (restored or detached earlier) is reattached.
                fragmentTransaction.add(R.id.fragment_container, getDefaultFragment(), getDefaultFragmentTAG());
            } else {
                fragmentTransaction.attach(getDefaultFragment());
            }
            fragmentTransaction.commitAllowingStateLoss();
            // The shown page and the selected tab both come from defaultTab, which keeps them in
            // step.
            currentPage = defaultTab;
            currentFragment = getDefaultFragment();

        }else{
            //当前用户没有设备控制权限则对其展示 : 聊天 ， 家庭圈 ， 我 界面

            if (defaultTab == TEEMOHOME){
                // Without permission TeemoHome has no tab, so that start page is changed to chat,
                // and the field keeps the change. For example, defaultTab 0 becomes 1, selecting
                // chatTab at position 0 and showing mChatFragment.
                defaultTab = CHAT;
            }
            // Positions shift down by one here: chat at 0, family circle at 1, mine at 2.
            mTabs.addTab(chatTab, 0, isDefaultTabEquals(CHAT));
            mTabs.addTab(communityTab, 1, isDefaultTabEquals(SOCIAL));
            mTabs.addTab(myTab, 2, isDefaultTabEquals(MINE));

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (currentFragment != null) {
                fragmentTransaction.detach(currentFragment);
            }
            if (getSupportFragmentManager().findFragmentByTag(getDefaultFragmentTAG()) == null) {
                fragmentTransaction.add(R.id.fragment_container, getDefaultFragment(), getDefaultFragmentTAG());
            } else {
                fragmentTransaction.attach(getDefaultFragment());
            }
            fragmentTransaction.commitAllowingStateLoss();
            currentPage = defaultTab;
            currentFragment = getDefaultFragment();
        }


        // Set only after the tabs and the first page are in place, so later user taps drive page
        // switches.
        mTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Positions map to pages by the permission read now. For example, position 1 goes
                // to chat with permission and to family circle without it.
                switch (position) {
                    //TeemoHome
                    case 0:
                        if (hasPermission()){
                            change2TeemoFragment();
                        }else{
                            change2ChatFragment();
                        }
                        break;
                    //chat
                    case 1:
                        if (hasPermission()){
                            change2ChatFragment();
                        }else{
                            change2CommunicationFragment();
                        }
                        break;
                    //家庭圈
                    case 2:
                        if (hasPermission()){
                            change2CommunicationFragment();
                        }else{
                            change2MyFragment();
                        }
                        break;
                    //mine
                    case 3:
                        // Position 3 exists only in the four-tab layout, so without permission
                        // this case does nothing.
                        if (hasPermission()){
                            change2MyFragment();
                        }
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    /**
     * get the current user permission
     */
    public boolean hasPermission(){
        // Defers to the user manager's value on each call, with no caching here.
        return R1UserManager.getInstance().hasPermission();
    }

    public void showCommentView(FeedItemBean feed, FeedItemBean.Comments comments) {
        // A second call while the bar is open acts as a toggle, hiding the keyboard and the bar
        // without changing the target.
        if (isShowInput){
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            hideComment();
        }else {
            showComment();
            // The keyboard toggle waits 100 ms, after showComment has made the bar visible and
            // requested focus for the edit text.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 100);
            if (comments != null){
                // A reply to a comment names its author in the hint, and a top-level comment on
                // the feed leaves the hint empty.
                mEditText.setHint("回复 " + FeedDataView.getString(comments.user.role_name,comments.user.name,comments.user.user_id));
            }else {
                mEditText.setHint("");
            }
            // The target feed and comment travel on the send button's tag. Its text starts empty
            // and afterTextChanged fills it as the user types.
            SocialFragment.FeedTag tag = new SocialFragment.FeedTag();
            tag.feedItemBean = feed;
            tag.comments = comments;
            tag.text = "";
            mBtnSend.setTag(tag);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the comment bar is open, a press above the bar's top edge closes it and hides the
        // keyboard, and the event is still passed on.
        if (isShowInput && ev.getAction() == MotionEvent.ACTION_DOWN) {
            int[] l = {0, 0};
            rl_bottom.getLocationInWindow(l);
            int top = l[1];
            // The bar's top comes from getLocationInWindow and is compared with the raw screen Y
            // of the press.
            if (ev.getRawY() < top) {
                hideComment();
                imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void hideComment() {
        // Clearing the text fires afterTextChanged with an empty string, which disables the send
        // button for the next open.
        mEditText.setText("");
        isShowInput = false;
        // INVISIBLE rather than GONE keeps the bar's space in the layout.
        rl_bottom.setVisibility(View.INVISIBLE);
    }

    public void showComment() {
        // Set before the bar is shown, so dispatchTouchEvent and onResume see the open state at
        // once.
        isShowInput = true;
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        rl_bottom.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only when the family-circle page is current is the new intent passed on, to the fragment
        // found under its tag.
        if (currentPage == SOCIAL){
            ((SocialFragment)getSupportFragmentManager().findFragmentByTag(FRAGMENT_FAMILY)).onNewIntent(intent);
        }
        // A missing TabType gives 0, the TEEMOHOME id, the same default onCreate uses.
        defaultTab = intent.getIntExtra("TabType", 0);
        LogUtils.d(TAG,"test push onNewIntent - defaultTab:" + defaultTab);
        // Rebuilds the tabs and switches to the new defaultTab, detaching whatever page was shown.
        setupView();
        super.onNewIntent(intent);
    }

    /**
     * Used as the setSelected argument when adding tabs, so at most one tab starts selected.
     */
    public boolean isDefaultTabEquals(int tabType){

        LogUtils.d(TAG,"test push defaultTab:" + defaultTab + ",test Tab:" + tabType);

        return defaultTab == tabType;
    }

    public Fragment getDefaultFragment(){
        Fragment defaultFragment;
        // defaultTab values 0 to 2 pick their own page, and any other value, including
        // out-of-range ones, falls through to the mine page.
        if (defaultTab == TEEMOHOME) {
            defaultFragment = mTeemoFragment;
        } else if (defaultTab == CHAT) {
            defaultFragment = mChatFragment;
        } else if (defaultTab == SOCIAL) {
            defaultFragment = mFamilyFragment;
        } else {
            defaultFragment = mMyFragment;
        }

        return defaultFragment;
    }

    public String getDefaultFragmentTAG(){
        String defaultFragmentTag;
        // Mirrors getDefaultFragment branch for branch, so the tag used to look up or add a
        // fragment always matches the fragment chosen.
        if (defaultTab == TEEMOHOME) {
            defaultFragmentTag = FRAGMENT_TEEMO_HOME;
        } else if (defaultTab == CHAT) {
            defaultFragmentTag = FRAGMENT_CHAT;
        } else if (defaultTab == SOCIAL) {
            defaultFragmentTag = FRAGMENT_FAMILY;
        } else {
            defaultFragmentTag = FRAGMENT_MY;
        }

        return defaultFragmentTag;
    }
}
