/*
 * A location record for one user: raw, corrected and displayed coordinates, accuracy, speed,
 * online state and a formatted update time. It can be rebuilt from a database cursor row,
 * flattened into a fixed-order string array by toArray, and copied field by field by clone. The
 * cursor constructor and toArray cover only some fields. Values such as type, binded, mode or
 * wifis come back at their defaults from the cursor constructor and are absent from toArray.
 */
package com.evrovan.teemo.r1.data.source.remote.data;

import android.database.Cursor;

import com.evrovan.teemo.r1.utils.TimeUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.List;

public class PositionBean implements Serializable{

	private static final long serialVersionUID = 1L;
	public String user_id;
	public String family_id;
	public String loginuserid;
	public String type;
	public String timo_id;
	public String username;
	public String usericon;
	public long stamp;
	public int range;
	public int distance;
	public int binded;
	public String addressInfo;
	public String longitude;
	public String latitude;

    /**
     * 定位方式
     */
	public int mode;

    public String longitudeOriginal;//GPS原始经纬度
    public String latitudeOriginal;//GPS原始经纬度

    public String fixLongitude;//纠偏后的经纬度
    public String fixLatitude;//纠偏后的经纬度

    public double speed;//速度
    public double bearing;//方位角

	/**
	 * clone shares this list rather than copying it.
	 */
	public List<String> wifis;
	
	public boolean isOnline;
	
	/**
	 * Display text. Both constructors start it as "", and setUpdate turns null into "".
	 */
	public String update;
	
	public int recovery;
    public long pedometer_time; //计步最后更新时间
    public int status;
	public String location;
    /**
     * 只初始化 update
     */
	public PositionBean(){
		// update is the only field given a value here; numbers start at 0 and other references at
		// null.
		update = "";
	}

	/**
	 * Column names differ from field names: userid, familyid, chaticon, chatname and insertstamp
	 * fill user_id, family_id, usericon, username and stamp. getColumnIndex returns -1 for a
	 * column the cursor lacks.
	 */
	public PositionBean(Cursor c) {
		update = "";
		user_id = c.getString(c.getColumnIndex("userid"));
		family_id = c.getString(c.getColumnIndex("familyid"));
		loginuserid = c.getString(c.getColumnIndex("loginuserid"));
		usericon = c.getString(c.getColumnIndex("chaticon"));
		username = c.getString(c.getColumnIndex("chatname"));
		stamp = c.getLong(c.getColumnIndex("insertstamp"));
		range = c.getInt(c.getColumnIndex("range"));
		distance = c.getInt(c.getColumnIndex("distance"));
		longitude = c.getString(c.getColumnIndex("longitude"));
		latitude = c.getString(c.getColumnIndex("latitude"));
		try {
			// Depends on stamp, which is read a few lines above. If parsing fails, the exception
			// is printed and update stays "".
			update = TimeUtils.viewLocationDate(stamp);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		int isOnlineInt = c.getInt(c.getColumnIndex("isonline"));
		// Only 1 maps to true; 0 or any other value gives false.
		isOnline = isOnlineInt == 1;
		recovery = c.getInt(c.getColumnIndex("recovery"));
	}

	/**
	 * Returns 14 strings in a fixed order. Zero-based, they are: user_id, family_id, loginuserid,
	 * usericon, username, stamp at both 5 and 6, range, distance, longitude, latitude, update,
	 * online as "1" or "0" at 12, and recovery. A null String field stays null in the array. For
	 * example, stamp 1500 with isOnline true gives "1500" at 5 and 6 and "1" at 12. Change
	 * positions only together with whatever reads the array.
	 */
	public String[] toArray(){
		return new String[]{
				user_id,
				family_id,
				loginuserid,
				usericon,
				username,
				stamp + "",
				stamp + "",
				range + "",
				distance + "",
				longitude,
				latitude,
				update,
				(isOnline? 1:0) + "",
				recovery + ""
		};
	}

	public String getLoginuserid() {
		return loginuserid;
	}

	public void setLoginuserid(String loginuserid) {
		this.loginuserid = loginuserid;
	}

	public int getRecovery() {
		return recovery;
	}

	public void setRecovery(int recovery) {
		this.recovery = recovery;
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
	public long getStamp() {
		return stamp;
	}
	public void setStamp(long stamp) {
		this.stamp = stamp;
	}
	public String getFamily_id() {
		return family_id;
	}
	public void setFamily_id(String family_id) {
		this.family_id = family_id;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getType() {
		return type;
	}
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

	public void setUpdate(String update) {
		// Turns null into "" before storing, so getUpdate returns text after this setter. Other
		// setters store values as given.
		if(update==null){
			update = "";
		}
		this.update = update;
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

    /**
     * Builds a new PositionBean and copies every instance field by assignment instead of calling
     * super.clone, so it works without Cloneable. A field added to the class must also be added
     * here, or the copy gets its default value.
     */
    @Override
    public PositionBean clone() {
        PositionBean p = new PositionBean();
        p.user_id = user_id;
        p.addressInfo = addressInfo;
        p.binded = binded;
        p.distance = distance;
        p.family_id = family_id;
        p.isOnline = isOnline;
        p.latitude = latitude;
        p.loginuserid = loginuserid;
        p.longitude = longitude;
        p.range = range;
        p.stamp = stamp;
        p.timo_id = timo_id;
        p.type = type;
        p.update = update;
        p.usericon = usericon;
        p.username = username;
        p.speed = speed;
        p.bearing = bearing;
        p.mode = mode;
        p.fixLatitude = fixLatitude;
        p.fixLongitude = fixLongitude;
        // Shallow copy: both objects share one wifis list, so a change made through either is seen
        // by both.
        p.wifis = wifis;
        p.longitudeOriginal = longitudeOriginal;
        p.latitudeOriginal = latitudeOriginal;
        p.recovery = recovery;
        p.pedometer_time = pedometer_time;
        p.status = status;
        p.location = location;
        return p;
    }

    public long getPedometerTime() {
        return pedometer_time;
    }

    public void setPedometerTime(long pedometerTime) {
        this.pedometer_time = pedometerTime;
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
