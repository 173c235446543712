/*
 * Polls the main looper with 20 ms sleeps, up to 500 rounds, which gives the 10 s limits named
 * below.
 */
package com.evrovan.teemo.r1.business.inital;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Waits of the accounts tests: background work runs on other threads and ends on the main looper. */
final class Ui {

    private Ui() {
    }

    /** Runs the main looper until `activity` starts an activity of class `target` (at most 10 s). */
    static Intent started(Activity activity, Class<?> target) {
        ShadowActivity shadow = shadowOf(activity);
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Every started intent is drained, and intents for other classes are dropped, so later
            // calls no longer see them.
            for (Intent next; (next = shadow.getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(target.getName())) {
                    return next;
                }
            }
            sleep();
        }
        // Fails the test rather than returning null, unlike Screens.next.
        throw new AssertionError(target.getSimpleName() + " was not started");
    }

    /** Runs the main looper until a toast shows (at most 10 s) and returns its text; the next call waits for a new one. */
    static String toast() {
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            idle();
        }
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    /** Runs the main looper, then gives the other threads a moment. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        sleep();
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // An interrupt fails the test.
            throw new AssertionError(e);
        }
    }
}
