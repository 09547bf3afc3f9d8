/*
 * Stand-in for the car camera (the DVR) the app controls over Wi-Fi.
 * It answers the camera's HTTP side on 127.0.0.1:
 *   /cgi-bin/Config.cgi  action=get|set|dir|del (menu properties, record state, snapshot, lock,
 *                        front/rear switch, factory reset, SD format, file listing and delete)
 *   /SD/<Normal|Event|Photo>/<name>     the camera's files, kept in <folder>/Normal|Event|Photo
 *   /thumb/<Normal|Event|Photo>/<name>  a JPEG thumbnail of a file
 * and, started from main, the JSON channels (commands 7878, data 8787).
 * No video stream: the renderer's stand-in (stubs/libvlc) plays nothing.
 *
 * Run: java stubs/dvr/DvrStub.java <folder> [port]   (port default 80, or -Ddvr.port=N)
 * JDK only, one file.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Serves a camera's HTTP and JSON sides from shared static state: props, recordStart,
 * sessionToken, dataSocket and updateAnnounced. The HTTP handlers run on a cached thread pool, and
 * each JSON command connection runs on its own daemon thread; both change this state mostly under
 * the DvrStub class lock. Config.cgi requests are parsed by query, dispatched on action, and
 * answered as plain text that starts with a status number. JSON commands are cut out of the byte
 * stream by brace counting and dispatched on msg_id in jsonCommand. main must set root and call
 * defaults before the servers start, since the handlers read both.
 */
public class DvrStub {

    static File root;
    static final String[] FOLDERS = {"Normal", "Event", "Photo"};

    /** Menu properties, keyed by lower-case name (without "Camera.Menu."). */
    static final Map<String, String> props = new LinkedHashMap<>();
    static long recordStart;

    static final String OK = "0\nOK\n";
    static final String FAIL = "709\n?";

    static void defaults() {
        props.clear();
        String[][] d = {
            {"FWversion", System.getProperty("dvr.fw", "591A.V1.0.3")},
            {"RecordStatus", "Recording"},
            {"SDIsExist", "true"},
            {"SDStatus", "Normal"},
            {"MTD", "OFF"},
            {"Upsidedown", "Normal"},
            {"SoundRecord", "ON"},
            {"MuteStatus", "OFF"},
            {"GSensor", "LEVEL2"},
            {"EV", "EV0"},
            {"LCDPower", "1MIN"},
            {"DateFormat", "YMD"},
            {"LoopingVideo", "3MIN"},
            {"VideoRes", "1080P30"},
            {"DateStamp", "DATE+TIME"},
            {"Camera", "front"},
            {"Playback", "exit"},
            {"TimeSettings", ""},
            {"Net.WIFI_AP.SSID", "Renvevel_DVR"},
            {"Net.WIFI_AP.CryptoKey", "1234567890"},
        };
        for (String[] p : d) {
            props.put(p[0].toLowerCase(), p[1]);
        }
        recordStart = System.currentTimeMillis();
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        root = new File(args.length > 0 ? args[0] : ".");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("dvr.port", 80);
        for (String f : FOLDERS) {
            new File(root, f).mkdirs();
        }
        defaults();

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cgi-bin/Config.cgi", DvrStub::cgi);
        server.createContext("/SD/", DvrStub::file);
        server.createContext("/thumb/", DvrStub::thumb);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();

        // JSON channels: the command (7878) and data (8787) threads
        startJson();

        System.out.println("DvrStub: HTTP on 127.0.0.1:" + port + ", files in " + root.getAbsolutePath());
    }

    // ---------------------------------------------------------------- Config.cgi

    static void cgi(HttpExchange ex) throws IOException {
        List<String[]> params = query(ex.getRequestURI().getRawQuery());
        String action = "";
        for (String[] p : params) {
            if (p[0].equals("action")) action = p[1];
        }
        String reply;
        synchronized (DvrStub.class) {
            switch (action) {
                case "get": reply = get(params); break;
                case "set": reply = set(params); break;
                case "dir": reply = dirListing(params); break;
                case "del": reply = deleteFile(params); break;
                default: reply = FAIL;
            }
        }
        log(ex.getRequestURI() + " -> " + reply.replace("\n", "\\n"));
        send(ex, 200, "text/plain", reply.getBytes(StandardCharsets.UTF_8));
    }

    static List<String[]> query(String raw) {
        List<String[]> out = new ArrayList<>();
        if (raw == null) return out;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            out.add(new String[]{dec(k), dec(v)});
        }
        return out;
    }

    /** Percent-decoding only: a '+' is itself ("DATE+TIME"), as the app's HTTP client sends it unescaped. */
    static String dec(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    static String key(String property) {
        String k = property.startsWith("Camera.Menu.") ? property.substring("Camera.Menu.".length()) : property;
        return k.toLowerCase();
    }

    /** One "0\nOK\nname=value" group per property asked for. */
    static String get(List<String[]> params) {
        StringBuilder sb = new StringBuilder();
        for (String[] p : params) {
            if (!p[0].equals("property")) continue;
            String v = props.get(key(p[1]));
            if (v == null) return "723\n?";
            if (sb.length() > 0) sb.append("\n");
            sb.append(OK).append(p[1]).append("=").append(v);
        }
        return sb.length() > 0 ? sb.toString() : FAIL;
    }

    /** property/value pairs, applied in order. */
    static String set(List<String[]> params) {
        String property = null;
        boolean ok = false;
        for (String[] p : params) {
            if (p[0].equals("property")) {
                property = p[1];
            } else if (p[0].equals("value") && property != null) {
                ok = apply(property, p[1]);
                if (!ok) break;
                property = null;
            }
        }
        return ok ? OK : FAIL;
    }

    static boolean apply(String property, String value) {
        String k = key(property);
        switch (k) {
            case "video":
                switch (value.toLowerCase()) {
                    case "record": return toggleRecord();
                    case "capture": return snapshot();
                    case "lock":
                    case "rec_emer": return lock();
                    case "mute": props.put("mutestatus", "ON"); return true;
                    case "unmute": props.put("mutestatus", "OFF"); return true;
                    default: return false;
                }
            case "factoryreset":
            case "resetsetup":
                defaults();
                return true;
            // Formatting only deletes the plain files directly inside Normal, Event and Photo and
            // always reports success; nothing else on the disk is erased, unlike a real card
            // format, which wipes the whole file system.
            case "sd0":
                if (!value.equalsIgnoreCase("format")) return false;
                for (String f : FOLDERS) {
                    File[] files = new File(root, f).listFiles();
                    if (files != null) for (File x : files) x.delete();
                }
                return true;
            case "net":
                return true;
            case "camera":
                if (!value.equals("front") && !value.equals("rear")) return false;
                props.put(k, value);
                return true;
            default:
                props.put(k, value);
                return true;
        }
    }

    static boolean recording() {
        return "Recording".equals(props.get("recordstatus"));
    }

    /** Start or stop recording; stopping saves the clip into Normal. */
    static boolean toggleRecord() {
        if (recording()) {
            writeClip(new File(root, "Normal"), elapsedSeconds());
            props.put("recordstatus", "Standby");
        } else {
            recordStart = System.currentTimeMillis();
            props.put("recordstatus", "Recording");
        }
        return true;
    }

    /** Protect the clip being recorded: it is saved into Event. Only while recording. */
    static boolean lock() {
        if (!recording()) return false;
        writeClip(new File(root, "Event"), elapsedSeconds());
        recordStart = System.currentTimeMillis();
        return true;
    }

    static boolean snapshot() {
        try {
            // A photo here is a drawn 640x360 picture with a label and the current date, not a
            // frame from a camera sensor.
            BufferedImage img = picture(640, 360, "Snapshot " + props.get("camera"));
            ImageIO.write(img, "jpg", newFile(new File(root, "Photo"), ".JPG"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static int elapsedSeconds() {
        return (int) Math.max(1, (System.currentTimeMillis() - recordStart) / 1000);
    }

    static File newFile(File dir, String ext) {
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File f = new File(dir, name + ext);
        for (int i = 1; f.exists(); i++) f = new File(dir, name + "_" + i + ext);
        return f;
    }

    /** A minimal MP4: ftyp, then moov with an mvhd giving the length, then an empty mdat. */
    static void writeClip(File dir, int seconds) {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(newFile(dir, ".MP4")))) {
            out.writeInt(20); out.writeBytes("ftyp"); out.writeBytes("isom"); out.writeInt(512); out.writeBytes("isom");
            out.writeInt(8 + 108); out.writeBytes("moov");
            out.writeInt(108); out.writeBytes("mvhd");
            out.writeInt(0);                      // version 0, flags
            out.writeInt(0); out.writeInt(0);     // creation, modification time
            out.writeInt(1000);                   // timescale
            out.writeInt(seconds * 1000);         // duration
            out.writeInt(0x00010000); out.writeShort(0x0100); out.write(new byte[10]);
            int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
            for (int m : matrix) out.writeInt(m);
            out.write(new byte[24]);
            out.writeInt(2);                      // next track id
            out.writeInt(8); out.writeBytes("mdat");
        } catch (IOException e) {
            log("writeClip failed: " + e);
        }
    }

    static BufferedImage picture(int w, int h, String text) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x30, 0x50, 0x70));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.drawString(text, 10, h / 2);
        g.drawString(new Date().toString(), 10, h / 2 + 16);
        g.dispose();
        return img;
    }

    /**
     * The camera's files of one folder, for FileBrowser.
     * action=dir&property=<Normal|Event|Photo>&format=all&count=N&from=M: up to N files from the M-th
     * (by name), as <DCIM><file><name>/SD/..</name><size>..</size><attr>RO|RW</attr><time>..</time></file>..
     * <amount>k</amount></DCIM>. A file without its owner's write bit is locked (RO).
     */
    static String dirListing(List<String[]> params) {
        String folder = null;
        int count = 16, from = 0;
        for (String[] p : params) {
            if (p[0].equals("property")) folder = p[1];
            else if (p[0].equals("count")) count = Integer.parseInt(p[1]);
            else if (p[0].equals("from")) from = Integer.parseInt(p[1]);
        }
        File dir = null;
        for (String f : FOLDERS) {
            if (f.equalsIgnoreCase(folder)) dir = new File(root, f);
        }
        if (dir == null) return FAIL;
        File[] files = dir.listFiles(File::isFile);
        if (files == null) files = new File[0];
        java.util.Arrays.sort(files);
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DCIM>\n");
        int amount = 0;
        for (int i = from; i < files.length && amount < count; i++, amount++) {
            File f = files[i];
            sb.append("<file><name>/SD/").append(dir.getName()).append("/").append(f.getName())
              .append("</name><size>").append(f.length())
              .append("</size><attr>").append(locked(f) ? "RO" : "RW")
              .append("</attr><time>").append(time.format(new Date(f.lastModified())))
              .append("</time></file>\n");
        }
        return sb.append("<amount>").append(amount).append("</amount>\n</DCIM>\n").toString();
    }

    /** Root may write anything, so the lock is the owner's write bit itself. */
    static boolean locked(File f) {
        try {
            return !Files.getPosixFilePermissions(f.toPath()).contains(java.nio.file.attribute.PosixFilePermission.OWNER_WRITE);
        } catch (IOException | UnsupportedOperationException e) {
            return !f.canWrite();
        }
    }

    /** action=del&property=/SD/<folder>/<name>: removes the file; "709\n?" when there is none or it is locked. */
    static String deleteFile(List<String[]> params) {
        for (String[] p : params) {
            if (p[0].equals("property")) {
                File f = local(p[1]);
                return f != null && f.isFile() && !locked(f) && f.delete() ? OK : FAIL;
            }
        }
        return FAIL;
    }

    // ---------------------------------------------------------------- files and thumbnails

    /** "/SD/Normal/x.MP4" (or "/Normal/x.MP4") -> <folder>/Normal/x.MP4; null outside the three folders. */
    static File local(String path) {
        String p = path.startsWith("/SD/") ? path.substring(3) : path;
        String[] parts = p.split("/");
        if (parts.length != 3 || !parts[0].isEmpty() || parts[2].contains("..")) return null;
        for (String f : FOLDERS) {
            if (f.equalsIgnoreCase(parts[1])) return new File(new File(root, f), parts[2]);
        }
        return null;
    }

    static void file(HttpExchange ex) throws IOException {
        File f = local(ex.getRequestURI().getPath());
        log("GET " + ex.getRequestURI());
        if (f == null || !f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = f.getName().toUpperCase().endsWith(".JPG") ? "image/jpeg" : "video/mp4";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, f.length());
        try (OutputStream os = ex.getResponseBody()) {
            Files.copy(f.toPath(), os);
        }
    }

    static void thumb(HttpExchange ex) throws IOException {
        File f = local(ex.getRequestURI().getPath().substring("/thumb".length()));
        if (f == null || !f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage img = null;
        if (f.getName().toUpperCase().endsWith(".JPG")) {
            BufferedImage full = ImageIO.read(f);
            if (full != null) {
                img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img.createGraphics();
                g.drawImage(full, 0, 0, 160, 90, null);
                g.dispose();
            }
        }
        if (img == null) img = picture(160, 90, f.getName());
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", bo);
        send(ex, 200, "image/jpeg", bo.toByteArray());
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static void log(String s) {
        System.out.println("DvrStub: " + s);
    }

    // ---------------------------------------------------------------- JSON channels (commands 7878, data 8787)
    // Commands and replies are JSON objects written back to back on 7878; file bytes go over 8787.
    // 257 opens a session (the token in "param") that every later command must carry; the camera
    // asks 1793 ("still there?") every dvr.keepalive seconds (default 5) and logs the answer.
    // Paths "/SD/<path>" are <folder>/<path>. 1285 sends a file, 1025 a JPEG thumbnail, on 8787 after
    // the reply with its size; 1286 takes "size" bytes from 8787 into the folder and checks the
    // md5sum (notification put_file_complete or put_file_fail); after 4097 (update coming) a good
    // firmware1.bin is "installed" (notification update_device), 4098 ends the update. 513/514
    // start/stop recording, 769 takes a photo, 2 sets ap_ssid/ap_key; the rest get a plain reply.

    static int sessionToken;            // 0: no session
    static int sessionCount;
    static Socket dataSocket;           // the app's latest data connection
    static boolean updateAnnounced;     // msg 4097 seen: a pushed firmware1.bin is installed

    static void startJson() {
        ServerSocket commands, data;
        try {
            commands = listen(7878);
            data = listen(8787);
        } catch (IOException e) {
            log("JSON channels not started: " + e);
            return;
        }
        daemon(() -> {
            while (true) {
                Socket s = commands.accept();
                daemon(() -> jsonSession(s));
            }
        });
        daemon(() -> {
            while (true) {
                Socket s = data.accept();
                synchronized (DvrStub.class) {
                    dataSocket = s;
                }
                log("JSON data channel connected");
            }
        });
    }

    static ServerSocket listen(int port) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress("127.0.0.1", port));
        return ss;
    }

    interface Job { void run() throws Exception; }

    static void daemon(Job job) {
        Thread t = new Thread(() -> {
            try {
                job.run();
            } catch (Exception e) {
                log("JSON: " + e);
            }
        });
        t.setDaemon(true);
        t.start();
    }

    static void jsonSession(Socket s) throws Exception {
        log("JSON command channel connected");
        OutputStream out = s.getOutputStream();
        InputStream in = s.getInputStream();
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        int depth = 0;
        boolean inString = false, escaped = false;
        int b;
        try {
            while ((b = in.read()) != -1) {
                if (depth == 0 && b != '{') continue;
                pending.write(b);
                if (inString) {
                    if (escaped) escaped = false;
                    else if (b == '\\') escaped = true;
                    else if (b == '"') inString = false;
                } else if (b == '"') inString = true;
                else if (b == '{') depth++;
                else if (b == '}' && --depth == 0) {
                    String json = pending.toString(StandardCharsets.UTF_8);
                    pending.reset();
                    jsonCommand(json, out);
                }
            }
        } finally {
            log("JSON command channel closed");
            synchronized (DvrStub.class) {
                sessionToken = 0;
            }
            s.close();
        }
    }

    /** Very small reader for the flat JSON the app sends: the value of key as text, or null. */
    static String jsonValue(String json, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("\"" + key + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|-?[0-9]+)").matcher(json);
        if (!m.find()) return null;
        return m.group(2) != null ? m.group(2).replace("\\\"", "\"").replace("\\\\", "\\") : m.group(1);
    }

    static int jsonInt(String json, String key, int def) {
        String v = jsonValue(json, key);
        try {
            return v == null ? def : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String js(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void jsonSend(OutputStream out, String json) throws IOException {
        synchronized (out) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
        log("JSON -> " + json);
    }

    static void jsonCommand(String json, OutputStream out) throws Exception {
        log("JSON <- " + json);
        int msgId = jsonInt(json, "msg_id", 0);
        int token = jsonInt(json, "token", -1);
        if (msgId == 257) {
            int t;
            synchronized (DvrStub.class) {
                t = sessionToken = ++sessionCount;
            }
            log("session started, token " + t);
            jsonSend(out, "{\"rval\":0,\"msg_id\":257,\"param\":" + t + "}");
            int every = Integer.getInteger("dvr.keepalive", 5);
            daemon(() -> {
                while (true) {
                    Thread.sleep(every * 1000L);
                    synchronized (DvrStub.class) {
                        if (sessionToken != t) return;
                    }
                    jsonSend(out, "{\"msg_id\":1793}");
                }
            });
            daemon(() -> {
                Thread.sleep(300);
                jsonSend(out, "{\"msg_id\":1793}");
            });
            return;
        }
        synchronized (DvrStub.class) {
            if (token != sessionToken || sessionToken == 0) {
                log("bad token " + token + " (session " + sessionToken + ")");
                if (msgId != 1793) jsonSend(out, "{\"rval\":-4,\"msg_id\":" + msgId + "}");
                return;
            }
        }
        String param = jsonValue(json, "param");
        String type = jsonValue(json, "type");
        switch (msgId) {
            case 1793:
                log("keep-alive answered, token " + token);
                return;
            case 1285:
            case 1025: {
                File f = jsonLocal(param);
                if (f == null || !f.isFile()) {
                    jsonSend(out, "{\"rval\":-26,\"msg_id\":" + msgId + "}");
                    return;
                }
                byte[] bytes = msgId == 1285 ? Files.readAllBytes(f.toPath()) : jsonThumb(f);
                Socket data = dataSocket;
                if (data == null) {
                    jsonSend(out, "{\"rval\":-1,\"msg_id\":" + msgId + "}");
                    return;
                }
                jsonSend(out, "{\"rval\":0,\"msg_id\":" + msgId + ",\"size\":" + bytes.length
                        + (msgId == 1025 ? ",\"type\":\"thumb\"" : ",\"rem_size\":0") + "}");
                Thread.sleep(200);   // the size reaches the app before the bytes
                data.getOutputStream().write(bytes);
                data.getOutputStream().flush();
                log("sent " + param + " (" + bytes.length + " bytes) on 8787");
                if (msgId == 1285) {
                    jsonSend(out, "{\"msg_id\":7,\"type\":\"get_file_complete\",\"param\":" + js(param) + "}");
                }
                return;
            }
            case 1286: {
                File f = jsonLocal(param);
                long size = Long.parseLong(jsonValue(json, "size"));
                String md5 = jsonValue(json, "md5sum");
                Socket data = dataSocket;
                if (f == null || data == null) {
                    jsonSend(out, "{\"rval\":-1,\"msg_id\":1286}");
                    return;
                }
                jsonSend(out, "{\"rval\":0,\"msg_id\":1286}");
                java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
                InputStream din = data.getInputStream();
                data.setSoTimeout(20000);
                try (OutputStream fo = new FileOutputStream(f)) {
                    byte[] buf = new byte[65536];
                    long left = size;
                    while (left > 0) {
                        int n = din.read(buf, 0, (int) Math.min(buf.length, left));
                        if (n < 0) break;
                        fo.write(buf, 0, n);
                        digest.update(buf, 0, n);
                        left -= n;
                    }
                } catch (java.net.SocketTimeoutException e) {
                    log("put " + param + ": data stopped");
                }
                String got = String.format("%032x", new java.math.BigInteger(1, digest.digest()));
                boolean ok = got.equals(md5) && f.length() == size;
                log("put " + param + " -> " + f + " (" + f.length() + " bytes), md5 " + got
                        + (ok ? " matches" : " does not match " + md5));
                jsonSend(out, "{\"msg_id\":7,\"type\":\"" + (ok ? "put_file_complete" : "put_file_fail")
                        + "\",\"param\":" + js(param) + ",\"md5sum\":" + js(got) + "}");
                if (ok && f.getName().equals("firmware1.bin") && updateAnnounced) {
                    // Nothing is installed. After the pause only the update_device notification is
                    // sent, and the received firmware1.bin stays in the folder as an ordinary
                    // file.
                    Thread.sleep(500);   // "installing"
                    log("firmware installed");
                    jsonSend(out, "{\"msg_id\":7,\"type\":\"update_device\"}");
                }
                return;
            }
            case 4097:
                updateAnnounced = true;
                log("update announced");
                break;
            case 4098:
                updateAnnounced = false;
                log("update completed");
                break;
            case 513:
            case 514:
                synchronized (DvrStub.class) {
                    if (recording() != (msgId == 513)) toggleRecord();
                    log("record status " + props.get("recordstatus"));
                }
                break;
            case 769:
                synchronized (DvrStub.class) {
                    log("photo " + (snapshot() ? "taken" : "failed"));
                }
                break;
            case 2:
                synchronized (DvrStub.class) {
                    if ("ap_ssid".equals(type)) props.put("net.wifi_ap.ssid", param);
                    else if ("ap_key".equals(type)) props.put("net.wifi_ap.cryptokey", param);
                    log("set " + type + " = " + param);
                }
                jsonSend(out, "{\"rval\":0,\"msg_id\":2,\"type\":" + js(String.valueOf(type)) + "}");
                return;
            default:
                break;
        }
        jsonSend(out, "{\"rval\":0,\"msg_id\":" + msgId + "}");
    }

    /** "/SD/<path>" -> <folder>/<path>; null outside the folder. */
    static File jsonLocal(String path) {
        if (path == null || !path.startsWith("/SD/") || path.contains("..")) return null;
        return new File(root, path.substring(4));
    }

    /** The thumbnail the camera sends for a file: a 160x90 JPEG. */
    static byte[] jsonThumb(File f) throws IOException {
        BufferedImage full = f.getName().toUpperCase().endsWith(".JPG") ? ImageIO.read(f) : null;
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        if (full != null) g.drawImage(full, 0, 0, 160, 90, null);
        g.dispose();
        if (full == null) img = picture(160, 90, f.getName());
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", bo);
        return bo.toByteArray();
    }
}
