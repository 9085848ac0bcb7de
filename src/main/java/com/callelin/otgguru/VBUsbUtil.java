/*
 * Turns a numeric USB class code, taken from a device or an interface, into the name of the
 * matching platform constant. MainActivity shows this name beside the number for each device and
 * interface it lists.
 */
package com.callelin.otgguru;

import android.hardware.usb.UsbConstants;

public class VBUsbUtil
{
    public static String getUsbClassName(int cla)
    {
        switch(cla)
        {
            // Code 0 lands here when read from a device: the class is then given by each interface
            // instead.
            case UsbConstants.USB_CLASS_PER_INTERFACE:
                return "USB_CLASS_PER_INTERFACE";
            case UsbConstants.USB_CLASS_AUDIO:
                return "USB_CLASS_AUDIO";
            case UsbConstants.USB_CLASS_COMM:
                return "USB_CLASS_COMM";
            case UsbConstants.USB_CLASS_HID:
                return "USB_CLASS_HID";
            case UsbConstants.USB_CLASS_PHYSICA:
                return "USB_CLASS_PHYSICA";
            case UsbConstants.USB_CLASS_STILL_IMAGE:
                return "USB_CLASS_STILL_IMAGE";
            case UsbConstants.USB_CLASS_PRINTER:
                return "USB_CLASS_PRINTER";
            case UsbConstants.USB_CLASS_MASS_STORAGE:
                return "USB_CLASS_MASS_STORAGE";
            case UsbConstants.USB_CLASS_HUB:
                return "USB_CLASS_HUB";
            case UsbConstants.USB_CLASS_CDC_DATA:
                return "USB_CLASS_CDC_DATA";
            case UsbConstants.USB_CLASS_CSCID:
                return "USB_CLASS_CSCID";
            case UsbConstants.USB_CLASS_CONTENT_SEC:
                return "USB_CLASS_CONTENT_SEC";
            case UsbConstants.USB_CLASS_VIDEO:
                return "USB_CLASS_VIDEO";
            case UsbConstants.USB_CLASS_WIRELESS_CONTROLLER:
                return "USB_CLASS_WIRELESS_CONTROLLER";
            case UsbConstants.USB_CLASS_MISC:
                return "USB_CLASS_MISC";
            case UsbConstants.USB_CLASS_APP_SPEC:
                return "USB_CLASS_APP_SPEC";
            case UsbConstants.USB_CLASS_VENDOR_SPEC:
                return "USB_CLASS_VENDOR_SPEC";
        }
        // Codes with no matching case, including values outside the byte range, get this fallback
        // instead of an exception, so callers can always concatenate the result.
        return "USB_CLASS_UNKNOWN";
    }

}
