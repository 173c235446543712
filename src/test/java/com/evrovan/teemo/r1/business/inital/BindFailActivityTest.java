/*
 * Starts the bind-failed screen with an errnum extra of 6 and checks three things: the title comes
 * from the binderrtitle array at that index, the description comes from binderrmsg at the same
 * index, and the confirm button shows the rebind label.
 */
package com.evrovan.teemo.r1.business.inital;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.business.inital.binddevice.BindFailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BindFailActivityTest {

    @Test
    public void showsTheTitleAndTextOfItsErrorNumber() {
        // Error number 6 is also the value FindFamilyTest expects after a refused second apply.
        // The index has to exist in both arrays, or the lookups below throw.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindFailActivity.class).putExtra("errnum", 6);
        BindFailActivity activity = Robolectric.buildActivity(BindFailActivity.class, intent).setup().get();

        String[] titles = activity.getResources().getStringArray(R.array.binderrtitle);
        String[] texts = activity.getResources().getStringArray(R.array.binderrmsg);
        assertEquals(titles[6], ((TextView) activity.findViewById(R.id.bindtitle)).getText().toString());
        assertEquals(texts[6], ((TextView) activity.findViewById(R.id.binddesc)).getText().toString());
        assertEquals("重新绑定", ((Button) activity.findViewById(R.id.surebtn)).getText().toString());
    }
}
