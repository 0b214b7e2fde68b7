// Stand-in for the licence server, which is not here: a plain HTTP server on this machine's loopback
// address that refuses every check with 499 (the code LicenceCheckTask reads as an invalid key).
// Point the app's licence server setting ("lsu") at getUrl().
package net.ixletro.android.licence;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public final class LicenceServer
{
    private final HttpServer server;
    /** The User-Agent of each request, in order. */
    public final List<String> requests = new ArrayList<String>();

    public LicenceServer() throws java.io.IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            synchronized (requests)
            {
                requests.add(exchange.getRequestHeaders().getFirst("User-Agent"));
            }
            exchange.sendResponseHeaders(499, -1);
            exchange.close();
        });
        server.start();
    }

    public String getUrl()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/cgi-bin/nph-validate.cgi";
    }

    public void stop()
    {
        server.stop(0);
    }
}
