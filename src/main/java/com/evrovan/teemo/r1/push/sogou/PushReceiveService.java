/*
 * Handles start commands from the push service. Message arrivals are only logged, bind events send
 * the client id to the server for the sogou channel, and notification clicks clear all
 * notifications and, when the app is in the background, either run the payload's action for a
 * logged-in user or open HomeActivity. After any of these, and for an unrecognised action too, the
 * known extras are copied into a package-local "com.evrovan.test.action.message.RECEIVE"
 * broadcast. START_STICKY lets the system restart the service with a null intent after killing it,
 * which is the logged else branch.
 */
package com.evrovan.teemo.r1.push.sogou;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.business.home.HomeActivity;
import com.evrovan.teemo.r1.data.repository.LoginRepository;
import com.evrovan.teemo.r1.push.PushActionManager;
import com.evrovan.teemo.r1.push.PushHelper;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class PushReceiveService extends Service {
    private final String TAG = PushReceiveService.class.getSimpleName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (intent!=null) {
            String type = intent.getAction();

            if (type.equals("com.evrovan.pushservice.action.message.RECEIVE")) {
                LogUtils.v(TAG,"receive message receive");
                String payload = intent.getStringExtra("payload");
                LogUtils.v(TAG,"push payload = " + payload);
                String appid = intent.getStringExtra("app_id");
                LogUtils.v(TAG,"push app_id = " + appid);
                String messageid = intent.getStringExtra("message_id");
                LogUtils.v(TAG,"push message_id = " + messageid);


            }
            else if(type.equals("com.evrovan.pushservice.action.bind.RECEIVE")){
                LogUtils.v(TAG,"receive bind receive");
                String clientid = intent.getStringExtra("clientid");
                LogUtils.v(TAG,"push clientid = " + clientid);

                // This is where the sogou channel's actual client id reaches the server, as
                // opposed to the empty one sent by DeviceUpdateUtils.init.
                PushHelper.getInstance().sendClientIdToServer(this,clientid, PushActionManager.PushType.sogou);

            }else if(type.equals("com.evrovan.pushservice.action.message.CLICK")){
                LogUtils.e(TAG,"receive message click");
                LogUtils.e(TAG,"payload===" + intent.getStringExtra("payload"));
                // Cancels every notification of this app, not only the one clicked.
                notificationManager.cancelAll();
                JSONObject pts = null;
                try {
                    // Parsing comes before the background check, so a payload that is not valid
                    // JSON skips both branches and only prints the stack trace; the relay
                    // broadcast below is still sent.
                    pts = NBSJSONObjectInstrumentation.init(intent.getStringExtra("payload"));
                    // In the foreground a click does nothing beyond clearing notifications and the
                    // relay broadcast.
                    if (MyApplication.getInstance().isAppInBackground()) {
                        // A non-empty login token counts as logged in; without one the click only
                        // opens HomeActivity.
                        if(!StringUtils.isEmpty(LoginRepository.getInstance().getToken())) {
                            PushHelper.getInstance().clickCustomDoAction(this, pts, intent.getStringExtra("payload"));
                        }else{
                            Intent intents = new Intent(this,HomeActivity.class);
                            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
                            // Service context.
                            intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intents);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            Intent newIntent = newIntent(intent);

            newIntent.setPackage(getPackageName());
            newIntent.putExtra("type",type);
            sendBroadcast(newIntent);

        }
        else{
            LogUtils.v("x1", "push intent == null");
        }
        return START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Started only through onStartCommand; binding returns no interface.
        return null;
    }

    /**
     * Copies a fixed set of string extras; a key the source intent lacks is copied as a null
     * value.
     */
    private Intent newIntent(Intent srcIntent){
        Intent newIntent = new Intent("com.evrovan.test.action.message.RECEIVE");
        newIntent.putExtra("type",srcIntent.getAction());
        newIntent.putExtra("clientid",srcIntent.getStringExtra("clientid"));
        newIntent.putExtra("msg",srcIntent.getStringExtra("msg"));
        newIntent.putExtra("title",srcIntent.getStringExtra("title"));
        newIntent.putExtra("text",srcIntent.getStringExtra("text"));
        newIntent.putExtra("payload",srcIntent.getStringExtra("payload"));
        newIntent.putExtra("url",srcIntent.getStringExtra("url"));
        newIntent.putExtra("app_id",srcIntent.getStringExtra("app_id"));
        newIntent.putExtra("message_id",srcIntent.getStringExtra("message_id"));
        return newIntent;
    }

}
