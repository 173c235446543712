/*
 * Pairs the store list screen's view and presenter. The presenter loads the store list and sends
 * install or update requests for a device id, and the view receives the list, the HTTP results and
 * pushed TCP operation status.
 */
package com.evrovan.teemo.r1.business.devicemanager.appstore.applist;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.business.devicemanager.appstore.data.R1AppInfo;
import com.evrovan.teemo.r1.business.devicemanager.appstore.data.TcpAppStoreOpStatus;

import java.util.List;

public interface StoreContract {

    interface View extends BaseView<Presenter> {
        void showAppList(List<R1AppInfo> list);
        void showUpDateHttpResult(R1AppInfo r1AppInfo);
        void showInstallHttpResult(R1AppInfo r1AppInfo);
        void showOpTcpProcess(TcpAppStoreOpStatus tcpAppStoreOpStatus);
    }

    interface Presenter extends BasePresenter {
        void getStoreData(String deviceId);
        void updateApp(R1AppInfo r1AppInfo, String deviceId);
        void installApp(R1AppInfo r1AppInfo, String deviceId);
    }
}
