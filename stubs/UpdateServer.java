/*
 * Stand-in for the vendor's update server, which this repository lacks. It answers
 * http://www.vendor.example/upd/ofkr with the latest version it is given, as plain text. The
 * program reaches it as its HTTP proxy:
 *
 *   java stubs/UpdateServer.java 8765 2.6.0
 *   java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8765 -jar lib/ofk
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

public class UpdateServer {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        final byte[] version = (args[1] + "\n").getBytes("UTF-8");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/upd/ofkr", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(200, version.length);
            OutputStream out = exchange.getResponseBody();
            out.write(version);
            out.close();
        });
        server.start();
        System.out.println("Update server on 127.0.0.1:" + port + ", latest version " + args[1]);
    }
}
