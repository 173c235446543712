/*
 * Holds server endpoint settings as separate host and port strings: TCP, HTTP, HTTPS, web, an ips
 * pair and a second HTTPS pair under failover names. It also carries app update details and a few
 * integer flags, all behind plain getters and setters. Ports are strings, so callers must parse
 * them before use. It is Serializable with a fixed version id, so stored copies must stay
 * compatible with the set of fields.
 */
package com.evrovan.teemo.r1.bean.social.bean;

import java.io.Serializable;

public class ConfigInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tcp_ip;

	private String tcp_port;

	private String http_ip;

	private String http_port;

	private String https_ip;

	private String https_port;

	/**
	 * Created eagerly, so getAndroidV returns a usable object before any update data arrives,
	 * unless setAndroidV is given null.
	 */
	public AndroidVersion androidV = new AndroidVersion();

	private String ipsIp;
	private String ipsPort;
	/**
	 * Defaults to 0 when it is never set.
	 */
	private int appGeo = 0;
	private String qq_bind_ru;
	private String web_ip;
	private String web_port;

	private String failover_https_ip;
	private String failover_https_port;

	private int reject_internal;// =1是严格模式，前端不允许验证码登录；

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

	public String getQq_bind_ru() {
		return qq_bind_ru;
	}

	public void setQq_bind_ru(String qq_bind_ru) {
		this.qq_bind_ru = qq_bind_ru;
	}

	/**
	 * Each instance of this inner, non-static class holds a hidden reference to its ConfigInfoBean
	 * and is serialized along with it. That works because the outer class is also Serializable.
	 * Creating one requires an outer instance.
	 */
	public class AndroidVersion implements Serializable {

		private static final long serialVersionUID = 1L;

		public String manualUpdateCode;// 内容更新提示

		public String url;

		public String feature;// 版本特征

		public String version;// 版本号

		public String fileMD5;

		public String versionCode;// 版本号

		/**
		 * Held as text, so a forced-update check must compare it with "1", not with the number 1.
		 */
		public String update_required;// 是否强制更新 1 / 0
	}

	public String getWeb_ip() {
		return web_ip;
	}

	public void setWeb_ip(String web_ip) {
		this.web_ip = web_ip;
	}

	public String getWeb_port() {
		return web_port;
	}

	public void setWeb_port(String web_port) {
		this.web_port = web_port;
	}

	public String getFailover_https_ip() {
		return failover_https_ip;
	}

	public void setFailover_https_ip(String failover_https_ip) {
		this.failover_https_ip = failover_https_ip;
	}

	public String getFailover_https_port() {
		return failover_https_port;
	}

	public void setFailover_https_port(String failover_https_port) {
		this.failover_https_port = failover_https_port;
	}



	public int getReject_internal() {

		return reject_internal;
	}

	public void setReject_internal(int reject_internal) {

		this.reject_internal = reject_internal;
	}

}
