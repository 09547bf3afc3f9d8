/*
 * Stand-in for the cloud service the app signs in to (AiproInternet): accounts, session cookie,
 * user info, change and find password (with a check code), the DVR firmware version list and
 * downloads, and file upload. Plain HTTP on 127.0.0.1.
 *
 *   java stubs/cloud/CloudStub.java <folder> [port]        (port defaults to 8090)
 *
 * <folder>/accounts.txt   one account a line: "<account> <password> [<user name>]"; read at start,
 *                          then kept in memory (default: 13800000000 123456 Driver).
 * <folder>/firmware/<product>/<version>   firmware packages; the version list names each file,
 *                          /dvr/download sends it.
 * <folder>/upload/         uploaded files are written here.
 * <folder>/sms/<account>.txt  the "SMS" with the check code for find password (also printed).
 * <folder>/shop.html      the shop page, /shop sends it.
 */
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class CloudStub {
	static final long LOGIN_EXPIRES = 30L * 24 * 3600;

	static class Account {
		long id;
		String account, password, name;
	}

	static File folder;
	static final Map<String, Account> accounts = new ConcurrentHashMap<>();
	static final Map<String, Account> sessions = new ConcurrentHashMap<>();
	static final Map<String, String> checkCodes = new ConcurrentHashMap<>();
	static final SecureRandom random = new SecureRandom();

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: java stubs/cloud/CloudStub.java <folder> [port]");
			System.exit(1);
		}
		folder = new File(args[0]);
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8090;
		loadAccounts();
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("CloudStub on 127.0.0.1:" + port + " folder " + folder.getAbsolutePath());
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> serve(socket)).start();
		}
	}

	/**
	 * One HTTP/1.1 request per connection (the reply closes it). Header names are sent exactly as
	 * written here: the app looks for "Set-Cookie".
	 */
	static class HttpExchange {
		String method, path, rawQuery;
		Map<String, String> requestHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		byte[] body = new byte[0];
		List<String> responseHeaders = new ArrayList<>();
		OutputStream out;
	}

	static void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			HttpExchange ex = new HttpExchange();
			String[] line = readLine(in).split(" ");
			if (line.length < 2) {
				return;
			}
			ex.method = line[0];
			String uri = line[1];
			int qi = uri.indexOf('?');
			ex.path = qi < 0 ? uri : uri.substring(0, qi);
			ex.rawQuery = qi < 0 ? null : uri.substring(qi + 1);
			String h;
			while (!(h = readLine(in)).isEmpty()) {
				int c = h.indexOf(':');
				if (c > 0) {
					ex.requestHeaders.put(h.substring(0, c).trim(), h.substring(c + 1).trim());
				}
			}
			String len = ex.requestHeaders.get("Content-Length");
			if (len != null) {
				ex.body = in.readNBytes(Integer.parseInt(len));
			}
			ex.out = s.getOutputStream();
			handle(ex);
			ex.out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && c != '\n') {
			if (c != '\r') {
				b.write(c);
			}
		}
		return b.toString(StandardCharsets.UTF_8);
	}

	static void sendHeaders(HttpExchange ex, int code, String contentType, long length) throws IOException {
		StringBuilder sb = new StringBuilder("HTTP/1.1 " + code + (code == 200 ? " OK" : " Error") + "\r\n");
		sb.append("Content-Type: ").append(contentType).append("\r\n");
		sb.append("Content-Length: ").append(length).append("\r\n");
		for (String header : ex.responseHeaders) {
			sb.append(header).append("\r\n");
		}
		sb.append("Connection: close\r\n\r\n");
		ex.out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	static void loadAccounts() throws IOException {
		File f = new File(folder, "accounts.txt");
		List<String> lines = f.exists() ? Files.readAllLines(f.toPath()) : Arrays.asList("13800000000 123456 Driver");
		long id = 1;
		for (String line : lines) {
			String[] p = line.trim().split("\\s+");
			if (p.length < 2 || p[0].startsWith("#")) {
				continue;
			}
			Account a = new Account();
			a.id = id++;
			a.account = p[0];
			a.password = p[1];
			a.name = p.length > 2 ? p[2] : p[0];
			accounts.put(a.account, a);
		}
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.path;
			Map<String, String> q = parseForm(ex.rawQuery);
			System.out.println(ex.method + " " + path);
			switch (path) {
			case "/user/login": login(ex); break;
			case "/user/logout": logout(ex); break;
			case "/user/logoutHistory": reply(ex, 200, normal(true, "", "")); break;
			case "/user/info": userInfo(ex); break;
			case "/user/changePassword": changePassword(ex); break;
			case "/user/findPwdCode": findPwdCode(ex); break;
			case "/user/findPwd": findPwd(ex); break;
			case "/dvr/version": dvrVersion(ex); break;
			case "/dvr/download": dvrDownload(ex, q); break;
			case "/file/upload": upload(ex); break;
			case "/shop": shop(ex); break;
			default: reply(ex, 404, normal(false, "no such path", ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, normal(false, String.valueOf(e), ""));
		}
	}

	static void login(HttpExchange ex) throws IOException {
		Map<String, String> f = parseForm(body(ex));
		Account a = accounts.get(f.getOrDefault("account", ""));
		if (a == null || !a.password.equals(f.get("password"))) {
			reply(ex, 401, normal(false, "account or password wrong", ""));
			return;
		}
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sid = new StringBuilder();
		for (byte x : b) {
			sid.append(String.format("%02X", x));
		}
		sessions.put(sid.toString(), a);
		ex.responseHeaders.add("Set-Cookie: JSESSIONID=" + sid + "; Path=/");
		reply(ex, 200, normal(true, "", "login ok"));
	}

	static Account session(HttpExchange ex) {
		String cookie = ex.requestHeaders.get("Cookie");
		if (cookie == null) {
			return null;
		}
		for (String part : cookie.split(";")) {
			part = part.trim();
			if (part.startsWith("JSESSIONID=")) {
				return sessions.get(part.substring("JSESSIONID=".length()));
			}
		}
		return null;
	}

	static void logout(HttpExchange ex) throws IOException {
		String cookie = ex.requestHeaders.get("Cookie");
		if (cookie != null) {
			sessions.remove(cookie.replaceAll(".*JSESSIONID=([^;]*).*", "$1"));
		}
		reply(ex, 200, normal(true, "", "logout ok"));
	}

	static void userInfo(HttpExchange ex) throws IOException {
		Account a = session(ex);
		if (a == null) {
			reply(ex, 200, normal(false, "not logged in", ""));
			return;
		}
		String data = "{\"userId\":" + a.id + ",\"account\":" + js(a.account) + ",\"userName\":" + js(a.name)
				+ ",\"phone\":" + js(a.account.matches("1[0-9]{10}") ? a.account : "")
				+ ",\"email\":" + js(a.account.contains("@") ? a.account : "")
				+ ",\"expires\":" + LOGIN_EXPIRES + "}";
		reply(ex, 200, "{\"success\":true,\"data\":" + data + "}");
	}

	static void changePassword(HttpExchange ex) throws IOException {
		Map<String, String> f = parseForm(body(ex));
		Account a = session(ex);
		if (a == null) {
			reply(ex, 200, normal(false, "not logged in", ""));
		} else if (!a.password.equals(f.get("oldPassword"))) {
			reply(ex, 200, normal(false, "old password wrong", ""));
		} else {
			a.password = f.getOrDefault("newPassword", "");
			reply(ex, 200, normal(true, "", "password changed"));
		}
	}

	static void findPwdCode(HttpExchange ex) throws IOException {
		Map<String, String> f = parseForm(body(ex));
		String account = f.getOrDefault("account", "");
		if (!accounts.containsKey(account)) {
			reply(ex, 200, normal(false, "no such account", ""));
			return;
		}
		String code = String.format("%04d", random.nextInt(10000));
		checkCodes.put(account, code);
		File sms = new File(folder, "sms");
		sms.mkdirs();
		Files.write(new File(sms, account + ".txt").toPath(),
				("Your check code is " + code).getBytes(StandardCharsets.UTF_8));
		System.out.println("SMS to " + account + ": check code " + code);
		reply(ex, 200, normal(true, "", "check code sent"));
	}

	static void findPwd(HttpExchange ex) throws IOException {
		Map<String, String> f = parseForm(body(ex));
		String account = f.getOrDefault("account", "");
		Account a = accounts.get(account);
		String code = checkCodes.get(account);
		if (a == null) {
			reply(ex, 200, normal(false, "no such account", ""));
		} else if (code == null || !code.equals(f.get("checkCode"))) {
			reply(ex, 200, normal(false, "check code wrong", ""));
		} else if (!f.getOrDefault("password", "").equals(f.get("passwordAffirm"))) {
			reply(ex, 200, normal(false, "passwords differ", ""));
		} else {
			a.password = f.get("password");
			checkCodes.remove(account);
			reply(ex, 200, normal(true, "", "password set"));
		}
	}

	static void dvrVersion(HttpExchange ex) throws IOException {
		StringBuilder data = new StringBuilder();
		File[] products = new File(folder, "firmware").listFiles(File::isDirectory);
		if (products != null) {
			Arrays.sort(products);
			for (File p : products) {
				String[] versions = p.list();
				Arrays.sort(versions);
				for (String v : versions) {
					data.append(data.length() == 0 ? "" : ",");
					data.append("{\"product\":" + js(p.getName()) + ",\"version\":" + js(v) + "}");
				}
			}
		}
		reply(ex, 200, "{\"success\":true,\"data\":[" + data + "]}");
	}

	static void dvrDownload(HttpExchange ex, Map<String, String> q) throws IOException {
		String product = q.getOrDefault("product", "");
		String version = q.getOrDefault("version", "");
		File f = new File(new File(new File(folder, "firmware"), product), version);
		if (product.contains("/") || product.contains("..") || version.contains("/") || version.contains("..")
				|| !f.isFile()) {
			reply(ex, 404, normal(false, "no such firmware", ""));
			return;
		}
		sendHeaders(ex, 200, "application/octet-stream", f.length());
		Files.copy(f.toPath(), ex.out);
	}

	static void upload(HttpExchange ex) throws IOException {
		Account a = session(ex);
		byte[] body = ex.body;
		if (a == null) {
			reply(ex, 200, normal(false, "not logged in", ""));
			return;
		}
		String type = ex.requestHeaders.get("Content-Type");
		int bi = type == null ? -1 : type.indexOf("boundary=");
		if (bi < 0) {
			reply(ex, 400, normal(false, "not multipart", ""));
			return;
		}
		byte[] boundary = ("--" + type.substring(bi + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
		File dir = new File(folder, "upload");
		dir.mkdirs();
		List<String> saved = new ArrayList<>();
		int pos = indexOf(body, boundary, 0);
		while (pos >= 0) {
			int start = pos + boundary.length;
			if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, boundary, headEnd);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int fn = head.indexOf("filename=\"");
			if (fn >= 0) {
				String name = head.substring(fn + 10, head.indexOf('"', fn + 10));
				name = new File(name).getName();
				int dataEnd = next - 2; // CRLF before the boundary
				Files.write(new File(dir, name).toPath(), Arrays.copyOfRange(body, headEnd + 4, dataEnd));
				saved.add(name);
			}
			pos = next;
		}
		System.out.println("uploaded by " + a.account + ": " + saved);
		reply(ex, 200, normal(!saved.isEmpty(), saved.isEmpty() ? "no file" : "", String.join(",", saved)));
	}

	static void shop(HttpExchange ex) throws IOException {
		File f = new File(folder, "shop.html");
		if (!f.isFile()) {
			reply(ex, 404, normal(false, "no shop page", ""));
			return;
		}
		sendHeaders(ex, 200, "text/html; charset=utf-8", f.length());
		Files.copy(f.toPath(), ex.out);
	}

	static String normal(boolean success, String error, String data) {
		return "{\"success\":" + success + ",\"errorMessage\":" + js(error) + ",\"data\":" + js(data) + "}";
	}

	static String js(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static void reply(HttpExchange ex, int code, String json) throws IOException {
		byte[] b = json.getBytes(StandardCharsets.UTF_8);
		sendHeaders(ex, code, "application/json; charset=utf-8", b.length);
		ex.out.write(b);
	}

	static String body(HttpExchange ex) {
		return new String(ex.body, StandardCharsets.UTF_8);
	}

	static Map<String, String> parseForm(String s) {
		Map<String, String> m = new HashMap<>();
		if (s == null || s.isEmpty()) {
			return m;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	static int indexOf(byte[] data, byte[] pat, int from) {
		if (from < 0) {
			return -1;
		}
		outer:
		for (int i = from; i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (data[i + j] != pat[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
