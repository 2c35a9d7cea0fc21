// A small working stand-in for the SMS panel's server, which can't be had here. It serves the three
// calls the app makes (checkcode, getsms, deliveryresult) from its own accounts and message queues,
// read from a file given at start, and prints every request it receives. JDK only:
//   java stubs/panel/PanelServer.java PORT DATAFILE
package panel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PanelServer {

    static class Account {
        String code, company, expireDate, notify;
        long credit;
        int notifyCode;
        List<String[]> queue = new ArrayList<>();
    }

    final Map<String, Account> accounts = new LinkedHashMap<>();
    /** The last state each message was reported in, by its smsid. */
    public final Map<String, String> states = new LinkedHashMap<>();
    HttpServer server;

    /**
     * Lines of the data file: "account|code|company|credit|expiredate yyyy-MM-dd|notifycode|notify"
     * and "message|code|smsid|number|text"; blank lines and lines starting with # are skipped.
     */
    public PanelServer(List<String> lines) {
        for (String line : lines) {
            String[] f = line.split("\\|", -1);
            if (f[0].equals("account")) {
                Account a = new Account();
                a.code = f[1];
                a.company = f[2];
                a.credit = Long.parseLong(f[3]);
                a.expireDate = f[4];
                a.notifyCode = Integer.parseInt(f[5]);
                a.notify = f[6];
                accounts.put(a.code, a);
            } else if (f[0].equals("message")) {
                accounts.get(f[1]).queue.add(new String[]{f[2], f[3], f[4]});
            }
        }
    }

    public static void main(String[] args) throws IOException {
        new PanelServer(Files.readAllLines(Paths.get(args[1]))).start(Integer.parseInt(args[0]));
        System.out.println("panel stand-in listening on http://127.0.0.1:" + args[0]);
    }

    /** Starts on the loopback address; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/mobileapi/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("panel: " + exchange.getRequestMethod() + " " + path + (body.isEmpty() ? "" : " " + body));
        String[] p = path.split("/");
        String answer;
        if (path.startsWith("/mobileapi/checkcode/")) {
            answer = "{\"status\":\"ok\",\"data\":{\"state\":\"" + accounts.containsKey(p[4]) + "\"}}";
        } else if (path.startsWith("/mobileapi/getsms/")) {
            answer = getSms(find(p[4]));
        } else if (path.equals("/mobileapi/deliveryresult")) {
            answer = deliveryResult(body);
        } else {
            answer = "{\"status\":\"error\"}";
        }
        System.out.println("panel: answer " + answer);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The account whose code hashes to the token the app sends (SHA-1, 40 hex digits). */
    Account find(String token) {
        for (Account a : accounts.values())
            if (sha1(a.code).equals(token))
                return a;
        return null;
    }

    String getSms(Account a) {
        if (a == null)
            return "{\"status\":\"ok\",\"data\":{\"state\":\"false\"}}";
        // Each queued message is handed out once.
        List<String[]> out = new ArrayList<>(a.queue);
        a.queue.clear();
        StringBuilder messages = new StringBuilder();
        for (String[] m : out)
            messages.append(messages.length() == 0 ? "[" : ",").append("{\"smsid\":").append(m[0])
                    .append(",\"smsnumber\":").append(quote(m[1])).append(",\"smscontent\":").append(quote(m[2])).append("}");
        boolean expired = LocalDate.now().isAfter(LocalDate.parse(a.expireDate));
        return "{\"status\":\"ok\",\"data\":{\"state\":\"true\",\"company\":" + quote(a.company)
                + ",\"nightsend\":\"false\",\"expire\":\"" + expired + "\",\"expiredate\":" + quote(a.expireDate)
                + ",\"smscredit\":" + a.credit + ",\"notify\":" + quote(a.notify) + ",\"notifycode\":" + a.notifyCode
                + ",\"messagecount\":\"" + out.size() + "\"},\"messages\":" + (out.isEmpty() ? "\"\"" : messages + "]") + "}";
    }

    String deliveryResult(String body) {
        Matcher token = Pattern.compile("\"token\":\"([^\"]*)\"").matcher(body);
        if (!token.find() || find(token.group(1)) == null)
            return "{\"status\":\"error\"}";
        Matcher result = Pattern.compile("\\{[^{}]*\\}").matcher(body);
        while (result.find()) {
            String id = field(result.group(), "smsid"), state = field(result.group(), "smsstate");
            if (id != null && state != null)
                states.put(id, state);
        }
        return "{\"status\":\"ok\"}";
    }

    static String field(String object, String name) {
        Matcher m = Pattern.compile("\"" + name + "\":\"?([^\",}]*)").matcher(object);
        return m.find() ? m.group(1) : null;
    }

    static String quote(String text) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    static String sha1(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
