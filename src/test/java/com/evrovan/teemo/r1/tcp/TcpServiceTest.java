/*
 * Checks that once an account is logged in, TcpHost.connect gives a TCP login that the server
 * accepted with status 1 and error_code 0, and that TcpManager reports CONNECTED.
 */
package com.evrovan.teemo.r1.tcp;

import com.evrovan.teemo.r1.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TcpServiceTest {

    @Test
    public void logsInOverTlsOnceAnAccountIsLoggedIn() {
        StandIn.login("13800110001");
        TcpHost tcp = TcpHost.connect();
        assertEquals(1, tcp.login.status);
        assertEquals(0, tcp.login.error_code);
        assertEquals(TcpManager.CONNECTED, TcpManager.getInstance().getTcpState());
        tcp.close();
    }
}
