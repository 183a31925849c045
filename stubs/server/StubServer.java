/*
 * Stand-in for the server list and the IP location service, which can't be had here (JDK only).
 * It serves servers.csv at /api/iphone/ and, from ip-table.csv, {city, regionName, lat, lon} as
 * JSON at /json/<ip>, and the caller's address at /check-ip. It also accepts TCP connections on
 * the port that the configs' remote lines name, so that the VPN stand-in can connect.
 * Run: java stubs/server/StubServer.java [httpPort]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubServer {
    static final int VPN_PORT = 8443;

    public static void main(String[] args) throws IOException {
        Path dir = Path.of(System.getProperty("stub.dir", "stubs/server"));
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        byte[] csv = Files.readAllBytes(dir.resolve("servers.csv"));
        Map<String, String> locations = new HashMap<>();
        List<String> table = Files.readAllLines(dir.resolve("ip-table.csv"));
        for (String line : table) {
            String[] columns = line.split(",");
            if (line.startsWith("#") || columns.length < 5) continue;
            locations.put(columns[0], String.format("{\"city\":\"%s\",\"regionName\":\"%s\",\"lat\":%s,\"lon\":%s}",
                    columns[1], columns[2], columns[3], columns[4]));
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        http.createContext("/api/iphone/", exchange -> send(exchange, 200, csv));
        http.createContext("/json/", exchange -> {
            String ip = exchange.getRequestURI().getPath().substring("/json/".length());
            String json = locations.get(ip);
            send(exchange, json == null ? 404 : 200, (json == null ? "{\"status\":\"fail\"}" : json).getBytes(StandardCharsets.UTF_8));
        });
        http.createContext("/check-ip", exchange ->
                send(exchange, 200, exchange.getRemoteAddress().getAddress().getHostAddress().getBytes(StandardCharsets.UTF_8)));
        http.start();
        ServerSocket vpn = new ServerSocket(VPN_PORT, 50, loopback);
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket client = vpn.accept();
                    new Thread(() -> drain(client)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        acceptor.start();
        System.out.println("stub server: http://127.0.0.1:" + port + "/api/iphone/, /json/<ip> and /check-ip; VPN remote 127.0.0.1:" + VPN_PORT);
    }

    /** Reads what a VPN client sends until it closes the connection. */
    private static void drain(Socket client) {
        try (client) {
            client.getInputStream().transferTo(OutputStream.nullOutputStream());
        } catch (IOException ignored) {
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
