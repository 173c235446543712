/*
 * Shows one StoreFragment page per app type, each told which device and which type id to load
 * through its argument Bundle. The type list is a private copy, replaced by refreshData, which
 * then notifies the pager. getItemPosition answering POSITION_NONE makes the pager re-check every
 * page on each notify, and getItemId keys each page by its type id rather than its slot.
 * setPrimaryItem records the fragment now in front and asks it to reload whenever a different one
 * becomes primary.
 */
package com.evrovan.teemo.r1.business.devmanager.appstore;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.evrovan.teemo.r1.bean.datasource.AppStoreTypes;
import com.evrovan.teemo.r1.bean.datasource.DeviceBean;
import com.evrovan.teemo.r1.business.devmanager.appstore.applist.StoreFragment;
import com.evrovan.teemo.r1.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {
    private static String TAG = SimpleFragmentPagerAdapter.class.getSimpleName();
    private Context context;
    /**
     * Holds its own references, so later changes to the caller's list show up only through
     * refreshData.
     */
    private List<AppStoreTypes.AppType> mAppTypesArray = new ArrayList<>();
    private StoreFragment currentFragment;
    private DeviceBean mDevice;


    public SimpleFragmentPagerAdapter(FragmentManager fm, Context c, DeviceBean selectedDevice, List<AppStoreTypes.AppType> appTypeList) {
        super(fm);
        context = c;
        mAppTypesArray.clear();
        mAppTypesArray.addAll(appTypeList);
        mDevice = selectedDevice;
    }

    @Override
    public Fragment getItem(int position) {

        AppStoreTypes.AppType type = mAppTypesArray.get(position);

        Bundle bundle = new Bundle();
        bundle.putSerializable("device", mDevice);
        bundle.putString("appTypeId", type.id + "");
        return StoreFragment.newInstance(bundle);
    }

    @Override
    public int getCount() {
        return mAppTypesArray.size();
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter uses this id to tag and find fragments, so a page follows its type
        // id when the order changes; for example id 7 gives "7".hashCode() = 55.
        return (mAppTypesArray.get(position).id + "").hashCode();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public CharSequence getPageTitle(int position) {
        String title=mAppTypesArray.get(position).name;
        return title;
    }

    public void refreshData(List<AppStoreTypes.AppType> appTypeList){
        // A null list keeps the current types, but the pager is still notified.
        if(appTypeList!=null){
            mAppTypesArray.clear();
            mAppTypesArray.addAll(appTypeList);
        }
        notifyDataSetChanged();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        StoreFragment fragment = (StoreFragment) object;
        if (fragment != currentFragment) {
            currentFragment = fragment;
            // A fragment not yet attached is still recorded but not refreshed, so it has no reload
            // until another page becomes primary and it is chosen again.
            if (currentFragment.isAdded()) {
                currentFragment.refreshData();
                LogUtils.d(TAG + "_Video_Call", "setPrimaryItem - currentFragment refreshView:" + position);
            }
        }
        super.setPrimaryItem(container, position, object);
    }

    public StoreFragment getCurrentStoreFragment() {
        return currentFragment;
    }
}
