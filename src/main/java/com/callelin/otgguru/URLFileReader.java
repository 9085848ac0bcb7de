/*
 * Downloads the whole body of a URL into a byte array, and readString decodes it as UTF-8.
 * readBytes sends fixed User-Agent and Accept headers and turns off caches. For https URLs it
 * forces GET and a TLS socket factory from a newly initialised context. The body is read into a
 * fixed buffer, then copied into an array of exactly the bytes received.
 */
package com.callelin.otgguru;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class URLFileReader
{

    public static String readString(String urlStr) throws Exception
    {
        byte[] ba = readBytes(urlStr);
        return new String(ba, "UTF-8");
    }

    public static byte[] readBytes(String urlStr) throws Exception
    {
        URL url = new URL(urlStr);
        URLConnection urlcon = url.openConnection();

        urlcon.setRequestProperty("User-Agent", "Mozilla/5.0");
        urlcon.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml");
        urlcon.setUseCaches(false);
        urlcon.setDoInput(true);

        if(urlStr.startsWith("https://"))
        {
            HttpsURLConnection httpsURLcon = (HttpsURLConnection) urlcon;

            httpsURLcon.setRequestMethod("GET");
            // init(null, null, null) leaves key managers, trust managers and the random source at
            // their defaults.
            httpsURLcon.setSSLSocketFactory(getFactorySimple());
        }

        InputStream is = urlcon.getInputStream();
        byte[] ba = new byte[_10mb];
        int ofst;
        int r;
        try
        {
            // ofst grows by each read count; the loop stops at end of stream (-1) or when the
            // buffer is full, so the result holds at most _10mb bytes.
            for(ofst = 0; ofst < ba.length; ofst += r)
            {
                r = is.read(ba, ofst, ba.length - ofst);
                if(r == -1)
                    break;
            }
        }
        finally
        {
            // The stream is closed even if a read throws; the exception still reaches the caller.
            is.close();
        }

        if(urlStr.startsWith("https://"))
            ((HttpsURLConnection) urlcon).disconnect();

        byte[] ret = new byte[ofst];
        System.arraycopy(ba, 0, ret, 0, ret.length);
        return ret;
    }

    static private SSLSocketFactory getFactorySimple() throws Exception
    {
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, null, null);
        return(ctx.getSocketFactory());
    }

    static private void debug(final String m)
    {
        System.out.println(m);
    }

    /**
     * Decimal ten million bytes, the limit on how much of a response is kept.
     */
    static final int _10mb = 10000000;

}
