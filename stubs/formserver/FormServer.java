/*
 * Stand-in for the feedback form's endpoint, an outside server that can't be had here: a small
 * local HTTP server. It decodes each form POSTed to it, prints the name, email and package list,
 * appends them as one line to a file, and answers 200.
 *
 * Run: java stubs/formserver/FormServer.java PORT FILE
 */
package formserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

public class FormServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Form server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public static HttpServer start(int port, final Path file) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int status = 405;
                if ("POST".equals(exchange.getRequestMethod())) {
                    Map<String, String> form = decode(readAll(exchange.getRequestBody()));
                    String line = "name=" + form.get("entry_506676645")
                            + "\temail=" + form.get("entry_533903385")
                            + "\tpackages=" + form.get("entry_1437862167") + "\n";
                    System.out.print(line);
                    Files.write(file, line.getBytes(StandardCharsets.UTF_8),
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                    status = 200;
                }
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    static Map<String, String> decode(String body) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
