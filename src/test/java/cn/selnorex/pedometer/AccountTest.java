package cn.selnorex.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.selnorex.pedometer.activity.RegActivity;
import cn.selnorex.pedometer.activity.WelcomeActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void firstStartAsksPermissionsAndOffersRegisterAndLogin() {
        AppHost host = new AppHost().launch();
        assertTrue(host.top() instanceof WelcomeActivity);
        assertEquals(PackageManager.PERMISSION_GRANTED, host.app.checkSelfPermission(Manifest.permission.READ_CONTACTS));
        host.view("btn_login");
        host.tap("btn_reg");
        assertTrue(host.top() instanceof RegActivity);
    }
}
