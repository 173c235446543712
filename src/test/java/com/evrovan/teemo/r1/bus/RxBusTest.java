/*
 * Checks three things about RxBus.toObservable: it delivers only posts of the requested class, it
 * delivers the posted instance itself, and unsubscribing stops delivery. Of the three posts, only
 * the first AppStatus must be heard.
 */
package com.evrovan.teemo.r1.bus;

import com.evrovan.teemo.r1.bus.message.AppStatus;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class RxBusTest {

    @Test
    public void deliversOnlyEventsOfTheSubscribedClass() {
        RxBus bus = new RxBus();
        final List<AppStatus> heard = new ArrayList<>();
        Subscription subscription = bus.toObservable(AppStatus.class).subscribe(new Action1<AppStatus>() {
            @Override
            public void call(AppStatus status) {
                heard.add(status);
            }
        });
        AppStatus status = new AppStatus();
        // Posted while subscribed, so the class filter is what keeps it out of heard.
        bus.post("not an AppStatus");
        bus.post(status);
        subscription.unsubscribe();
        // Posted after unsubscribe; if it were delivered, heard would hold 2 items.
        bus.post(new AppStatus());

        assertEquals(1, heard.size());
        // assertSame checks identity, so a copied event would fail here.
        assertSame(status, heard.get(0));
    }
}
