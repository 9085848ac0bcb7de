/*
 * Serves stubs/usb.ids, read from disk on every request, at /usb.ids on a free loopback port.
 */
package linuxusb;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the server of the usb.ids list (http://www.linux-usb.org/usb.ids), which can't be
 * reached here. It answers /usb.ids with the bytes of stubs/usb.ids on a loopback port. The app
 * reaches it as an HTTP proxy: http.proxyHost=127.0.0.1 and http.proxyPort=getAddress().getPort().
 */
public class UsbIdsServer
{
    public static HttpServer start() throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/usb.ids", exchange ->
        {
            byte[] body = Files.readAllBytes(Paths.get("stubs/usb.ids"));
            exchange.sendResponseHeaders(200, body.length);
            try(OutputStream os = exchange.getResponseBody())
            {
                os.write(body);
            }
        });
        server.start();
        return server;
    }
}
