/*
 * Polling helpers that run the main looper, check a condition or the application's started
 * activities, and sleep 100 ms between tries. They give up after 100 tries, about 10 s plus looper
 * time. Unlike Ui, next() and started() read activities started anywhere in the application, not
 * by one activity, and toast(text) matches any recorded toast with that text, not only the latest.
 * The dialog helpers search the whole view tree of the last dialog shown.
 */
package com.evrovan.teemo.r1.business.inital;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.teemo.r1.custom.widgit.WheelView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Waits and looks-ups shared by the binding tests. */
final class Screens {

    private Screens() {
    }

    /** The next activity the app starts, waiting up to 10 s for background answers; null if none. */
    static Intent next() {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Each started intent is consumed, so calling next() twice returns two different
            // starts.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            sleep();
        }
        return null;
    }

    /** The activity started so far, without waiting; null if none. */
    static Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String nextName() {
        Intent intent = next();
        // Null when nothing started within the wait, instead of failing.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Waits up to 10 s for the condition; tells whether it came true. */
    static boolean until(BooleanSupplier condition) {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep();
        }
        return false;
    }

    static boolean toast(final String text) {
        // ShadowToast.showedToast looks through all recorded toasts, so an earlier toast with the
        // same text also satisfies it.
        return until(() -> ShadowToast.showedToast(text));
    }

    /** The result the activity set, handed back to the one that asked for it. */
    static void returnResult(Activity from, Activity to, Intent request) {
        // Pairs from's result code and intent with the request that to made, as Android does when
        // an activity returns a result.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The wheels (year, month, day) of the date dialog shown last. */
    static List<WheelView> wheels() {
        List<WheelView> wheels = new ArrayList<>();
        // Walks the decor view depth first, so the wheels come in layout order; a WheelView's own
        // children are not searched.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), wheels);
        return wheels;
    }

    /** The dialog's finish button ("完成"). */
    static View finishButton() {
        List<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(
                (ArrayList<View>) (ArrayList<?>) found, "完成", View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private static void collect(View view, List<WheelView> wheels) {
        if (view instanceof WheelView) {
            wheels.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            // Rethrown unchecked, so the helpers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
