// Stand-in for the image server behind the background fragments' fixed URLs, which can't be had
// here. It serves a folder laid out as <folder>/<Category>/<file>: any path ending in /getdata.php
// lists the folder as {"photobackgroundeditor": {"<Category>": [{"name": "<file>"}, ...]}}, and any
// path .../img/<name> answers that file's bytes. The app reaches it through the JVM's proxy
// setting (http.proxyHost=127.0.0.1, http.proxyPort=<port>).
// Run: java -cp target/classes imagehost.ImageHost <folder> <port>
package imagehost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class ImageHost implements HttpHandler {
    private final File folder;
    private final HttpServer server;

    /** Starts serving folder on the loopback port given; port 0 takes a free one. */
    public ImageHost(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.endsWith("/getdata.php")) {
            body = list().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        } else if (path.contains("/img/")) {
            File image = find(path.substring(path.lastIndexOf("/img/") + 5));
            if (image != null) {
                body = Files.readAllBytes(image.toPath());
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    private File[] sorted(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private String list() {
        StringBuilder json = new StringBuilder("{\"photobackgroundeditor\": {");
        String categorySep = "";
        for (File category : sorted(folder)) {
            if (!category.isDirectory()) {
                continue;
            }
            json.append(categorySep).append(quote(category.getName())).append(": [");
            String imageSep = "";
            for (File image : sorted(category)) {
                if (image.isFile()) {
                    json.append(imageSep).append("{\"name\": ").append(quote(image.getName())).append('}');
                    imageSep = ", ";
                }
            }
            json.append(']');
            categorySep = ", ";
        }
        return json.append("}}").toString();
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    /** The file of that name in the first category folder that holds it, or null. */
    private File find(String name) {
        for (File category : sorted(folder)) {
            File image = new File(category, name);
            if (category.isDirectory() && image.isFile() && image.getParentFile().equals(category)) {
                return image;
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java -cp target/classes imagehost.ImageHost <folder> <port>");
            System.exit(2);
        }
        ImageHost host = new ImageHost(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("serving " + args[0] + " on 127.0.0.1:" + host.getPort());
    }
}
