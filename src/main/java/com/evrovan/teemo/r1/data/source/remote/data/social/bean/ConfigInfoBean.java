package com.evrovan.teemo.r1.data.source.remote.data.social.bean;

import java.io.Serializable;

/**
 * Server addresses and app switches from the config response. Ports are kept as strings, so parse
 * them before use.
 */
public class ConfigInfoBean implements Serializable{

	private static final long serialVersionUID = 1L;
	//ias通信地址
	private String tcp_ip;
	private String tcp_port;
	private String http_ip;
	private String http_port;
	private String https_ip;
	private String https_port;
	private String web_ip;
	private String web_port;
	//见FailOverTable，http方式备用的域名和IP(用于兼容https不能用的时候)
	private String failover_https_ip;
	private String failover_https_port;
	//0表示能上传所有地区范围内的且经纬度正常的照片，1表示只能上传中国大陆的，2表示只能上传中国的
	private int appGeo = 0;
	//网关服务器地址
	private String ipsIp;
	private String ipsPort;
	//0-正常 1-隔离状态
	private int reject_internal;
	/**
	 * Created eagerly so getAndroidV() is not null before any data arrives.
	 */
	public AndroidVersion androidV = new AndroidVersion();
	//需要重新绑定系统的情况
	private String qq_bind_ru;
	
	public String getTcp_ip() {
		return tcp_ip;
	}
	public void setTcp_ip(String tcp_ip) {
		this.tcp_ip = tcp_ip;
	}
	public String getTcp_port() {
		return tcp_port;
	}
	public void setTcp_port(String tcp_port) {
		this.tcp_port = tcp_port;
	}
	public String getHttp_ip() {
		return http_ip;
	}
	public void setHttp_ip(String http_ip) {
		this.http_ip = http_ip;
	}
	public String getHttp_port() {
		return http_port;
	}
	public void setHttp_port(String http_port) {
		this.http_port = http_port;
	}
	public String getHttps_ip() {
		return https_ip;
	}
	public void setHttps_ip(String https_ip) {
		this.https_ip = https_ip;
	}
	public String getHttps_port() {
		return https_port;
	}
	public void setHttps_port(String https_port) {
		this.https_port = https_port;
	}
	public AndroidVersion getAndroidV() {
		return androidV;
	}
	public void setAndroidV(AndroidVersion androidV) {
		this.androidV = androidV;
	}
	public String getIpsIp() {
		return ipsIp;
	}
	public void setIpsIp(String ipsIp) {
		this.ipsIp = ipsIp;
	}
	public String getIpsPort() {
		return ipsPort;
	}
	public void setIpsPort(String ipsPort) {
		this.ipsPort = ipsPort;
	}
	public int getAppGeo() {
		return appGeo;
	}
	public void setAppGeo(int appGeo) {
		this.appGeo = appGeo;
	}
	/**
	 * 获取 qq_bind_ru.
	 * 
	 * @return qq_bind_ru
	 */
	public String getQq_bind_ru() {
		return qq_bind_ru;
	}
	/**
	 * 设置 qq_bind_ru.
	 *
	 * @param qq_bind_ru
	 *            The qq_bind_ru to set.
	 */
	public void setQq_bind_ru(String qq_bind_ru) {
		this.qq_bind_ru = qq_bind_ru;
	}
	/**
	 * 获取 web_ip.
	 * 
	 * @return web_ip
	 */
	public String getWeb_ip() {
		return web_ip;
	}
	/**
	 * 设置 web_ip.
	 *
	 * @param web_ip
	 *            The web_ip to set.
	 */
	public void setWeb_ip(String web_ip) {
		this.web_ip = web_ip;
	}
	/**
	 * 获取 web_port.
	 * 
	 * @return web_port
	 */
	public String getWeb_port() {
		return web_port;
	}
	/**
	 * 设置 web_port.
	 *
	 * @param web_port
	 *            The web_port to set.
	 */
	public void setWeb_port(String web_port) {
		this.web_port = web_port;
	}
	/**
	 * 获取 failover_https_ip.
	 * 
	 * @return failover_https_ip
	 */
	public String getFailover_https_ip() {
		return failover_https_ip;
	}
	/**
	 * 设置 failover_https_ip.
	 *
	 * @param failover_https_ip
	 *            The failover_https_ip to set.
	 */
	public void setFailover_https_ip(String failover_https_ip) {
		this.failover_https_ip = failover_https_ip;
	}
	/**
	 * 获取 failover_https_port.
	 * 
	 * @return failover_https_port
	 */
	public String getFailover_https_port() {
		return failover_https_port;
	}
	/**
	 * 设置 failover_https_port.
	 *
	 * @param failover_https_port
	 *            The failover_https_port to set.
	 */
	public void setFailover_https_port(String failover_https_port) {
		this.failover_https_port = failover_https_port;
	}
	/**
	 * 获取 reject_internal.
	 * 
	 * @return reject_internal
	 */
	public int getReject_internal() {
		return reject_internal;
	}
	/**
	 * 设置 reject_internal.
	 *
	 * @param reject_internal
	 *            The reject_internal to set.
	 */
	public void setReject_internal(int reject_internal) {
		this.reject_internal = reject_internal;
	}
	
	/**
	 * This is a non-static inner class, so each instance holds a hidden reference to its
	 * ConfigInfoBean. Serializing it also writes the outer bean.
	 */
	public class AndroidVersion implements Serializable{

		private static final long serialVersionUID = 1L;
		public String update_required;
		public String manualUpdateCode;
		public String versionCode;
		public String version;
		public String feature;
		public String url;
		public String fileMD5;
		public AndroidVersion(){}
	}
}
