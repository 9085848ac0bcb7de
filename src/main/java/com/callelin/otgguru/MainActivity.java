/*
 * Shows a full-screen report of the USB devices attached to the phone, down to each interface and
 * endpoint, and starts loading vendor and product names as the activity is created. A button press
 * asks UsbManager for the devices and stores them in the static devices field. listDevices then
 * fills one TextView through listDevice, listInterface and listEndpoint, each appending lines.
 * Interface and endpoint lines get colours through appendColored. Names only appear if UsbIds has
 * finished loading before the press.
 */
package com.callelin.otgguru;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Collection;
import java.util.HashMap;

public class MainActivity extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView below, or the platform
        // rejects the request once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // getPreferences gives a preference file private to this activity; UsbIds.init uses it as
        // its cache and returns at once, with the download running on its own thread.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        UsbIds.init(prefs);

        setContentView(R.layout.main_layout);

        // Heading
        final TextView tvHeadingAppName = (TextView) findViewById(R.id.tv_title);
        tvHeadingAppName.setText(getResources().getString(R.string.app_name) + " v1.1.0");

        // Button
        final Button btnGetDevList = (Button) findViewById(R.id.btn_get_dev_list);
        btnGetDevList.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                // Each press takes a fresh snapshot of the attached devices; devices plugged in or
                // removed later show only after another press.
                devices = getUsbDevices();
                listDevices();
            }
        });

        // Refill devices
        if(devices != null)
        {
            // devices is static, so when the activity is recreated (for example on rotation) the
            // last snapshot is shown again without a press; it is null on first start and after
            // back is pressed.
            listDevices();
        }
    }

    private Collection<UsbDevice> getUsbDevices()
    {
        UsbManager usbman = (UsbManager) getSystemService(Context.USB_SERVICE);
        // values() is a view of the returned map, so devices come in HashMap iteration order, not
        // sorted by name or id.
        HashMap<String, UsbDevice> devmap = usbman.getDeviceList();
        return devmap.values();
    }

    private void listDevices()
    {
        // Only called once devices has been set, either by the button or because it survived
        // recreation.
        int ndevices = devices.size();
        final TextView tvHeadingNDevices = (TextView) findViewById(R.id.tv_device_count);
        // The spaces pad the count where it sits between the neighbouring heading TextViews.
        tvHeadingNDevices.setText(" " + ndevices + " ");
        // 0 gives "devices.", 1 gives "device" and other counts give "devices".
        if(ndevices == 0)
        {
            final TextView tvHeadingDevices = (TextView) findViewById(R.id.tv_device_devices);
            tvHeadingDevices.setText(R.string.devices_dot);
        }
        else if(ndevices == 1)
        {
            final TextView tvHeadingDevices = (TextView) findViewById(R.id.tv_device_devices);
            tvHeadingDevices.setText(R.string.device);
        }
        else
        {
            final TextView tvHeadingDevices = (TextView) findViewById(R.id.tv_device_devices);
            tvHeadingDevices.setText(R.string.devices);
        }
        // The "found N devices" row is shown for every count, including zero.
        LinearLayout llFoundNDevices = (LinearLayout) findViewById(R.id.ll_found_n_devices);
        llFoundNDevices.setVisibility(View.VISIBLE);

        ScrollView svDevDetails = (ScrollView) findViewById(R.id.sv_dev_details);
        TextView tvDevDetails = (TextView) findViewById(R.id.tv_dev_details);
        if(ndevices == 0)
        {
            // With no devices the detail pane is hidden, but its old text is left in place rather
            // than cleared.
            svDevDetails.setVisibility(View.GONE);
        }
        else
        {
            // Every listing call appends, so the previous report has to be wiped first.
            tvDevDetails.setText("");

            for(int i = 0; i < ndevices; i++)
            {
                // The loop index becomes the device ID shown in the report.
                listDevice(i, tvDevDetails);
            }

            svDevDetails.setVisibility(View.VISIBLE);
        }
    }

    private void listDevice(int devInd, TextView tvDevDetails)
    {
        // The index picks the same element as its loop position, because the collection's
        // iteration order does not change while it is unchanged.
        UsbDevice dev = (UsbDevice) devices.toArray()[devInd];

        Resources res = getResources();

        tvDevDetails.append(res.getString(R.string.id) + " " + devInd + "\n");
        tvDevDetails.append(res.getString(R.string.path) + " " + dev.getDeviceName() + "\n");
        // %04X zero-pads to four uppercase hex digits, e.g. 0x2A gives "002A", which is the form
        // UsbIds expects before lowercasing.
        String pid = String.format("%04X", dev.getProductId());
        String vid = String.format("%04X", dev.getVendorId());
        // null when the name list is not loaded or the vendor is absent; either element may also
        // be null on its own, so each is checked separately.
        String[] vpnames = UsbIds.getVendorProductNames(vid, pid);
        tvDevDetails.append(res.getString(R.string.vid) + " 0x" + vid);
        if(vpnames != null && vpnames[0] != null)
            tvDevDetails.append(" (" + vpnames[0] + ")");
        tvDevDetails.append("\n");
        tvDevDetails.append(res.getString(R.string.pid) + " 0x" + pid);
        if(vpnames != null && vpnames[1] != null)
            tvDevDetails.append(" (" + vpnames[1] + ")");
        tvDevDetails.append("\n");
        int devClass = dev.getDeviceClass();
        tvDevDetails.append(res.getString(R.string.classa) + " " + devClass + " (" + VBUsbUtil.getUsbClassName(devClass) + ")\n");
        tvDevDetails.append(res.getString(R.string.subclass) + " " + dev.getDeviceSubclass() + "\n");
        tvDevDetails.append(res.getString(R.string.protocol) + " " + dev.getDeviceProtocol() + "\n");
        int ninterfaces = dev.getInterfaceCount();
        // One interface gets the singular label, zero or several the plural.
        if(ninterfaces == 1)
            tvDevDetails.append(ninterfaces + " " + res.getString(R.string.interfacea) + "\n");
        else
            tvDevDetails.append(ninterfaces + " " + res.getString(R.string.interfaces) + "\n");
        for(int i = 0; i < ninterfaces; i++)
        {
            UsbInterface iface = dev.getInterface(i);
            listInterface(i, iface, tvDevDetails);
        }
    }

    private void listInterface(int ifaceInd, UsbInterface iface, TextView tvDevDetails)
    {
        Resources res = getResources();

        // All interface lines share one colour and are indented two spaces under their device.
        int color = res.getColor(R.color.colorInterface);

        appendColored(tvDevDetails, color, "  " + res.getString(R.string.id) + " " + ifaceInd + "\n");
        int ifClass = iface.getInterfaceClass();
        appendColored(tvDevDetails, color, "  " + res.getString(R.string.classa) + " " + ifClass + " (" + VBUsbUtil.getUsbClassName(ifClass) + ")\n");
        appendColored(tvDevDetails, color, "  " + res.getString(R.string.subclass) + " " + iface.getInterfaceSubclass() + "\n");
        appendColored(tvDevDetails, color, "  " + res.getString(R.string.protocol) + " " + iface.getInterfaceProtocol() + "\n");
        int nendpoints = iface.getEndpointCount();
        if(nendpoints == 1)
            appendColored(tvDevDetails, color, "  " + nendpoints + " " + res.getString(R.string.endpoint) + "\n");
        else
            appendColored(tvDevDetails, color, "  " + nendpoints + " " + res.getString(R.string.endpoints) + "\n");
        for(int i = 0; i < nendpoints; i++)
        {
            UsbEndpoint ep = iface.getEndpoint(i);
            listEndpoint(i, ep, tvDevDetails);
        }
    }

    private void listEndpoint(int epInd, UsbEndpoint ep, TextView tvDevDetails)
    {
        Resources res = getResources();

        int adr = ep.getAddress();
        int attr = ep.getAttributes();
        int maxpktsize = ep.getMaxPacketSize();
        int interval = ep.getInterval();
        int direction = ep.getDirection();

        int color = res.getColor(R.color.colorText);
        // Outgoing and incoming endpoints get their own colours; colorText stays only if the
        // direction matches neither case.
        switch(direction)
        {
            case(UsbConstants.USB_DIR_OUT):
                color = res.getColor(R.color.colorOutputEp);
                break;
            case(UsbConstants.USB_DIR_IN):
                color = res.getColor(R.color.colorInputEp);
                break;
        }

        appendColored(tvDevDetails, color, "    " + res.getString(R.string.id) + " " + epInd + "\n");
        // Rebuilds the 7-byte endpoint descriptor from its fields: length 0x07, type 0x05,
        // address, attributes, max packet size as two bytes, then interval.
        appendColored(tvDevDetails, color, "    " + res.getString(R.string.descriptor) + " [0x07 0x05 ");
        appendColored(tvDevDetails, color, toHex2(adr) + " ");
        appendColored(tvDevDetails, color, toHex2(attr) + " ");
        // Max packet size goes low byte first, e.g. 512 (0x0200) prints "0x00 0x02".
        appendColored(tvDevDetails, color, toHex2(maxpktsize & 0xFF) + " ");
        appendColored(tvDevDetails, color, toHex2((maxpktsize >> 8) & 0xFF) + " ");
        appendColored(tvDevDetails, color, toHex2(interval) + "]\n");
        appendColored(tvDevDetails, color, "    " + res.getString(R.string.address) + " " + toHex2(adr) + "\n");
        // Endpoint number and direction are both taken from the address byte printed above.
        appendColored(tvDevDetails, color, "      " + res.getString(R.string.ep_number) + " " + ep.getEndpointNumber() + "\n");
        appendColored(tvDevDetails, color, "      " + res.getString(R.string.direction) + " ");
        switch(direction)
        {
            case(UsbConstants.USB_DIR_OUT):
                appendColored(tvDevDetails, color, res.getString(R.string.dir_host_to_dev) + "\n");
                break;
            case(UsbConstants.USB_DIR_IN):
                appendColored(tvDevDetails, color, res.getString(R.string.dir_dev_to_host) + "\n");
                break;
        }
        appendColored(tvDevDetails, color, "    " + res.getString(R.string.attributes) + " ");
        // toBinaryString drops leading zeros; %8s pads on the left with spaces, which become
        // zeros, so attributes 2 gives "10", then "      10", then "0b00000010".
        String atrBin = String.format("0b%8s", Integer.toBinaryString(attr)).replace(" ", "0");
        appendColored(tvDevDetails, color, atrBin + "\n");
        appendColored(tvDevDetails, color, "      " + res.getString(R.string.type) + " ");
        // Each of the four transfer types gets its own label; any other value leaves the line with
        // no text or line break.
        int epTyp = ep.getType();
        switch(epTyp)
        {
            case(UsbConstants.USB_ENDPOINT_XFER_CONTROL):
                appendColored(tvDevDetails, color, res.getString(R.string.type_control) + "\n");
                break;
            case(UsbConstants.USB_ENDPOINT_XFER_ISOC):
                appendColored(tvDevDetails, color, res.getString(R.string.type_isochronous) + "\n");
                break;
            case(UsbConstants.USB_ENDPOINT_XFER_BULK):
                appendColored(tvDevDetails, color, res.getString(R.string.type_bulk) + "\n");
                break;
            case(UsbConstants.USB_ENDPOINT_XFER_INT):
                appendColored(tvDevDetails, color, res.getString(R.string.type_interrupt) + "\n");
                break;
        }
        appendColored(tvDevDetails, color, "    " + res.getString(R.string.max_packet_size) + " " + maxpktsize + " Bytes\n");
        appendColored(tvDevDetails, color, "    " + res.getString(R.string.interval) + " " + interval + "\n");
    }

    public void onBackPressed()
    {
        // Clearing the static snapshot means the next launch starts with an empty screen instead
        // of the old report.
        devices = null;

        super.onBackPressed();
    }

    private static String toHex2(int adr)
    {
        // Always at least two uppercase digits after "0x", e.g. 5 gives "0x05"; values above 0xFF
        // print more digits.
        return String.format("0x%02X", adr);
    }

    private static void appendColored(TextView tv, int color, String text)
    {
        // One static builder serves every call and is made on first use; all callers run on the UI
        // thread.
        if(ssb == null)
            ssb = new SpannableStringBuilder();
        // Text and spans are both cleared so each call adds just its own text under one colour
        // span.
        ssb.clear();
        ssb.clearSpans();
        ssb.append(text);
        // SPAN_EXCLUSIVE_EXCLUSIVE stops the colour from spreading to text inserted at either edge
        // of the span.
        ssb.setSpan(new ForegroundColorSpan(color), 0, ssb.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.append(ssb);
    }

    private static SpannableStringBuilder ssb;

    /**
     * Device snapshot shared across activity instances: set by the button, cleared on back, null
     * before the first press.
     */
    private static Collection<UsbDevice> devices;
}
