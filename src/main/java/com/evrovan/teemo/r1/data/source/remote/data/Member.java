/*
 * A family member's profile, with helpers that pick what to display: a short number from
 * phone_ext, an icon URL parsed from JSON text in photo, and a display name and head image. The
 * last two treat user_id "1" as a built-in assistant. The display name also depends on how
 * R1UserManager reports the device is used, so it can differ between calls for the same member.
 */
package com.evrovan.teemo.r1.data.source.remote.data;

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
public class Member implements Serializable {

	private static final long	serialVersionUID	= 1L;
	
	public boolean isCheck;
    public String user_id;
    public String name;
    public String gender;
    public String icon;
    public String bigicon;
    public String photo;
    public String photo_100;
    public String photo_200;
    public String portrait_id;
    public String portrait_url;
    public String phone;
    public int role_type;
    public String permission;
    public String birthday;
    public String role_name;
    public String  timo_code;   //手表编号
    public boolean ifGroupMember;//是否是群成员的标志  添加群的时候用到。

    public String binded;

    /**
     * Both lists start empty, so getShortNum sees an empty list rather than null unless null is
     * stored later.
     */
    public ArrayList<String> phone_ext = new ArrayList<>();
    public ArrayList<PositionBean> pb = new ArrayList<>();

    public int product_version;
    public String timo_udid;

    /**
     * Returns the first phone_ext entry, or "" when the list is null or empty.
     */
    public String getShortNum() {
        String shrotnum = "";
        if (this.phone_ext != null && this.phone_ext.size() > 0) {
            shrotnum = this.phone_ext.get(0);
        }
        return shrotnum;
    }
    /**
     * Expects photo to be a JSON object. The "200x200" value wins over "100x100" because it is
     * read second. Blank photo, text that is not JSON, or JSON lacking both keys all yield "".
     */
    public String getIconUrl(){
        String url = "";
        if(!TextUtils.isEmpty(this.photo)) {
            try {
                JSONObject pts = NBSJSONObjectInstrumentation.init(this.photo);
                if (pts.has("100x100")) {
                    url = pts.getString("100x100");
                }
                if (pts.has("200x200")) {
                    url = pts.getString("200x200");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    /**
     * 非成人手表模式  有昵称展示昵称  没有展示name
     * @return
     */
    public String getShowName(){
        String showName = "";
        if("1".equals(user_id)){
            showName = "糖小猫";
        }else {
            // Order matters: the adult check wins. Only the second usage mode prefers a non-blank
            // role_name. Every other case falls back to name, which may be null.
            if (R1UserManager.getInstance().hasR1UsedByAdult()) {
                showName = name;
            } else if (R1UserManager.getInstance().hasR1UsedByBabyPeople()) {
                if (StringUtils.isBlank(role_name)) {
                    showName = name;
                } else {
                    showName = role_name;
                }
            } else {
                showName = name;
            }
        }

        return showName;
    }
    public String getShowHeadImage(){
        String hearImage = "";
        if("1".equals(user_id)){
            // Builds a URI with scheme res and the drawable's numeric resource id as its path,
            // instead of a network URL.
            Uri uri = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(R.drawable.ic_tm_assistant_head))
                    .build();
            hearImage = uri.toString();
        }else {
            // Other members get photo_200 as is, which can be null.
            hearImage = photo_200;
        }
        return hearImage;
    }

}
