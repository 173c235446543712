package com.evrovan.teemo.r1.business.devicemanager.appstore.data;

import java.util.List;

/**
 * Response body of the app list request: one page of store apps plus the device's installed apps.
 */
public class AppListHttpResult {
	public Apps apps;
	/**
	 * Can be null, and convertResult then leaves every app unmarked.
	 */
	public List<SignleInstalledApp> installed_apps;

	public class Apps {
		public int total_count;
		public int page_index;
		public int page_size;
		public List<R1AppInfo> data;
	}

	public class SignleInstalledApp {
		public long app_id;
		public String app_version;
		public String desc;
		public String name;
        public int state;  //1、正在下载 2、正在安装 3、安装成功 4、安装失败 5、下载失败 6、卸载成功 7、卸载失败 8、正在卸载
        public String icon_url; // http url
		public String digest; // 安装包校验码
		public int download_percent; // 下载百分比
	}
}
