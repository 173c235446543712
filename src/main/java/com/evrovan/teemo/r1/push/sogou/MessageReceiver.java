/*
 * Relays every broadcast it receives as a new "com.evrovan.test.action.message.RECEIVE" broadcast
 * restricted to this app's package, carrying the original action in the "type" extra. The connect
 * and disconnect state actions are only logged before the relay; any other action is relayed
 * without logging.
 */
package com.evrovan.teemo.r1.push.sogou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrovan.teemo.r1.utils.LogUtils;

public class MessageReceiver extends BroadcastReceiver {
    private final String TAG = MessageReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        String type = intent.getAction();
        if (type.equals("com.evrovan.pushservice.action.pushstate.conn")) {
            LogUtils.v(TAG,"X1-receive-state-conn");

        }
        else if(type.equals("com.evrovan.pushservice.action.pushstate.unconn")){
            LogUtils.v(TAG,"X1-receive-state-unconn");
        }


        // Only the action is carried over; the incoming intent's extras are not copied.
        Intent newIntent = newIntent(intent);

        // setPackage limits delivery to receivers inside this app.
        newIntent.setPackage(context.getApplicationContext().getPackageName());
        // Puts the same action value newIntent already stored under "type", so the extra is
        // unchanged.
        newIntent.putExtra("type",type);
        context.sendBroadcast(newIntent);
    }

    private Intent newIntent(Intent srcIntent){
        Intent newIntent = new Intent("com.evrovan.test.action.message.RECEIVE");
        newIntent.putExtra("type",srcIntent.getAction());

        return newIntent;
    }

}
