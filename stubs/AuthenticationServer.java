// Stand-in for the authentication server that Authentication asks (its WEBSITE). A sign-in server
// is not rebuilt here: this one answers every request with status 200 and the first line "0", so
// it always refuses. Start it with `java stubs/AuthenticationServer.java PORT` and point the client
// at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

public class AuthenticationServer {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            System.out.println(exchange.getRequestURI());
            byte[] body = "0\n".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }
}
