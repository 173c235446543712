/*
 * Data model for an app-list HTTP response. It holds a paged catalogue of R1AppInfo entries and a
 * separate list of per-app operation records. Each record carries a state code and the installed
 * version.
 */
package com.evrovan.teemo.r1.business.devmanager.appstore.data;

import java.io.Serializable;
import java.util.List;

public class AppListHttpResult implements Serializable {
    private static final long serialVersionUID = 1L;
    public Apps apps;
    /**
     * The presenter's convertResult matches each entry's app_id against the catalogue ids. Entries
     * with no match become new R1AppInfo rows appended to the catalogue.
     */
    public List<SignleInstalledApp> installed_apps;
    public class Apps implements Serializable{
        private static final long serialVersionUID = 1L;
        public int total_count;
        public int page_index;
        public int page_size;
        public List<R1AppInfo> data;
    }

    public class SignleInstalledApp implements Serializable {
        private static final long serialVersionUID = 1L;
        public long app_id;
        public int download_percent;
        public int state;//1-下载中; 2-安装中; 3-已安装; 4-安装失败; 5-下载失败; 6-已卸载; 7-卸载失败; 8-卸载中
        public String app_version;//已安装的App版本
        public String name;//名称
        public String icon_url;//logo
        public String digest;//摘要信息
        public String desc;//描述信息
        public String latest_app_version;//最新的App版本

    }
}
