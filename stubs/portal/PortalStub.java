// Stand-in for the portal's API (https://portal.example/public/api/...), which can't be reached here:
// a small HTTP server on 127.0.0.1 that answers GET /public/api/NAME with the file NAME.json of the folder
// it is given (404 where there is none). Tests and the start point DownloadService.PORTAL at address().
package portal;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class PortalStub {

    private final HttpServer server;

    public PortalStub(final File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/public/api/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath().substring("/public/api/".length()) + ".json");
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
