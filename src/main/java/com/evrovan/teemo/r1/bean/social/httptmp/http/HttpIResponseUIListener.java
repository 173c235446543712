/*
 * Handles a successful passport SDK response by copying known account fields into a map of
 * strings. The name and avatar fields are also written into the shared Constants.aui object.
 * onSuccess runs parseData but discards the map, so the lasting effect of a success callback is
 * the update to Constants.aui. onFail does nothing. Callers can call parseData directly to get the
 * map.
 */
package com.evrovan.teemo.r1.bean.social.httptmp.http;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.teemo.r1.constants.Constants;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpIResponseUIListener implements IResponseUIListener {

	@Override
	public void onSuccess(JSONObject response) {
		 parseData(response);
	}

      @Override
      public void onFail(int code, String message) {
                
      }
      /**
       * Every key is optional, and only the keys present are stored. If a read throws
       * JSONException, the keys stored before it remain and the partly filled map is returned.
       */
      public HashMap<String, String> parseData(JSONObject response){
    	  HashMap<String, String>hm = new HashMap<String, String>();
          try{
               if(response.has("sgid")){
                      String sgid = response.getString("sgid");
                      hm.put("sgid", sgid);
               }
               if(response.has("userid")){
                      String userid = response.getString("userid");
                      hm.put("userid", userid);
               }
               if(response.has("uid")){
                      String uid = response.getString("uid");
                      hm.put("uid", uid);
               }
               if(response.has("gender")){
                      String gender = response.getString("gender");
                      hm.put("gender", gender);
               }
               if(response.has("avatarurl")){
                      String avatarurl = response.getString("avatarurl");
                      hm.put("avatarurl", avatarurl);
               }
		       // From here on, each field also overwrites Constants.aui, so these writes happen
		       // even when the map is discarded. The earlier keys only go into the map.
		       if(response.has("uniqname")){
					String uniqname = response.getString("uniqname");
					hm.put("uniqname",uniqname);
					Constants.aui.userName = uniqname;
		       }
		       if(response.has("large_avatar")){
					String large_avatar = response.getString("large_avatar");
					hm.put("large_avatar",large_avatar);
		    	   Constants.aui.userBigIcon = large_avatar;
               }
		       if(response.has("mid_avatar")){
					String mid_avatar = response.getString("mid_avatar");
					hm.put("mid_avatar",mid_avatar);
		    	    Constants.aui.userThumbIcon = mid_avatar;
               }
		       if(response.has("tiny_avatar")){
					String tiny_avatar = response.getString("tiny_avatar");
					hm.put("tiny_avatar",tiny_avatar);
					Constants.aui.userIcon = tiny_avatar;
				}
		 } catch(JSONException e){
			 e.printStackTrace();
		 }
    	 return hm;	    	  
}
}
