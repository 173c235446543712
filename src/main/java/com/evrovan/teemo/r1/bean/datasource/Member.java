/*
 * Serializable family or friend member as sent by the server, plus display helpers. These return
 * the first phone_ext entry as a short number and an icon URL parsed from the photo JSON. They
 * also return a show name and a head image, with user_id "1" getting a fixed name and a bundled
 * drawable.
 */
package com.evrovan.teemo.r1.bean.datasource;

import android.net.Uri;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class Member implements Serializable{
	private static final long serialVersionUID = 1L;
	public String user_id;
	public String name;
	public String icon;
	public String bigicon;
	public String gender;
	public String photo_200;
	public String birthday;
	public String portrait_id;
	public String portrait_url;
	public String binded;//0-->代表空白，1-->代表被别人绑定了，2-->代表绑定了某个用户
	public String timo_udid;
	public String timo_code;
	public String phone;
	public String permission;
	public String photo;
	public String photo_100;
	public String role_name;
	public int role_type;//1-->宝贝，友邻宝宝；2-->家长，友邻家长;3-->未设置任何身份的固话
	public boolean isCheck;
	public ArrayList<String> phone_ext = new ArrayList<String>();
	public boolean ifGroupMember;//是否是  群组成员
	public int product_version;//-1,0-4

	public String getShortNum(){
		String shrotnum = ""; 
		// Returns "" rather than null when phone_ext is null or empty.
		if (phone_ext != null&& phone_ext.size()>0) shrotnum = phone_ext.get(0);	
		return shrotnum;
	}
	public String getIconUrl(){
		String url = "";
		if (!TextUtils.isEmpty(photo))
		{
			try {
				// The 200x200 value is read after 100x100, so it wins when both keys exist: a
				// photo of {"100x100":"a","200x200":"b"} gives "b". A photo that fails to parse
				// gives "".
				JSONObject pts = NBSJSONObjectInstrumentation.init(photo);
				if (pts.has("100x100")) url = pts.getString("100x100");
				if (pts.has("200x200")) url = pts.getString("200x200");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * List of PositionBean values, created empty for each instance.
	 */
	public ArrayList<PositionBean> pb = new ArrayList<PositionBean>();

    /**
     * Apart from user_id "1", a true hasR1UsedByAdult picks name; in both remaining branches,
     * role_name is shown when not blank and name otherwise.
     */
    public String getShowName(){
        String showName;
        if ("1".equals(user_id)) {
            showName="糖小猫";
        } else {
            if (R1UserManager.getInstance().hasR1UsedByAdult()){
                showName=name;
            } else if (R1UserManager.getInstance().hasR1UsedByBabyPeople()) {
                if (StringUtils.isBlank(role_name)){
                    showName=name;
                } else {
                    showName=role_name;
                }
            } else {
                if (StringUtils.isBlank(role_name)){
                    showName=name;
                } else {
                    showName=role_name;
                }
            }
        }
        return showName;
    }

    public String getShowHeadImage(){
        String head;
        // For user_id "1", builds a res: URI whose path is the drawable resource id; every other
        // member gets photo_200 as stored, which may be null.
        if (user_id.equals("1")) {
            Uri uri = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(R.drawable.ic_tm_assistant_head))
                    .build();
            head = uri.toString();
        } else {
            head = (photo_200);
        }
        return head;
    }

}
