// Stand-in for the organisation's API server, for runs and tests of the app; not part of the app.
// JDK-only; state lives in memory, seeded from a tab-separated data file (default stubs/data.tsv).
// Run: java stubs/src/npca/stub/ApiServer.java PORT [DATA_FILE]
package npca.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {
    static final Charset U = StandardCharsets.UTF_8;

    static class User { String id, name, mobile, pic, token, otp; boolean sync; }
    static class Group { String id, name, desc, parent, createdBy, createdAt, logo, company; }
    static class Msg { String id, group, sender, time, text; List<String> assets = new ArrayList<>(); Set<String> read = new HashSet<>(), marked = new HashSet<>(); }
    static class Fail extends RuntimeException {
        final int code; final String desc; final Map<String, Object> extra = new LinkedHashMap<>();
        Fail(int code, String msg, String desc) { super(msg); this.code = code; this.desc = desc; }
    }
    static class Req {
        final HttpExchange ex; final String base; final Map<String, String> form = new HashMap<>();
        Req(HttpExchange ex, int port) throws IOException {
            this.ex = ex;
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port : host) + "/";
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
            for (String kv : new String(b.toByteArray(), U).split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                form.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
            }
        }
        String header(String name) { return ex.getRequestHeaders().getFirst(name); }
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Path mediaDir;
    private final int port;
    private final Map<String, Integer> companies = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> members = new HashMap<>();
    private final Map<String, Msg> msgs = new LinkedHashMap<>();
    private final List<String[]> resources = new ArrayList<>();
    private final Map<String, byte[]> uploads = Collections.synchronizedMap(new HashMap<>());
    private final Random rnd = new SecureRandom();
    private int seq = 100;

    private ApiServer(int port, Path data) throws IOException {
        this.port = port;
        mediaDir = data.toAbsolutePath().getParent().resolve("media");
        int n = 0;
        for (String line : Files.readAllLines(data, U)) {
            n++;
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\t", -1);
            for (int i = 0; i < f.length; i++) if (f[i].equals("-")) f[i] = "";
            try { load(f); } catch (RuntimeException e) { throw new IOException(data + ":" + n + ": bad record (" + e + "): " + line); }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    public static ApiServer start(int port, Path dataFile) throws IOException {
        ApiServer s = new ApiServer(port, dataFile);
        s.http.start();
        return s;
    }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public static void main(String[] a) throws IOException {
        int port = a.length > 0 ? Integer.parseInt(a[0]) : 8080;
        start(port, Paths.get(a.length > 1 ? a[1] : "stubs/data.tsv"));
        System.out.println("API stand-in listening on http://127.0.0.1:" + port + "/");
    }

    private void load(String[] f) {
        switch (f[0]) {
            case "company": companies.put(f[1], Integer.parseInt(f[3])); break;
            case "user": {
                User u = new User(); u.id = f[1]; u.name = f[2]; u.mobile = f[3]; u.pic = f[4]; u.sync = Boolean.parseBoolean(f[5]);
                users.put(u.id, u); break;
            }
            case "group": {
                Group g = new Group(); g.id = f[1]; g.name = f[2]; g.desc = f[3]; g.parent = f[4]; g.createdBy = must(users, f[5]).id;
                g.createdAt = f[6]; g.logo = f[7]; g.company = f[8];
                if (!g.parent.isEmpty()) must(groups, g.parent);
                groups.put(g.id, g); break;
            }
            case "member": roles(must(groups, f[1]).id).put(must(users, f[2]).id, f[3]); break;
            case "message": {
                Msg m = new Msg(); m.id = f[1]; m.group = must(groups, f[2]).id; m.sender = must(users, f[3]).id; m.time = f[4]; m.text = f[5];
                if (!f[6].isEmpty()) m.assets.addAll(Arrays.asList(f[6].split(",")));
                msgs.put(m.id, m); break;
            }
            case "read": must(msgs, f[1]).read.add(must(users, f[2]).id); break;
            case "bookmark": must(msgs, f[1]).marked.add(must(users, f[2]).id); break;
            case "resource": resources.add(new String[]{f[1], f[2]}); break;
            default: throw new IllegalArgumentException("unknown kind");
        }
    }

    static <T> T must(Map<String, T> m, String k) {
        T v = m.get(k);
        if (v == null) throw new IllegalArgumentException("unknown id " + k);
        return v;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/")) { media(ex, path.substring(7)); return; }
            if (path.equals("/resourceCenter")) { send(ex, 200, "text/html; charset=utf-8", resourcePage()); return; }
            Map<String, Object> out;
            try {
                Req r = new Req(ex, port);
                synchronized (this) { out = route(path.substring(1), r); }
                if (out == null) { notFound(ex); return; }
            } catch (Fail f) {
                out = obj("statusCode", f.code, "message", f.getMessage(), "description", f.desc);
                out.putAll(f.extra);
            }
            send(ex, 200, "application/json; charset=utf-8", json(out));
        } catch (RuntimeException e) {
            send(ex, 500, "application/json; charset=utf-8", json(obj("statusCode", 9, "message", "Server error", "description", String.valueOf(e))));
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> route(String path, Req r) {
        switch (path) {
            case "sendOtp": {
                String mob = h(r, "mobileno"); h(r, "appname");
                User u = byMobile(mob, true);
                u.otp = String.valueOf(1000 + rnd.nextInt(9000));
                return ok("OTP sent", "otp", u.otp);
            }
            case "signIn": {
                String mob = h(r, "mobileno"), token = h(r, "token");
                User u = byMobile(mob, true);
                u.token = token;
                return ok("Signed in", "user", userJson(r, u));
            }
            case "companyPreference": {
                String id = h(r, "companyid");
                Integer t = companies.get(id);
                if (t == null) throw new Fail(2, "Unknown company", "No organisation with id '" + id + "' exists.");
                return ok("Company preference", "refreshTime", t);
            }
            case "messageList": {
                User u = user(r); h(r, "companyid");
                String gid = r.header("groupid");
                List<Msg> l = new ArrayList<>();
                if (gid != null && !gid.isEmpty()) {
                    Group g = group(gid); need(u, g);
                    for (Msg m : msgs.values()) if (m.group.equals(g.id)) l.add(m);
                } else {
                    for (Msg m : msgs.values()) if (role(u.id, groups.get(m.group)) != null) l.add(m);
                }
                return ok("Messages", "messages", msgList(r, u, l));
            }
            case "bookmarkMessages": {
                User u = user(r); h(r, "companyid");
                List<Msg> l = new ArrayList<>();
                for (Msg m : msgs.values()) if (m.marked.contains(u.id)) l.add(m);
                return ok("Bookmarked messages", "messages", msgList(r, u, l));
            }
            case "updateBookmark": {
                User u = user(r);
                String id = form(r, "messageId"), st = form(r, "bookmarkStatus");
                Msg m = msg(id);
                boolean on = st.trim().equalsIgnoreCase("true");
                if (on) m.marked.add(u.id); else m.marked.remove(u.id);
                return ok(on ? "Bookmark added" : "Bookmark removed");
            }
            case "messageReadStatus": {
                User u = user(r);
                msg(h(r, "messageid")).read.add(u.id);
                return ok("Marked as read");
            }
            case "deleteMessage": {
                User u = user(r);
                Msg m = msg(h(r, "messageid"));
                if (!m.sender.equals(u.id)) throw new Fail(3, "Not allowed", "Only the sender of a message can delete it.");
                msgs.remove(m.id);
                return ok("Message deleted");
            }
            case "addMessage": {
                User u = user(r);
                String gid = h(r, "groupid"); h(r, "companyid");
                String text = form(r, "message");
                Group g = group(gid);
                need(u, g, "Admin", "Incharge");
                Msg m = new Msg(); m.id = next("m", msgs); m.group = g.id; m.sender = u.id; m.time = now(); m.text = text;
                msgs.put(m.id, m);
                return ok("Message posted", "messageId", m.id);
            }
            case "messageInfo": {
                User u = user(r);
                Msg m = msg(h(r, "messageid"));
                Group g = groups.get(m.group);
                need(u, g);
                // Everyone who sees the message: a role in its group or in a parent group.
                List<String> yes = new ArrayList<>(), no = new ArrayList<>();
                for (User x : users.values()) {
                    if (!x.id.equals(m.sender) && role(x.id, g) != null) (m.read.contains(x.id) ? yes : no).add(x.name);
                }
                yes.sort(null); no.sort(null);
                return ok("Message info", "readBy", yes, "notReadBy", no);
            }
            case "groupList": {
                User u = user(r); h(r, "companyid");
                List<Object> l = new ArrayList<>();
                for (Group g : groups.values()) if (g.parent.isEmpty() && roles(g.id).containsKey(u.id)) l.add(groupJson(r, u, g));
                return ok("Groups", "canCreateGroup", topAdmin(u), "contactSync", u.sync, "groups", l);
            }
            case "subGroupList": {
                User u = user(r); h(r, "companyid");
                Group p = group(h(r, "groupid"));
                String role = need(u, p);
                List<Object> l = new ArrayList<>();
                for (Group g : groups.values()) if (g.parent.equals(p.id)) l.add(groupJson(r, u, g));
                return ok("Sub-groups", "canCreateGroup", role.equals("Admin"), "contactSync", u.sync, "groups", l);
            }
            case "groupDetails": {
                User u = user(r); h(r, "companyid");
                Group g = group(h(r, "groupid"));
                need(u, g);
                List<Msg> l = new ArrayList<>();
                for (Msg m : msgs.values()) if (m.group.equals(g.id)) l.add(m);
                return ok("Group details", "group", groupJson(r, u, g), "messages", msgList(r, u, l));
            }
            case "createGroup": {
                User u = user(r);
                String company = h(r, "companyid"), pid = r.header("parentid");
                if (pid == null) throw missing("request header", "parentid");
                String name = form(r, "name"), desc = r.form.get("description");
                pid = pid.trim();
                if (!pid.isEmpty()) need(u, group(pid), "Admin");
                else if (!topAdmin(u)) throw new Fail(3, "Not allowed", "Only an Admin of a top-level group can create top-level groups.");
                Group g = new Group(); g.id = next("g", groups); g.name = name.trim(); g.desc = desc == null ? "" : desc.trim();
                g.parent = pid; g.createdBy = u.id; g.createdAt = now(); g.logo = ""; g.company = company;
                groups.put(g.id, g);
                logo(r, g);
                roles(g.id).put(u.id, "Admin");
                return ok("Group created", "group", groupJson(r, u, g));
            }
            case "editGroup": {
                User u = user(r);
                Group g = group(h(r, "groupid"));
                String name = form(r, "name"), desc = r.form.get("description");
                need(u, g, "Admin");
                g.name = name.trim();
                if (desc != null) g.desc = desc.trim();
                logo(r, g);
                return ok("Group updated");
            }
            case "deleteGroup": {
                User u = user(r);
                Group g = group(h(r, "groupid"));
                need(u, g, "Admin");
                Set<String> gone = new HashSet<>(Collections.singleton(g.id));
                for (boolean more = true; more; ) {
                    more = false;
                    for (Group x : groups.values()) if (gone.contains(x.parent) && gone.add(x.id)) more = true;
                }
                groups.keySet().removeAll(gone);
                members.keySet().removeAll(gone);
                msgs.values().removeIf(m -> gone.contains(m.group));
                return ok("Group deleted");
            }
            case "groupMemberList": {
                User u = user(r);
                Group g = group(h(r, "groupid"));
                need(u, g);
                List<Object> l = new ArrayList<>();
                for (User x : sortedMembers(g.id))
                    l.add(obj("userId", x.id, "name", x.name, "mobileNumber", x.mobile, "role", roles(g.id).get(x.id)));
                return ok("Members", "members", l);
            }
            case "joinMember": {
                User u = user(r);
                Group g = group(h(r, "groupid"));
                String mob = h(r, "mobileno").trim(), name = r.form.get("name");
                need(u, g, "Admin", "Incharge");
                User x = byMobile(mob, false);
                if (x != null && roles(g.id).containsKey(x.id)) {
                    Fail f = new Fail(4, "Already a member", x.name + " is already a member of " + g.name + ".");
                    f.extra.put("userId", x.id);
                    throw f;
                }
                if (x == null) {
                    x = new User(); x.id = next("u", users); x.mobile = mob; x.pic = "";
                    x.name = name == null || name.trim().isEmpty() ? mob : name.trim();
                    users.put(x.id, x);
                }
                roles(g.id).put(x.id, "Member");
                return ok("Member added", "userId", x.id);
            }
            case "changeMobile": {
                User u = user(r);
                String mob = h(r, "mobileno").trim();
                User x = byMobile(mob, false);
                if (x != null && x != u) throw new Fail(4, "Mobile number in use", "The number " + mob + " already belongs to another user.");
                u.mobile = mob;
                return ok("Mobile number changed");
            }
            default: return null;
        }
    }

    private static String h(Req r, String name) {
        String v = r.header(name);
        if (v == null || v.trim().isEmpty()) throw missing("request header", name);
        return v;
    }

    private static String form(Req r, String name) {
        String v = r.form.get(name);
        if (v == null || v.trim().isEmpty()) throw missing("form field", name);
        return v;
    }

    private static Fail missing(String kind, String name) {
        return new Fail(1, "Missing parameter", "The " + kind + " '" + name + "' is required.");
    }

    private User user(Req r) {
        String id = h(r, "userid");
        User u = users.get(id);
        if (u == null) throw new Fail(2, "Unknown user", "No user with id '" + id + "' exists.");
        return u;
    }

    private Group group(String id) {
        Group g = groups.get(id);
        if (g == null) throw new Fail(2, "Unknown group", "No group with id '" + id + "' exists.");
        return g;
    }

    private Msg msg(String id) {
        Msg m = msgs.get(id);
        if (m == null) throw new Fail(2, "Unknown message", "No message with id '" + id + "' exists.");
        return m;
    }

    private User byMobile(String mob, boolean required) {
        for (User u : users.values()) if (u.mobile.equals(mob.trim())) return u;
        if (required) throw new Fail(2, "Mobile number not registered", "The mobile number " + mob + " is not registered with the organisation.");
        return null;
    }

    private Map<String, String> roles(String gid) { return members.computeIfAbsent(gid, k -> new HashMap<>()); }

    private String role(String uid, Group g) {
        for (; g != null; g = g.parent.isEmpty() ? null : groups.get(g.parent)) {
            String r = roles(g.id).get(uid);
            if (r != null) return r;
        }
        return null;
    }

    private String need(User u, Group g, String... allowed) {
        String r = role(u.id, g);
        if (r == null || allowed.length > 0 && !Arrays.asList(allowed).contains(r))
            throw new Fail(3, "Not allowed", u.name + " needs to be " + (allowed.length > 0 ? String.join(" or ", allowed) : "a member")
                    + " of " + g.name + " for this.");
        return r;
    }

    private boolean topAdmin(User u) {
        for (Group g : groups.values()) if (g.parent.isEmpty() && "Admin".equals(roles(g.id).get(u.id))) return true;
        return false;
    }

    private List<User> sortedMembers(String gid) {
        List<User> l = new ArrayList<>();
        for (String id : roles(gid).keySet()) l.add(users.get(id));
        l.sort(Comparator.comparing((User x) -> x.name).thenComparing(x -> x.id));
        return l;
    }

    private String next(String prefix, Map<String, ?> m) {
        String id;
        do id = prefix + (++seq); while (m.containsKey(id));
        return id;
    }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    private static String url(Req r, String file) { return file.isEmpty() ? "" : r.base + "media/" + file; }

    private Map<String, Object> userJson(Req r, User u) {
        return obj("userId", u.id, "name", u.name, "mobileNumber", u.mobile, "profilePicUrl", url(r, u.pic));
    }

    private Map<String, Object> groupJson(Req r, User u, Group g) {
        int mc = 0, sc = 0;
        for (Msg m : msgs.values()) if (m.group.equals(g.id)) mc++;
        for (Group x : groups.values()) if (x.parent.equals(g.id)) sc++;
        return obj("id", g.id, "name", g.name, "description", g.desc, "role", role(u.id, g), "logoUrl", url(r, g.logo),
                "createdAt", g.createdAt, "createdBy", users.get(g.createdBy).name, "companyId", g.company, "messageCount", mc, "subGroupCount", sc);
    }

    private List<Object> msgList(Req r, User u, List<Msg> l) {
        l.sort(Comparator.comparing((Msg m) -> m.time));
        List<Object> out = new ArrayList<>();
        for (Msg m : l) {
            User s = users.get(m.sender);
            Group g = groups.get(m.group);
            List<Object> assets = new ArrayList<>();
            for (String a : m.assets) assets.add(obj("fileType", a.toLowerCase(Locale.ROOT).endsWith(".mp4") ? "video" : "image", "filePath", url(r, a)));
            out.add(obj("messageId", m.id, "senderId", s.id, "posterName", s.name, "profilePicUrl", url(r, s.pic), "subTitle", m.text,
                    "dateTime", m.time, "groupId", g.id, "groupName", g.name, "isRead", m.read.contains(u.id) || s == u,
                    "isBookmarked", m.marked.contains(u.id), "assets", assets));
        }
        return out;
    }

    private byte[] resourcePage() {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Resource Centre</title></head>"
                + "<body><h1>Resource Centre</h1><ul>");
        for (String[] x : resources) b.append("<li><b>").append(esc(x[0])).append("</b> - ").append(esc(x[1])).append("</li>");
        return b.append("</ul></body></html>").toString().getBytes(U);
    }

    // A logo sent as the form field "logo" (base64) is kept in memory and served under media/.
    private void logo(Req r, Group g) {
        String data = r.form.get("logo");
        if (data == null) return;
        g.logo = g.id + "-logo" + (++seq) + ".png";
        uploads.put(g.logo, Base64.getDecoder().decode(data));
    }

    private void media(HttpExchange ex, String name) throws IOException {
        if (uploads.containsKey(name)) { send(ex, 200, "image/png", uploads.get(name)); return; }
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..") || name.indexOf(0) >= 0
                || !Files.isRegularFile(mediaDir.resolve(name))) { notFound(ex); return; }
        String n = name.toLowerCase(Locale.ROOT);
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(mediaDir.resolve(name)));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/html; charset=utf-8",
                "<html><head><title>404 Not Found</title></head><body><h1>404 Not Found</h1></body></html>".getBytes(U));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private static Map<String, Object> ok(String message, Object... kv) {
        Map<String, Object> m = obj("statusCode", 0, "message", message);
        m.putAll(obj(kv));
        return m;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            throw new Fail(1, "Bad form body", "The form body is not valid URL-encoded text.");
        }
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    static byte[] json(Object v) {
        StringBuilder b = new StringBuilder();
        write(b, v);
        return b.toString().getBytes(U);
    }

    private static void write(StringBuilder b, Object v) {
        if (v == null) b.append("null");
        else if (v instanceof String) {
            b.append('"');
            for (char c : ((String) v).toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c == '\n') b.append("\\n");
                else if (c == '\r') b.append("\\r");
                else if (c == '\t') b.append("\\t");
                else if (c < 0x20 || c == 0x2028 || c == 0x2029) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        } else if (v instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                b.append(sep); sep = ",";
                write(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
            }
            b.append('}');
        } else if (v instanceof Collection) {
            b.append('[');
            String sep = "";
            for (Object o : (Collection<?>) v) { b.append(sep); sep = ","; write(b, o); }
            b.append(']');
        } else b.append(v);
    }
}
