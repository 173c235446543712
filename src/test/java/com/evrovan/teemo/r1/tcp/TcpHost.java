package com.evrovan.teemo.r1.tcp;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.bean.datasource.TcpLoginResponse;
import com.evrovan.teemo.r1.bean.tcp.data.LogOutAction;
import com.evrovan.teemo.r1.bus.RxBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.Callable;

import rx.Subscription;
import rx.functions.Action1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test host for the app's TCP long connection: runs the TcpService that MyApplication started
 * (Robolectric records startService without creating the service), brings an activity to the
 * foreground and delivers the connectivity broadcast, as a device does; then waits for the login.
 */
public final class TcpHost {

    private final ServiceController<TcpService> service;
    public volatile TcpLoginResponse login;
    private final Subscription subscription;

    private TcpHost() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TcpService.class.getName(), started.getComponent().getClassName());
        subscription = RxBus.getDefault().toObservable(TcpLoginResponse.class).subscribe(new Action1<TcpLoginResponse>() {
            @Override
            public void call(TcpLoginResponse response) {
                login = response;
            }
        });
        service = Robolectric.buildService(TcpService.class, started).create().startCommand(0, 1);
        Robolectric.buildActivity(BaseActivity.class).setup();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Connects the app (an account must be logged in) and waits until its TCP login is answered. */
    public static TcpHost connect() {
        final TcpHost host = new TcpHost();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.login != null;
            }
        });
        return host;
    }

    /** Logs the connection out the app's way and stops the service's threads. */
    public void close() {
        subscription.unsubscribe();
        RxBus.getDefault().post(new LogOutAction());
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TcpManager.getInstance().getTcpState() == TcpManager.CONNECT_ERROR;
            }
        });
        service.destroy();
    }

    /** Polls up to 10 s, idling the main looper between checks. */
    public static void until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
