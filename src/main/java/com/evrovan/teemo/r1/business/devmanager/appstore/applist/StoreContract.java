/*
 * Defines the two sides of the app store list screen. The presenter fetches an app list by user
 * and type and asks the server to install or update an app. The view receives the list, the result
 * of each request, and progress events for an operation in flight.
 */
package com.evrovan.teemo.r1.business.devmanager.appstore.applist;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.business.devmanager.appstore.data.R1AppInfo;
import com.evrovan.teemo.r1.business.devmanager.appstore.data.TcpAppStoreOpStatus;

import java.util.List;

public interface StoreContract {
    interface View extends BaseView {
        void showAppList(List<R1AppInfo> appInfoList);
        void showInstallHttpResult(R1AppInfo appInfo);
        void showUpDateHttpResult(R1AppInfo appInfo);
        void showOpTcpProcess(TcpAppStoreOpStatus opStatus);
    }

    interface Presenter extends BasePresenter {
        void getStoreData(String userId,String appTypeId);
        void installApp(R1AppInfo r1AppInfo,String userId);
        void updateApp(R1AppInfo r1AppInfo,String userId);
    }
}
