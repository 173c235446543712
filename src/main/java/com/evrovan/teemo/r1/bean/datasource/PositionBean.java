/*
 * Serializable location record for one user in a family. It holds coordinates as strings, both raw
 * and corrected, along with speed, bearing, source and mode codes. It also holds display values
 * such as distance, online state and a formatted update time. The bean is built from a database
 * row by the Cursor constructor and flattened back by toArray, and only a subset of fields goes
 * through that row form. clone copies every field into a new bean.
 */
package com.evrovan.teemo.r1.bean.datasource;

import android.database.Cursor;

import com.evrovan.teemo.r1.utils.TimeUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.List;

public class PositionBean  implements Serializable{

	private static final long serialVersionUID = 1L;
	public String family_id;
	public String user_id;
	public String type;  //定位类型：0定位中；1wifi定位；2基站定位；3手机定位；4降级
	public String timo_id;
	public String username;
	public String usericon;
	public int binded;
	public String addressInfo;
	/**
	 * Initialized to an empty string, so getUpdate returns empty text rather than null until a
	 * value is assigned.
	 */
	public String update = "";//前端使用：显示在 UI 上的上次定位时间（ps: 2秒前/3分钟前)
	public String longitude;
	public String latitude;
	public int distance; //前端使用：距离手机的距离 (米)
	public boolean isOnline; // 前端使用：表示是否在线
	public int range;
	public long stamp;//最后一次更新的时间戳（成功定位）
	public String loginuserid; //标志着谁上报上来的定位
	public double speed; //速度 m/s ，需要 Double 精度才能保证精度
	public double bearing;//方向，使用时取整
	public int mode;//模式：0无效；1混合；2基站；3卫星（gps定位）；4卫星
	public String fixLongitude; //纠偏经度
	public String fixLatitude; //纠偏纬度
	public String longitudeOriginal; //原始经度（没纠偏）
	public String latitudeOriginal; //原始纬度（没纠偏）
	public List<String> wifis; //附近wifi列表
	public int recovery; //自动定位
	public long pedometer_time;
	public int status;  //走失状态
	public String location; //定位来源

	@Override
	public PositionBean clone() {
		PositionBean newBean = new PositionBean();
		newBean.user_id = user_id;
		newBean.addressInfo = addressInfo;
		newBean.binded = binded;
		newBean.distance = distance;
		newBean.family_id = family_id;
		newBean.isOnline = isOnline;
		newBean.latitude = latitude;
		newBean.loginuserid = loginuserid;
		newBean.longitude = longitude;
		newBean.range = range;
		newBean.stamp = stamp;
		newBean.timo_id = timo_id;
		newBean.type = type;
		newBean.update = update;
		newBean.usericon = usericon;
		newBean.username = username;
		newBean.speed = speed;
		newBean.bearing = bearing;
		newBean.mode = mode;
		newBean.fixLatitude = fixLatitude;
		newBean.fixLongitude = fixLongitude;
		newBean.wifis = wifis;
		newBean.longitudeOriginal = longitudeOriginal;
		newBean.latitudeOriginal = latitudeOriginal;
		newBean.recovery = recovery;
		newBean.pedometer_time = pedometer_time;
		newBean.status = status;
		newBean.location = location;
		return newBean;
	}

	/**
	 * Reads one row whose column names differ from the field names: userid, familyid, chaticon,
	 * chatname and insertstamp feed user_id, family_id, usericon, username and stamp. Fields
	 * without a column, such as type, speed or wifis, keep their defaults.
	 */
	public PositionBean(Cursor cursor){
		user_id=cursor.getString(cursor.getColumnIndex("userid"));
		family_id=cursor.getString(cursor.getColumnIndex("familyid"));
		loginuserid=cursor.getString(cursor.getColumnIndex("loginuserid"));
		usericon=cursor.getString(cursor.getColumnIndex("chaticon"));
		username=cursor.getString(cursor.getColumnIndex("chatname"));
		stamp=cursor.getLong(cursor.getColumnIndex("insertstamp"));
		range=cursor.getInt(cursor.getColumnIndex("range"));
		distance=cursor.getInt(cursor.getColumnIndex("distance"));
		longitude=cursor.getString(cursor.getColumnIndex("longitude"));
		latitude=cursor.getString(cursor.getColumnIndex("latitude"));
		// Formats stamp for display; on a ParseException, update keeps its initial empty string,
		// because field initializers run before this body.
		try {
			update= TimeUtils.viewLocationDate(stamp);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Stored as an int column, so 1 means online and any other value means offline.
		isOnline = cursor.getInt(cursor.getColumnIndex("isonline")) == 1;
		recovery=cursor.getInt(cursor.getColumnIndex("recovery"));
	}

	public PositionBean() {
	}


	/**
	 * Flattens the same fields the Cursor constructor reads into a fixed array of 14 strings;
	 * anything that reads the array relies on this slot order, so reordering changes what each
	 * slot means.
	 */
	public String[] toArray(){

		String[] tmpU = new String[14];
		tmpU[0]=user_id;
		tmpU[1]=family_id;
		tmpU[2]=loginuserid;
		tmpU[3]=usericon;
		tmpU[4]=username;
		// stamp fills both slot 5 and slot 6; for example, a stamp of 1500 makes both slots
		// "1500".
		tmpU[5]=stamp+"";
		tmpU[6]=stamp+"";
		tmpU[7]=range+"";
		tmpU[8]=distance+"";
		tmpU[9]=longitude;
		tmpU[10]=latitude;
		// update is written out even though the Cursor constructor recomputes it from stamp
		// instead of reading it back.
		tmpU[11]=update;
		// Encodes isOnline as "1" or "0", matching the == 1 test used when the row is read back.
		tmpU[12] = (isOnline ? 1 : 0) + "";
		tmpU[13] = recovery+"";
		return tmpU;
	}


	public String getLoginuserid() {
		return loginuserid;
	}

	public void setLoginuserid(String loginuserid) {
		this.loginuserid = loginuserid;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public int getRange() {
		return range;
	}

	public void setRange(int range) {
		this.range = range;
	}

	/**
	 * @return the stamp
	 */
	public long getStamp() {
		return stamp;
	}

	/**
	 * @param stamp the stamp to set
	 */
	public void setStamp(long stamp) {
		this.stamp = stamp;
	}

	/**
	 * @return the family_id
	 */
	public String getFamily_id() {
		return family_id;
	}

	/**
	 * @param family_id the family_id to set
	 */
	public void setFamily_id(String family_id) {
		this.family_id = family_id;
	}

	/**
	 * @return the user_id
	 */
	public String getUser_id() {
		return user_id;
	}

	/**
	 * @param user_id the user_id to set
	 */
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getTimo_id() {
		return timo_id;
	}

	public void setTimo_id(String timo_id) {
		this.timo_id = timo_id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsericon() {
		return usericon;
	}

	public void setUsericon(String usericon) {
		this.usericon = usericon;
	}

	public int getBinded() {
		return binded;
	}

	public void setBinded(int binded) {
		this.binded = binded;
	}

	public String getAddressInfo() {
		return addressInfo;
	}

	public void setAddressInfo(String addressInfo) {
		this.addressInfo = addressInfo;
	}

	public String getUpdate() {
		return update;
	}

	/**
	 * Maps null to an empty string, so this setter keeps update non-null, while the other setters
	 * store their values unchecked.
	 */
	public void setUpdate(String update) {
		this.update = update == null ? "" : update;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public double getBearing() {
		return bearing;
	}

	public void setBearing(double bearing) {
		this.bearing = bearing;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getFixLongitude() {
		return fixLongitude;
	}

	public void setFixLongitude(String fixLongitude) {
		this.fixLongitude = fixLongitude;
	}

	public String getFixLatitude() {
		return fixLatitude;
	}

	public void setFixLatitude(String fixLatitude) {
		this.fixLatitude = fixLatitude;
	}

	public List<String> getWifis() {
		return wifis;
	}

	public void setWifis(List<String> wifis) {
		this.wifis = wifis;
	}

	public int getRecovery() {
		return recovery;
	}

	public void setRecovery(int recovery) {
		this.recovery = recovery;
	}

	public long getPedometerTime() {
		return pedometer_time;
	}

	public void setPedometerTime(long pedometer_time) {
		this.pedometer_time = pedometer_time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

}
