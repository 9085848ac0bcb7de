/*
 * Checks that MainActivity fills the UsbIds name table in the background when it starts, and that
 * the details then show vendor and product names. The table comes from a download through an HTTP
 * proxy on loopback or, when that download fails, from a copy stored in SharedPreferences. Each
 * test sets http.proxyPort before starting the activity, then polls UsbIds until the vendor is
 * known.
 */
package com.callelin.otgguru;

import static com.callelin.otgguru.MainActivityTest.attach;
import static com.callelin.otgguru.MainActivityTest.device;
import static com.callelin.otgguru.MainActivityTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;

import linuxusb.UsbIdsServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UsbIdsTest
{
    private MainActivity activity;

    @After
    public void clearList()
    {
        activity.onBackPressed();
        // The system property outlives the test, so it is set back to port 1 rather than left on
        // this test's port.
        System.setProperty("http.proxyPort", "1");
    }

    /** Starts MainActivity, which loads the list, and waits until vid's vendor is known. */
    private void startAndWaitFor(String vid) throws InterruptedException
    {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls at most 100 times, 100 ms apart; product 0000 is enough because a known vendor
        // gives a non-null result even for an unknown product. On timeout it returns quietly and
        // the later assertions fail.
        for(int i = 0; i < 100 && UsbIds.getVendorProductNames(vid, "0000") == null; i++)
            Thread.sleep(100);
    }

    @Test
    public void showsNamesFromTheDownloadedList() throws Exception
    {
        HttpServer server = UsbIdsServer.start();
        try
        {
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
            attach(device("/dev/bus/usb/001/004", 0x1234, 0x5678));
            startAndWaitFor("1234");
        }
        finally
        {
            // The server stops before the click, so the names shown come from the list already
            // loaded.
            server.stop(0);
        }
        activity.findViewById(R.id.btn_get_dev_list).performClick();

        String shown = text(activity, R.id.tv_dev_details);
        assertTrue(shown, shown.contains("Vendor ID: 0x1234 (Beta Gadgets)\nProduct ID: 0x5678 (Beta Flash Drive)\n"));

        // Rules of the lookup, on the list as loaded
        assertNull(UsbIds.getVendorProductNames("9999", "0001"));
        // A vendor's block ends at the next line with no tab: 5678 belongs to the vendor after 0a0b.
        assertArrayEquals(new String[] { "Alpha Test Devices", null }, UsbIds.getVendorProductNames("0A0B", "5678"));
    }

    @Test
    public void usesTheStoredCopyWhenTheDownloadFails() throws Exception
    {
        // Port 0 yields a free port; once the socket closes nothing listens there, so the download
        // through that proxy fails.
        try(ServerSocket closed = new ServerSocket(0))
        {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        // commit() writes synchronously, so the stored copy is in place before the activity starts
        // loading.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
                .putString("usbIds", "# stored earliersLaShNrEpLaCeRbeef  Stored VendorsLaShNrEpLaCeR\t0001  Stored ProductsLaShNrEpLaCeR")
                .commit();
        attach(device("/dev/bus/usb/001/005", 0xbeef, 0x0001));
        startAndWaitFor("beef");
        activity.findViewById(R.id.btn_get_dev_list).performClick();

        String shown = text(activity, R.id.tv_dev_details);
        assertTrue(shown, shown.contains("Vendor ID: 0xBEEF (Stored Vendor)\nProduct ID: 0x0001 (Stored Product)\n"));
    }
}
