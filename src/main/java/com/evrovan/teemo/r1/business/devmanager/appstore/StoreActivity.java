/*
 * Builds the title bar and a tab pager whose adapter starts empty and is refilled with every type
 * list the repository emits. A clickable container over the tabs holds the installed-app fragment,
 * and a back-stack listener keeps that container visible exactly while something is stacked. The
 * type subscription is kept so onDestroy can cancel it.
 */
package com.evrovan.teemo.r1.business.devmanager.appstore;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.bean.datasource.AppStoreTypes;
import com.evrovan.teemo.r1.bean.datasource.DeviceBean;
import com.evrovan.teemo.r1.business.devmanager.appstore.installedapp.AppInstalledFragment;
import com.evrovan.teemo.r1.datasource.repository.AppStoreRespository;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;

/**
 * App store of one device (extra "device"): one tab per app type from
 * AppStoreRespository.getAppStoreTypes (cached list first, then /robot/app/types/get.do), each
 * tab a StoreFragment. The title's right button stacks the installed-app screen over the tabs in
 * R.id.fl_store_container; Back returns to the tabs.
 */
public class StoreActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag under which the installed-app fragment can be found with findFragmentByTag.
     */
    private static final String FRAGMENT_INSTALLED = "installed";

    private DeviceBean mDevice;
    private SimpleFragmentPagerAdapter mAdapter;
    private View mContainer;
    private Subscription mTypesSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        // loadAppTypes reads mDevice.user_id, so this extra is required for the screen to start.
        mDevice = (DeviceBean) getIntent().getSerializableExtra("device");

        ((TextView) findViewById(R.id.activity_base_title_tv)).setText(R.string.store);
        TextView right = (TextView) findViewById(R.id.activity_base_title_right_tv);
        right.setText(R.string.add_application);
        right.setTextColor(ContextCompat.getColor(this, R.color.color_3D85F5));
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(this);
        findViewById(R.id.activity_base_title_left_iv).setOnClickListener(this);

        ViewPager pager = (ViewPager) findViewById(R.id.vp_app_store);
        TabLayout tabs = (TabLayout) findViewById(R.id.tl_app_types);
        // The adapter starts with no types, so no tabs appear until the first list arrives.
        mAdapter = new SimpleFragmentPagerAdapter(getSupportFragmentManager(), this, mDevice,
                new ArrayList<AppStoreTypes.AppType>());
        pager.setAdapter(mAdapter);
        // setupWithViewPager builds the tabs from the adapter's page titles and rebuilds them when
        // the adapter reports a change.
        tabs.setupWithViewPager(pager);

        // The container lies over the tabs; it is shown (and takes the touches) only while a
        // screen is stacked in it.
        mContainer = findViewById(R.id.fl_store_container);
        // Clickable makes the container consume touches that would otherwise reach the tabs under
        // it.
        mContainer.setClickable(true);
        // Every push and every pop, including the system Back, changes the entry count, so the
        // container's visibility follows the stack.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateContainer();
            }
        });
        // The listener fires only on later changes, so the current state is applied once here;
        // with a back stack restored after recreation the container shows at once.
        updateContainer();

        loadAppTypes();
    }

    private void loadAppTypes() {
        // The repository can emit more than once, a cached list and then the server's, and each
        // list replaces the tabs.
        mTypesSubscription = AppStoreRespository.getInstance().getAppStoreTypes(mDevice.user_id)
                .subscribe(new Subscriber<List<AppStoreTypes.AppType>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged; the tabs keep whatever was last loaded, or stay
                        // empty.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<AppStoreTypes.AppType> appTypes) {
                        // The cache emits null when nothing was stored yet.
                        if (appTypes != null) {
                            mAdapter.refreshData(appTypes);
                        }
                    }
                });
    }

    private void updateContainer() {
        // A count above zero means the installed-app screen is on top of the tabs.
        boolean stacked = getSupportFragmentManager().getBackStackEntryCount() > 0;
        mContainer.setVisibility(stacked ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                // The left arrow behaves like the system Back: it pops the stacked screen if there
                // is one, otherwise it leaves the activity.
                onBackPressed();
                break;
            case R.id.activity_base_title_right_tv:
                showInstallApplication();
                break;
        }
    }

    private void showInstallApplication() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", mDevice);
        // replace plus addToBackStack means Back undoes this transaction and empties the container
        // again; each press of the button adds one more entry, and each entry needs one Back.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_store_container,
                        AppInstalledFragment.newInstance(bundle),
                        FRAGMENT_INSTALLED)
                .addToBackStack(null)
                .commit();
    }

    @Override
    protected void onDestroy() {
        // Null only if onCreate stopped before loadAppTypes; unsubscribing keeps late emissions
        // from reaching the adapter of a destroyed activity.
        if (mTypesSubscription != null) {
            mTypesSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
