/*
 * Reads a response body as UTF-8 text, may swap it for a decrypted payload, and then reports
 * success or failure by status code through the message methods of JsonHttpResponseHandler. When
 * Constants.HttpVersion is not 1 and the body is a JSON object with an "r" key, the body becomes
 * VerifyUtil.decryptHttp of that value. The JSON callbacks here are empty, and both failure
 * overloads fold into the empty onFailure(Throwable), so results are only seen where these are
 * overridden. parseFailOverServerData works on its own: it turns a config JSON object into a
 * ConfigInfoBean of backup server addresses.
 */
package com.evrovan.teemo.r1.bean.social.httptmp.http;

import com.google.gson.JsonSyntaxException;
import com.sina.weibo.sdk.utils.LogUtil;
import com.evrovan.teemo.r1.bean.social.bean.ConfigInfoBean;
import com.evrovan.teemo.r1.constants.Constants;
import com.evrovan.teemo.r1.utils.Utils;
import com.evrovan.teemo.r1.utils.VerifyUtil;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FailOverServerHttpResponseHandler extends JsonHttpResponseHandler{
	
	@Override
	void sendResponseMessage(HttpResponse response) {
			StatusLine status = response.getStatusLine();
	        String responseBody = null;
	        try {
	            HttpEntity temp = response.getEntity();
	            if(temp != null) {
	                HttpEntity entity = new BufferedHttpEntity(temp);
	                responseBody = EntityUtils.toString(entity, "UTF-8");
	                // Example: with HttpVersion 2, the body {"r":"..."} is replaced by the
	                // decrypted value, while {"code":200} is kept as read.
	                if(Constants.HttpVersion != 1 && !Utils.isEmpty(responseBody)){
	                	try{
	                		JSONObject obj = new JSONObject(responseBody);
	                		if(obj.has("r")){
	                			responseBody = VerifyUtil.decryptHttp(obj.getString("r"));
	                		}
	                	}catch(JSONException e){
	                		e.printStackTrace();
	                	}
	                }
	            }
	        } catch(IOException e) {
	            // A read error is reported once as failure with a null body, and no status message
	            // follows.
	            sendFailureMessage(e, (String) null);
	            return;
	        }

	        // A status of 300 or above fails with an HttpResponseException carrying the code and
	        // reason phrase, along with the body, which may already be decrypted.
	        if(status.getStatusCode() >= 300) {
	        	LogUtil.e("TAG", status.getStatusCode()+"");
	            sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), responseBody);
	        } else {
	            sendSuccessMessage(status.getStatusCode(), responseBody);
	        }	
	}
	
    @Override
    public void onSuccess(JSONObject response) {
    	//do nothing
    }
    
    @Override
    public void onFailure(Throwable e, JSONObject errorResponse) {
    	// Both failure overloads drop the parsed error body and forward only the throwable.
    	onFailure(e);
    }
    
    @Override
    public void onFailure(Throwable e, JSONArray errorResponse) {
    	onFailure(e);
    }
    
    @Override
    public void onFailure(Throwable error) {
    	//do nothing
    }

    
	/**
	 * 解析json获取备用服务器数据
	 * @param response
	 * @throws JSONException
	 */
	public ConfigInfoBean parseFailOverServerData(JSONObject response)
			throws JSONException {
		// A missing or non-numeric "code" makes getInt throw JSONException out of this method. Any
		// code other than 200 returns null.
		ConfigInfoBean cib = new ConfigInfoBean();
		int code = response.getInt("code");
		if (code == 200) {
			try {
				// Each section (tcps, http, https) and each ip or port field is optional, and a
				// missing one leaves that bean field unset. A JSONException thrown partway is
				// caught here, so the bean is returned with only the fields set before it.
				JSONObject info, server, tcp, http, https;
				if (response.has("data")) {
					info = response.getJSONObject("data");
					if (info.has("server")) {
						server = info.getJSONObject("server");
						if (server.has("tcps")) {
							tcp = server.getJSONObject("tcps");
							if (tcp.has("ip"))
								cib.setTcp_ip(tcp.getString("ip"));
							if (tcp.has("port"))
								cib.setTcp_port(tcp.getString("port"));
						}
						if (server.has("http")) {
							http = server.getJSONObject("http");
							if (http.has("ip"))
								cib.setHttp_ip(http.getString("ip"));
							if (http.has("port"))
								cib.setHttp_port(http.getString("port"));
						}
						if (server.has("https")) {
							https = server.getJSONObject("https");
							if (https.has("ip"))
								cib.setHttps_ip(https.getString("ip"));
							if (https.has("port"))
								cib.setHttps_port(https.getString("port"));
						}
					}
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else
			cib = null;
		return cib;
	}
}
