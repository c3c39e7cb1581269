package com.talnemex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talnemex.host.ApiStandIn;
import com.talnemex.libapplication.common.ApplicationInfoHelper;
import com.talnemex.smartphone.R;
import com.talnemex.smartphone.screens.about.AboutScreenActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    @Rule
    public final ApiStandIn standIn = new ApiStandIn();

    @Test
    public void aboutShowsTheVersionAndTheConfigsLinks() throws InterruptedException {
        AboutScreenActivity about = Robolectric.buildActivity(AboutScreenActivity.class).setup().get();
        View link = about.findViewById(R.id.userAgreement);
        for (int i = 0; i < 100 && link.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(ApplicationInfoHelper.INSTANCE.getVersionNameFull(about), ((TextView) about.findViewById(R.id.subtitle)).getText().toString());
        assertEquals(View.VISIBLE, link.getVisibility());
    }
}
