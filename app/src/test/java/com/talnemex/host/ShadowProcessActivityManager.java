package com.talnemex.host;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.List;

/**
 * Host part: Android names the running process as the manifest's android:process says
 * ("com.talnemex.beekztv:Main"); Robolectric names it after the package. This shadow reports the
 * manifest's name, as a device does. Installed for every test and for the launcher by
 * robolectric.properties.
 */
@Implements(ActivityManager.class)
public class ShadowProcessActivityManager extends ShadowActivityManager {

    @Implementation
    @Override
    protected List<RunningAppProcessInfo> getRunningAppProcesses() {
        List<RunningAppProcessInfo> processes = super.getRunningAppProcesses();
        String name = RuntimeEnvironment.getApplication().getApplicationInfo().processName;
        for (RunningAppProcessInfo process : processes) {
            if (process.pid == Process.myPid()) {
                process.processName = name;
            }
        }
        return processes;
    }
}
