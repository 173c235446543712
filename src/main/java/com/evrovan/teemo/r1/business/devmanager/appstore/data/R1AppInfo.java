/*
 * One app as shown in the store and installed lists. It carries catalogue fields, a device-side
 * state code and the isAmounInstalledList flag. The state code uses the numbers of OperationState,
 * and checkIsBelongInstallList derives the flag from it. The predicates combine the flag and the
 * state to classify an app as installed, being installed or being removed. hasUpdateVersion
 * compares version strings as whole numbers.
 */
package com.evrovan.teemo.r1.business.devmanager.appstore.data;

import com.evrovan.teemo.r1.utils.StringUtils;

import java.io.Serializable;

public class R1AppInfo implements Serializable{

    private static final long serialVersionUID = 1L;
    public long id;
    public String name;//名称
    public String icon_url;//logo
    public String digest;
    public String desc;//描述信息
    public String version;//最新的App版本
    public int version_format;

    /**
     * Set true by convertResult for every app found in the installed records, or set by
     * checkIsBelongInstallList. While it is false, isInstalled, isDeleting, isInstalling and
     * isInOperation all return false.
     */
    public boolean isAmounInstalledList;//记录应用在安装列表之中
    public int state;//1-下载中; 2-安装中; 3-已安装; 4-安装失败; 5-下载失败; 6-已卸载; 7-卸载失败; 8-卸载中
    public String installedApp_version;

    public int index;//自定义角标

    /**
     * 确定应用是否处于已安装状态，此状态只有在安装列表中才有
     * @return
     */
    public boolean isInstalled(){
        // Only the in-progress states 1, 2 and 8 are excluded. An app in the list with state 4 or
        // 7 therefore still counts as installed.
        return (isAmounInstalledList && (!isStatusInOperation()));
    }

    /**
     * 查看应用是否处于 安装或者卸载的中间状态
     * Downloading = 1,
     * Installing = 2,
     * InstallSuccess = 3,
     * InstallFailed = 4,
     * DownloadFailed = 5,
     * UnInstallSuccess = 6,
     * UnInstallFailed = 7,
     * UnInstalling = 8
     *
     * @return
     */
    public boolean isStatusInOperation(){
        // Only states 1, 2 and 8 count as in progress. Finished and failed states return false.
        return (state == OperationState.Downloading.getValue() ||
                state == OperationState.Installing.getValue() ||
                state == OperationState.UnInstalling.getValue());
    }

    /**
     * 应用 是否处于卸载中间状态,只有安装列表中才会查看次状态，
     * @return
     */
    public boolean isDeleting(){
        return isAmounInstalledList && (state == OperationState.UnInstalling.getValue());
    }

    /**
     * 应用是否处于安装中间状态，只有安装列表中才会查看此状态
     * @return
     */
    public boolean isInstalling(){

        return  isAmounInstalledList && (state == OperationState.Downloading.getValue() ||
                state == OperationState.Installing.getValue());
    }

    /**
     * 查看应用是否处于中间状态,或者处于中间状态
     * @return
     */
    public boolean isInOperation(){
        return isAmounInstalledList && isStatusInOperation();
    }



    public boolean hasUpdateVersion() {
        boolean b = false;
        // True only when both strings are non-blank, parse as longs and version is numerically
        // larger. For example, "12" against "9" gives true, though a string comparison would not.
        // A non-numeric value such as "1.2" makes Long.valueOf throw; the trace is printed and
        // false is returned.
        if (!StringUtils.isBlank(version) && !StringUtils.isBlank(installedApp_version)) {
            try {
                if (Long.valueOf(version) > Long.valueOf(installedApp_version)) {
                    b = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return b;
    }

    /**
     * 判断此应用是否展示在安装列表中
     */
    public void checkIsBelongInstallList() {
        // States 1, 2, 3, 8 and 7 put the app in the list, and states 5, 4 and 6 take it out. Any
        // other code, such as 0, leaves the flag unchanged.
        if(state == OperationState.Downloading.getValue() ||
                state == OperationState.Installing.getValue() ||
                state == OperationState.InstallSuccess.getValue() ||
                state == OperationState.UnInstalling.getValue() ||
                state == OperationState.UnInstallFailed.getValue()){
            isAmounInstalledList = true;
        }else if(state == OperationState.DownloadFailed.getValue() ||
                state == OperationState.InstallFailed.getValue() ||
                state == OperationState.UnInstallSuccess.getValue()){
            isAmounInstalledList = false;
        }
    }



    /**
     * Each value matches the numeric state codes stored in the state fields of the response and
     * TCP objects.
     */
    public enum OperationState{
        Downloading(1),//"下载中"
        Installing(2),//"安装中"
        InstallSuccess(3),//"已安装"
        InstallFailed(4), //"安装失败"
        DownloadFailed(5), //"下载失败"
        UnInstallSuccess(6),//"已卸载"
        UnInstallFailed(7), //"卸载失败"
        UnInstalling(8);//"卸载中"
        int state;
        OperationState(int state){
            this.state = state;
        }

        public int getValue() {
            return state;
        }
    }

    /**
     * Values are compared against TcpAppStoreOpStatus.op_type. The presenter's uninstall request
     * sends 3, which equals OpertaionUnInstall.
     */
    public enum OperationType{
        OperationInstall(1),
        OperationUpdate(2),
        OpertaionUnInstall(3);
        int opValue;
        OperationType(int opValue) {
            this.opValue = opValue;
        }

       public int getOpValue(){
            return opValue;
        }
    }

}
