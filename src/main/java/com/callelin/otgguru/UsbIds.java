/*
 * Holds the USB ID text list used to name vendors and products. init downloads the list on a new
 * thread, caches it in the given preferences and loads the cached copy into usbIds, so a failed
 * download falls back to the last stored list. getVendorProductNames returns null until loading
 * finishes.
 */
package com.callelin.otgguru;

import android.content.SharedPreferences;

public class UsbIds
{
    /**
     * volatile because the loader thread writes it and the UI thread reads it.
     */
    private static volatile String usbIds;

    public static void init(final SharedPreferences prefs)
    {
        new Thread()
        {
            public void run()
            {
                try
                {
                    String str = URLFileReader.readString("http://www.linux-usb.org/usb.ids");
                    // Line breaks are swapped for marker strings before storing and restored at
                    // load; commit finishes before the read below.
                    prefs.edit().putString("usbIds",
                            str.replace("\n", "sLaShNrEpLaCeR")
                                    .replace("\r", "sLaShRrEpLaCeR")).commit();
                }
                catch(Exception e)
                {
                    e.printStackTrace(System.err);
                }

                String pstr = prefs.getString("usbIds", null);
                if(pstr != null)
                {
                    // CRLF, LFCR and lone CR all become "\n", so lookups need only "\n"
                    // delimiters.
                    usbIds = pstr.replace("sLaShNrEpLaCeR", "\n")
                            .replace("sLaShRrEpLaCeR", "\r")
                            .replace("\r\n", "\n")
                            .replace("\n\r", "\n")
                            .replace("\r", "\n");
                }
            }

        }.start();
    }

    public static String[] getVendorProductNames(String vid, String pid)
    {
        vid = vid.toLowerCase();
        pid = pid.toLowerCase();

        String ids = UsbIds.usbIds;
        if(ids == null)
            return null;
        String vpart = VBStringUtil.getDelimitedPart(ids, "\n" + vid + "  ", null);
        if(vpart == null)
            return null;

        // Example: vendor block "Vendor X\n\t0001  Widget\nabce ..." keeps its tab lines and is
        // cut at the next plain line, giving vpart2 "Vendor X\n\t0001  Widget\n", vendor "Vendor
        // X", product "Widget".
        vpart = vpart.replace("\n\t", "sLaStNtAb");
        vpart = vpart.replace("\n", "hErEmUsTcUt");
        vpart = vpart.replace("sLaStNtAb", "\n\t");

        String vpart2 = VBStringUtil.getDelimitedPart(vpart, null, "hErEmUsTcUt") + "\n";
        String vendorName = VBStringUtil.getDelimitedPart(vpart2, null, "\n");
        String prodName = VBStringUtil.getDelimitedPart(vpart2, pid + "  ", "\n");

        return new String[] { vendorName, prodName };
    }
}
