/*
 * Contract between the installed-apps screen and its presenter: the presenter loads, deletes and
 * refreshes a user's apps, and answers through the View callbacks.
 */
package com.evrovan.teemo.r1.business.devicemanager.appstore.installedapp;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.business.devicemanager.appstore.data.R1AppInfo;
import com.evrovan.teemo.r1.business.devicemanager.appstore.data.TcpAppStoreOpStatus;

import java.util.List;

public interface AppInstalledContact {
    interface View extends BaseView<Presenter> {
        void showDeleteHttpResult(R1AppInfo appInfo);
        void showOpTcpProcess(TcpAppStoreOpStatus opStatus);
        /**
         * Hands over the full app list so the view can count apps still uninstalling before
         * allowing another delete.
         */
        void saveWholeHttpList(List<R1AppInfo> list);
        void showInstalledApp(List<R1AppInfo> list);
        void showEmpty();
    }

    interface Presenter extends BasePresenter {
        void getInstalledAppData(String userId);
        void deleteApp(R1AppInfo r1AppInfo, String userId);
        void updateInstalledApp(List<R1AppInfo> installedApps);
    }
}
