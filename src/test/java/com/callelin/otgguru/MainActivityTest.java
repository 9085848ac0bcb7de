/*
 * Robolectric tests that drive MainActivity as a user would. device() builds UsbDevice objects
 * with the platform's test-only builder, attach() registers them with the shadow UsbManager, and
 * start() runs the activity through an ActivityController. Each test then clicks the list button
 * and reads back the found row and the details text. Devices are read when the button is clicked,
 * so a device attached after start() shows on the next click. Every test must call start(),
 * because clearList() uses the controller it stores.
 */
package com.callelin.otgguru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * Set by start() and replaced by each later call; JUnit makes a fresh instance per test, so it
     * stays null until the test starts an activity.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void clearList()
    {
        // The device list is static: Back clears it for the next test.
        controller.get().onBackPressed();
    }

    private MainActivity start()
    {
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be clicked as soon as this returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /**
     * With no interfaces given, the single configuration is empty and the details show "0
     * interfaces"; the zeros after pid come out as Class 0, Subclass 0 and Protocol 0.
     */
    static UsbDevice device(String name, int vid, int pid, UsbInterface... ifaces)
    {
        UsbConfiguration conf = new UsbConfiguration(1, "config", 0, 50);
        conf.setInterfaces(ifaces);
        return new UsbDevice.Builder(name, vid, pid, 0, 0, 0, null, null, "1.0",
                new UsbConfiguration[] { conf }, null, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub()
                {
                    public String getSerial(String packageName)
                    {
                        return null;
                    }
                });
    }

    static void attach(UsbDevice dev)
    {
        UsbManager usbman = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // The true argument registers the device with USB permission already granted, so the
        // activity can read it without a permission request.
        shadowOf(usbman).addOrUpdateUsbDevice(dev, true);
    }

    static String text(MainActivity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The found-N row as it reads. */
    static String found(MainActivity activity)
    {
        // The row is split over several TextViews whose texts are joined with no separator, so any
        // spaces must come from the children; a child that is not a TextView throws
        // ClassCastException.
        LinearLayout row = activity.findViewById(R.id.ll_found_n_devices);
        String shown = "";
        for(int i = 0; i < row.getChildCount(); i++)
            shown += ((TextView) row.getChildAt(i)).getText();
        return shown;
    }

    private static int colorAt(TextView tv, String line)
    {
        Spanned text = (Spanned) tv.getText();
        // Only the first occurrence is used, so the probe must be unique: "  Class: 8" keeps its
        // two-space indent to miss the device's own "Class: 0".
        int at = text.toString().indexOf(line);
        assertTrue(line, at >= 0);
        // Takes the first foreground span overlapping the match; a line with no colour span fails
        // with ArrayIndexOutOfBoundsException rather than an assertion.
        return text.getSpans(at, at + line.length(), ForegroundColorSpan.class)[0].getForegroundColor();
    }

    @Test
    public void startsFullScreenWithTitleAndButtonOnly()
    {
        MainActivity activity = start();

        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("USB Device Info v1.1.0", text(activity, R.id.tv_title));
        assertEquals("Get device list", text(activity, R.id.btn_get_dev_list));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_found_n_devices).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.sv_dev_details).getVisibility());
    }

    @Test
    public void listsDeviceWithInterfaceAndEndpoints()
    {
        UsbInterface iface = new UsbInterface(0, 0, "storage", 8, 6, 80);
        // Second endpoint as a worked example: address 0x81 has bit 7 set, so it is IN, and its
        // low four bits give number 1; attributes 1 is Isochronous (low two bits: 0 Control, 1
        // Isochronous, 2 Bulk, 3 Interrupt); max packet 1023 is 0x03FF, written low byte first as
        // 0xFF 0x03 in the descriptor.
        iface.setEndpoints(new UsbEndpoint[] {
                new UsbEndpoint(0x00, 0, 64, 0),
                new UsbEndpoint(0x81, 1, 1023, 1),
                new UsbEndpoint(0x02, 2, 512, 0),
                new UsbEndpoint(0x83, 3, 8, 10) });
        attach(device("/dev/bus/usb/001/002", 0x0bda, 0x0129, iface));
        MainActivity activity = start();

        activity.findViewById(R.id.btn_get_dev_list).performClick();

        assertEquals("Found 1 device", found(activity));
        TextView details = activity.findViewById(R.id.tv_dev_details);
        String shown = details.getText().toString();
        assertTrue(shown, shown.startsWith("ID: 0\nPath: /dev/bus/usb/001/002\nVendor ID: 0x0BDA\n"
                + "Product ID: 0x0129\nClass: 0 (USB_CLASS_PER_INTERFACE)\nSubclass: 0\nProtocol: 0\n1 interface\n"
                + "  ID: 0\n  Class: 8 (USB_CLASS_MASS_STORAGE)\n  Subclass: 6\n  Protocol: 80\n  4 endpoints\n"
                + "    ID: 0\n    Descriptor: [0x07 0x05 0x00 0x00 0x40 0x00 0x00]\n    Address: 0x00\n"
                + "      Endpoint number: 0\n      Direction: OUT (host to device)\n    Attributes: 0b00000000\n"
                + "      Type: Control\n    Max packet size: 64 Bytes\n    Interval: 0\n"));
        assertTrue(shown.contains("    Descriptor: [0x07 0x05 0x81 0x01 0xFF 0x03 0x01]\n"));
        assertTrue(shown.contains("      Direction: IN (device to host)\n    Attributes: 0b00000001\n      Type: Isochronous\n"));
        assertTrue(shown.contains("      Endpoint number: 2\n      Direction: OUT (host to device)\n    Attributes: 0b00000010\n      Type: Bulk\n"));
        assertTrue(shown.contains("      Endpoint number: 3\n      Direction: IN (device to host)\n    Attributes: 0b00000011\n      Type: Interrupt\n"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sv_dev_details).getVisibility());

        Resources res = activity.getResources();
        // Interface lines take colorInterface and endpoint lines take a colour by direction, so
        // Bulk endpoint 0x02 is OUT and Interrupt endpoint 0x83 is IN.
        assertEquals(res.getColor(R.color.colorInterface), colorAt(details, "  Class: 8"));
        assertEquals(res.getColor(R.color.colorOutputEp), colorAt(details, "Type: Bulk"));
        assertEquals(res.getColor(R.color.colorInputEp), colorAt(details, "Type: Interrupt"));
    }

    @Test
    public void wordFollowsTheCount()
    {
        MainActivity activity = start();
        View button = activity.findViewById(R.id.btn_get_dev_list);

        // With no devices the row reads "devices." with a full stop, unlike the other counts, and
        // the details stay hidden.
        button.performClick();
        assertEquals("Found 0 devices.", found(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_found_n_devices).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.sv_dev_details).getVisibility());

        attach(device("/dev/bus/usb/001/002", 1, 2));
        button.performClick();
        assertEquals("Found 1 device", found(activity));

        attach(device("/dev/bus/usb/001/003", 1, 3));
        button.performClick();
        assertEquals("Found 2 devices", found(activity));
        String shown = text(activity, R.id.tv_dev_details);
        assertTrue(shown, shown.contains("ID: 0\n") && shown.contains("ID: 1\n") && shown.contains("0 interfaces\n"));
    }

    @Test
    public void keepsListAcrossRecreationAndClearsItOnBack()
    {
        attach(device("/dev/bus/usb/002/005", 1, 2));
        start().findViewById(R.id.btn_get_dev_list).performClick();

        // recreate() builds a new activity instance, so controller.get() must be read again; the
        // list surviving this is the point of the test.
        controller.recreate();
        MainActivity activity = controller.get();
        assertEquals("Found 1 device", found(activity));
        assertTrue(text(activity, R.id.tv_dev_details).contains("Path: /dev/bus/usb/002/005\n"));

        activity.onBackPressed();
        // start() then replaces controller, so clearList() presses Back on this fresh activity,
        // not the destroyed one.
        controller.pause().stop().destroy();
        activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_found_n_devices).getVisibility());
    }
}
