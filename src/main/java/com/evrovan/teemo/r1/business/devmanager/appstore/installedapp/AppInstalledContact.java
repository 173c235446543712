/*
 * Contracts between the installed-app screen and its presenter. The presenter loads a user's apps,
 * passes the full list to saveWholeHttpList, then shows the filtered list or the empty page.
 * Uninstall replies and TCP progress come back through showDeleteHttpResult and showOpTcpProcess.
 */
package com.evrovan.teemo.r1.business.devmanager.appstore.installedapp;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.business.devmanager.appstore.data.R1AppInfo;
import com.evrovan.teemo.r1.business.devmanager.appstore.data.TcpAppStoreOpStatus;

import java.util.List;

public interface AppInstalledContact {

    interface View extends BaseView {
        void showInstalledApp(List<R1AppInfo> installedData);
        void showEmpty();
        void showDeleteHttpResult(R1AppInfo r1AppInfo);
        void showOpTcpProcess(TcpAppStoreOpStatus tcpAppStoreOpStatus);
        void saveWholeHttpList(List<R1AppInfo> r1AppInfos);
    }

    interface Presenter extends BasePresenter {
        void deleteApp(R1AppInfo r1AppInfo, String userId);
        void updateInstalledApp(List<R1AppInfo> mInstalledData);
        void getInstalledAppData(String userId);
    }
}
