/*
 * Checks that the app_name string, resolved through R in the test application's context, reads 乘客.
 */
package com.garvidor.didi.psnger;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void appNameComesFromTheResourcePackage() {
        assertEquals("乘客", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
