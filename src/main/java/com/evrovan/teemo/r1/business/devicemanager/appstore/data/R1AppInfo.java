/*
 * Serializable model of one store app, combining the server's latest version with the device's
 * installed version and operation state. state holds an OperationState code from 1 to 8, and the
 * predicates combine it with isAmounInstalledList to tell installed, busy, installing and deleting
 * apps apart. checkIsBelongInstallList derives that flag from state, and hasUpdateVersion compares
 * the two version strings as whole numbers.
 */
package com.evrovan.teemo.r1.business.devicemanager.appstore.data;

import com.evrovan.teemo.r1.utils.StringUtils;

import java.io.Serializable;

public class R1AppInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public long id;
	public String desc;
	public String name;
	public String version; // 应用最新版本(从远端取到的最新版本)
	public int version_format;
	public int index;
	public boolean isAmounInstalledList; // 本地标识,用于标识是否在已安装列表里面
    public int state;  //1、正在下载 2、正在安装 3、安装成功 4、安装失败 5、下载失败 6、卸载成功 7、卸载失败 8、正在卸载
    public String icon_url; // http url
	public String digest; // 安装包校验码
	public String installedApp_version; // 已经安装应用的版本号(从设备返回的列表中取到的)

    /**
     * True only when the app is on the installed list and its state is not 1, 2 or 8; state 7
     * (uninstall failed) still counts as installed.
     */
    public boolean isInstalled() {
        return isAmounInstalledList && !(isStatusInOperation());
    }

    public boolean isStatusInOperation() {
        // 正在操作的状态有： 1、正在下载 2、正在安装 8、正在卸载
        return state == R1AppInfo.OperationState.Downloading.getValue() ||
                state == R1AppInfo.OperationState.Installing.getValue() ||
                state == R1AppInfo.OperationState.UnInstalling.getValue();
    }

    public boolean isDeleting() {
        return isAmounInstalledList && state == R1AppInfo.OperationState.UnInstalling.getValue();
    }

    public boolean isInstalling() {
        return isAmounInstalledList && (state == R1AppInfo.OperationState.Downloading.getValue() || state == R1AppInfo.OperationState.Installing.getValue());
    }

    public boolean isInOperation(){
        return isAmounInstalledList && (isStatusInOperation());
    }

	/**
	 * Parses both strings with Long.valueOf and reports an update only when the store version is
	 * strictly greater: "12" against installed "10" gives true, equal values give false. Blank
	 * strings return false early, and text such as "1.2" throws NumberFormatException, which is
	 * caught and also yields false.
	 */
	public boolean hasUpdateVersion() {
		boolean result = false;
		if (StringUtils.isBlank(version) || StringUtils.isBlank(installedApp_version)) {
			return result;
		}
        try {
            long installedAppVersion = Long.valueOf(version);
            long appListVersion = Long.valueOf(installedApp_version);
            if (installedAppVersion > appListVersion) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
	}

    /**
     * States 1, 2, 3, 7 and 8 set the flag and 4, 5 and 6 clear it; any other value, such as 0,
     * leaves it unchanged.
     */
    public void checkIsBelongInstallList() {
        /**
         * 如果是正在下载、正在安装、安装成功、正在卸载、卸载失败，那么设置为属于已安装列表
         * 如果是下载失败、安装失败、卸载成功，那么设置为不属于已安装列表
         */
        if (state == R1AppInfo.OperationState.Downloading.getValue()
                || state == R1AppInfo.OperationState.Installing.getValue()
                || state == R1AppInfo.OperationState.InstallSuccess.getValue()
                || state == R1AppInfo.OperationState.UnInstalling.getValue()
                || state == R1AppInfo.OperationState.UnInstallFailed.getValue()) {
            isAmounInstalledList = true;
        } else if (state == R1AppInfo.OperationState.DownloadFailed.getValue()
                || state == R1AppInfo.OperationState.InstallFailed.getValue()
                || state == R1AppInfo.OperationState.UnInstallSuccess.getValue()) {
            isAmounInstalledList = false;
        }
    }

    /**
     * StorePresenter sends codes 1 and 2 to setStoreApp; the installed-apps fragment acts only on
     * 3 in TCP events.
     */
    public enum OperationType {
        OperationInstall(1),
        OperationUpdate(2),
        OpertaionUnInstall(3);

        OperationType(int value) {
            opValue = value;
        }

        public int getOpValue() {
            return opValue;
        }

        int opValue;
    }

    /**
     * The predicates compare state against getValue, never the ordinal, so these numbers must keep
     * matching the codes listed on the state fields.
     */
    public enum OperationState {
        Downloading(1),
        Installing(2),
        InstallSuccess(3),
        InstallFailed(4),
        DownloadFailed(5),
        UnInstallSuccess(6),
        UnInstallFailed(7),
        UnInstalling(8);

        OperationState(int value) {
            state = value;
        }

        public int getValue() {
            return state;
        }

        int state;
    }
}
