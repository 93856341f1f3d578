// Local replacement for the MailChimp API v3 list members endpoint (the newsletter sign-up posts to it), which can't
// be reached here: keeps the members of one list in memory and answers as the API does, on a loopback port.
package servers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * POST /3.0/lists/{list id}/members/ with Basic auth (any user name, the API key as password) and a JSON body
 * {"email_address", "status"}: a new address becomes a member and the member record is answered; otherwise a problem
 * document with title, status and {@code detail} (bad key 401, other list 404, bad JSON, blank or malformed address,
 * bad status, or an address already on the list 400).
 */
public final class MailChimpServer {

    private static final String ERRORS = "http://developer.mailchimp.com/documentation/mailchimp/guides/error-glossary/";

    private final HttpServer server;
    private final String listId;
    private final String apiKey;
    /**
     * Members are kept only in memory and for the one list given to the constructor; nothing is
     * written out, so they last only as long as this object, unlike the real service.
     */
    private final Map<String, JsonObject> members = new LinkedHashMap<>();

    public MailChimpServer(int port, String listId, String apiKey) throws IOException {
        this.listId = listId;
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/3.0/", this::answer);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject answer;
        if (!apiKey.equals(password(exchange.getRequestHeaders().getFirst("Authorization")))) {
            answer = problem(401, "API Key Invalid",
                    "Your API key may be invalid, or you've attempted to access the wrong datacenter.");
        } else if (!path.matches("/3\\.0/lists/" + java.util.regex.Pattern.quote(listId) + "/members/?")) {
            answer = problem(404, "Resource Not Found", "The requested resource could not be found.");
        } else if (!"POST".equals(exchange.getRequestMethod())) {
            answer = problem(405, "Method Not Allowed", "The requested method and resource are not compatible.");
        } else {
            answer = subscribe(read(exchange.getRequestBody()));
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        int status = answer.has("detail") ? answer.get("status").getAsInt() : 200;
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=utf-8"
                : "application/problem+json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    private synchronized JsonObject subscribe(String body) {
        JsonObject request;
        try {
            JsonElement json = new JsonParser().parse(body);
            request = json.isJsonObject() ? json.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            request = null;
        }
        if (request == null) {
            return problem(400, "JSON Parse Error", "We encountered an unspecified JSON parsing error.");
        }
        String email = request.has("email_address") ? request.get("email_address").getAsString().trim() : "";
        String status = request.has("status") ? request.get("status").getAsString() : "";
        if (email.isEmpty()) {
            // The real API adds an errors array naming each failing field; this answer has only
            // the detail text, which still refers to that array.
            return problem(400, "Invalid Resource",
                    "The resource submitted could not be validated. For field-specific details, see the 'errors' array.");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s.]+")) {
            return problem(400, "Invalid Resource", "Please provide a valid email address.");
        }
        if (!Arrays.asList("subscribed", "unsubscribed", "cleaned", "pending").contains(status)) {
            return problem(400, "Invalid Resource", "The resource submitted could not be validated.");
        }
        String id = md5(email.toLowerCase(Locale.ROOT));
        if (members.containsKey(id)) {
            return problem(400, "Member Exists",
                    email + " is already a list member. Use PUT to insert or update list members.");
        }
        // The record holds only these five fields, whereas the real API answers with many more,
        // such as merge fields, stats and timestamps.
        JsonObject member = new JsonObject();
        member.addProperty("id", id);
        member.addProperty("email_address", email);
        member.addProperty("unique_email_id", id.substring(0, 10));
        member.addProperty("status", status);
        member.addProperty("list_id", listId);
        members.put(id, member);
        return member;
    }

    private static JsonObject problem(int status, String title, String detail) {
        JsonObject problem = new JsonObject();
        problem.addProperty("type", ERRORS);
        problem.addProperty("title", title);
        problem.addProperty("status", status);
        problem.addProperty("detail", detail);
        // The real API fills instance with an identifier for the failed request; in this stub it
        // is always empty.
        problem.addProperty("instance", "");
        return problem;
    }

    private static String password(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        try {
            String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
                    StandardCharsets.UTF_8);
            return credentials.indexOf(':') < 0 ? null : credentials.substring(credentials.indexOf(':') + 1);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int count; (count = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, count);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
