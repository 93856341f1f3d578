// Local replacement for the web servers the app reads files from (content CDN, news RSS feed, Zazzle store feed),
// which can't be reached here: serves the files of a directory over HTTP on a loopback port.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * GET /a/b answers the file root/a/b (the query is not looked at, as for a static file); a directory answers its
 * index.xml; /a/b.zip, when only the directory root/a/b exists, answers a zip of that directory's files (the CDN's
 * data zip is kept as the data.json it holds). Anything else is 404.
 */
public final class FileServer {

    private final HttpServer server;
    private final Path root;

    public FileServer(int port, Path root) throws IOException {
        this.root = root.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        byte[] body = null;
        String type = "application/octet-stream";
        Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (Files.isDirectory(file)) {
            file = file.resolve("index.xml");
        }
        String name = file.getFileName() == null ? "" : file.getFileName().toString();
        Path zipped = file.resolveSibling(name.replaceAll("\\.zip$", ""));
        boolean inside = file.startsWith(root);
        if (inside && Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
            if (name.endsWith(".xml")) {
                type = "application/rss+xml; charset=utf-8";
            } else if (name.endsWith(".json")) {
                type = "application/json; charset=utf-8";
            } else if (name.endsWith(".png")) {
                type = "image/png";
            }
        } else if (inside && name.endsWith(".zip") && Files.isDirectory(zipped)) {
            body = zip(zipped);
            type = "application/zip";
        }
        if (!"GET".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
        } else if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static byte[] zip(Path directory) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(directory)) {
            List<Path> files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
            for (Path file : files) {
                zip.putNextEntry(new ZipEntry(directory.relativize(file).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
