/*
 * Launch screen fragment that reads an invitation code from the starting intent, sets up crash
 * reporting and monitoring, and asks its WelcomePresenter to check for an app update. Each time it
 * resumes it schedules a jump three seconds later. The jump picks the next screen from the stored
 * login token and the current user's profile, invite and binding state, then finishes the host
 * activity. The presenter is created in onCreate and unsubscribed in onDestroy, and the Handler
 * must exist before onResume posts to it.
 */
package com.evrovan.teemo.r1.business.inital.welcome;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.networkbench.agent.impl.NBSAppAgent;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.business.home.HomeActivity;
import com.evrovan.teemo.r1.business.inital.adddevice.AddDeviceActivity;
import com.evrovan.teemo.r1.business.inital.invitecode.InviteCodeActivity;
import com.evrovan.teemo.r1.business.inital.login.LoginActivity;
import com.evrovan.teemo.r1.business.inital.profile.InitProfileActivity;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.manager.R1VideoCallManager;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.StringUtils;

import io.fabric.sdk.android.Fabric;

public class WelcomeFragment extends BaseFragment implements WelcomeContract.View{
    private static final String TAG = WelcomeFragment.class.getSimpleName();

    /**
     * Serves as the intent extra name, as the URI query parameter name and as the extra passed on
     * to InviteCodeActivity.
     */
    private static final String INVITE_CODE_KEY = "InvitationCode";

	private WelcomeContract.Presenter presenter;
	private Handler mHandler;
    /**
     * Null when the launch intent carries neither the extra nor the URI parameter.
     */
    private String invite_code;
	
	 @Override
	 public void onCreate(@Nullable Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
         // Runs before the jump scheduled in onResume, which passes invite_code on to the invite
         // screen.
         collectSchemeData();

         Fabric.with(getActivity(), new Crashlytics());
         logUser();
         Bundle bundle = getArguments();
		 presenter = new WelcomePresenter(this);
		 presenter.init(bundle);
         presenter.subscribe();

		 // Created here because onResume, which runs after onCreate, posts the delayed jump to it.
		 mHandler = new Handler();
         presenter.checkupdate();

         NBSAppAgent.setLicenseKey("YOUR_NBS_LICENSE_KEY").start(getActivity().getApplicationContext());
	     LogUtils.d(TAG,"test push WelcomeFragment onCreate");
	 }

    /**
     * Reads the invite code from the activity's intent. The extra is read first. For an
     * ACTION_VIEW launch with data, the URI's InvitationCode query parameter replaces it and is
     * also stored in CacheVariableUtils. For example, a view URI ending in ?InvitationCode=AB12
     * yields AB12, while a view URI without that parameter sets invite_code to null.
     */
    public void collectSchemeData() {
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            invite_code = intent.getStringExtra(INVITE_CODE_KEY);
            String action = intent.getAction();
            LogUtils.d(TAG, "collectSchemeData: invitecode:" + invite_code + ",action:" + action);
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    invite_code = uri.getQueryParameter(INVITE_CODE_KEY);
                    CacheVariableUtils.getInstance().setInviteCode(invite_code);
                    LogUtils.d(TAG, "collectSchemeData: Intent.ACTION_VIEW:" + invite_code + ",uri:" + uri);
                }
            }
        }
    }

	 @Override
	 public void onResume() {
	     super.onResume();
		 // Every resume schedules a fresh jump after 3000 ms, so returning to this screen starts
		 // the countdown again.
		 jumpDelay(3000);
	 }
	 
	 @Nullable
	 @Override
	 public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
	     return inflater.inflate(R.layout.fragment_welcome, null);
	 }
	 
	 @Override
	 public void onDestroy() {
	     super.onDestroy();
         presenter.unsubscribe();
		 LogUtils.d(TAG,"test push WelcomeFragment onDestroy");
	 }
	  
	 @Override
	 public Activity getHostActivity() {
	     return getActivity();
	 }
	  
	 @Override
     public BasePresenter getPresenter() {
		 return presenter;
	 }
	  
	 /**
	  * When the posted task fires, it routes and finishes the host activity only if the fragment
	  * still has an activity and is added, so a detached fragment does nothing.
	  */
	 public void jumpDelay(long delay) {
		 mHandler.postDelayed(new Runnable() {
			 @Override
		     public void run() {
				 if(getActivity() != null && isAdded()) {
				     toJump();
				     getActivity().finish();
				}
	         }
	     }, delay);
	 }
	 
	 /**
	  * Chooses the next screen in priority order. With no token, it logs out of the video call SDK
	  * and opens login. With isprofile 0, it opens profile setup. With any cached invite info, it
	  * opens the invite screen. Otherwise isBind and familyId decide between adding a device and
	  * home.
	  */
	 public void toJump() {
         if (StringUtils.isBlank(LoginRepository.getInstance().getToken())) {
             R1VideoCallManager.getInstance().logoutSDK();
             Intent intent = new Intent();
             intent.setClass(getActivity(), LoginActivity.class);
             startActivity(intent);
    	} else {
                if (R1UserManager.getInstance().currentUser.isprofile == 0) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), InitProfileActivity.class);
                    intent.putExtra("JumpType", 2);
                    startActivity(intent);
                } else if (!StringUtils.isBlank(CacheVariableUtils.getInstance().getInviteInfo())) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), InviteCodeActivity.class);
                    intent.putExtra(INVITE_CODE_KEY, invite_code);
                    startActivity(intent);
                    // Clears the cached invite code once it has been handed to the invite screen.
                    CacheVariableUtils.getInstance().setInviteCode("");
                } else {
                    if (R1UserManager.getInstance().currentUser.isBind == 0) {
                        if (StringUtils.isBlank(R1UserManager.getInstance().currentUser.familyId)) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), AddDeviceActivity.class);
                            intent.putExtra("backLogout", true);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), HomeActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent();
                        // Logs either way and starts home only while the fragment still has its
                        // activity.
                        if (getActivity() == null) {
                            LogUtils.e(TAG, "getActivity() was null" );
                        }else{
                            LogUtils.e(TAG, "getActivity() was not  null" );
                            intent.setClass(getActivity(), HomeActivity.class);
                            startActivity(intent);
                        }
                    }
                }

    		}
	}

    /**
     * Tags crash reports with the logged-in user, and does nothing without a token. The id comes
     * from LoginRepository as a string, and the name comes from the matching family member if one
     * is found. Id and name are each set only when non-blank.
     */
    private void logUser() {
        if (!StringUtils.isBlank(LoginRepository.getInstance().getToken())) {
            String userId = "" + LoginRepository.getInstance().getUserId();
            String userName = "";
            Member member = R1UserManager.getInstance().findMemberById(userId);
            if (member != null) {
                userName = member.name;
            }
            if (!StringUtils.isBlank(userId)) {
                Crashlytics.setUserIdentifier(userId);
            }
            Crashlytics.setUserEmail("user@fabric.io");
            if (!StringUtils.isBlank(userName)) {
                Crashlytics.setUserName(userName);
            }
        }
    }
}
