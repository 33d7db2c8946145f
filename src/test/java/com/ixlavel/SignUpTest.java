package com.ixlavel;

import static org.junit.Assert.assertEquals;

import com.ixlavel.activities.Drawer_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Test
    public void registerVerifyAndLogIn() {
        Host.device(12.97, 77.59);
        Drawer_Activity drawer = Host.driver("ravi@example.com");
        assertEquals("Ravi Kumar", Host.prefs().getString("driver_name", ""));
    }
}
