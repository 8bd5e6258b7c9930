package com.didi.beatles;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.didi.TestApp;
import com.didi.beatles.helper.BtsSharedPrefsMgr;
import com.didi.beatles.net.BtsUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** The change-IP mode of the about page: the carpool hosts come from its file only while it is on and the file names a type. */
@RunWith(RobolectricTestRunner.class)
public class BtsChangeIpTest {

    @Test
    public void theCarpoolHostsFollowTheChangeIpMode() throws Exception {
        String fallback = "http://carpool.taxiapp.example/beatles/api/";
        TestApp.backend().writeSettings(Environment.getExternalStorageDirectory());
        String file = BtsSharedPrefsMgr.getInstance().getFilePath();

        // HOST is read right after each flag write; with the flag off it is the built-in carpool
        // address.
        BtsSharedPrefsMgr.getInstance().putChangeIPFlag("false");
        assertEquals(fallback, BtsUrls.HOST);
        BtsSharedPrefsMgr.getInstance().putChangeIPFlag("true");
        assertEquals(TestApp.backend().baseUrl() + "beatles/api/", BtsUrls.HOST);

        // A file whose type is none sends HOST back to the built-in address even with the flag on.
        try (FileOutputStream out = new FileOutputStream(new File(file))) {
            out.write("type!--!none;beatles!--!http://127.0.0.1:9/beatles/api/".getBytes("UTF-8"));
        }
        BtsSharedPrefsMgr.getInstance().putChangeIPFlag("true");
        assertEquals(fallback, BtsUrls.HOST);

        TestApp.backend().writeSettings(Environment.getExternalStorageDirectory());
        BtsSharedPrefsMgr.getInstance().putChangeIPFlag("true");
    }
}
