// Stand-in for the app's web servers (accounts and hosts *.aspx, SMS gateway, push jpush.php,
// chatbot, weather). One HTTP proxy on 127.0.0.1: the JVM's proxy settings send every URL the app
// names here; https is tunnelled with CONNECT and answered with a key made by keytool. Accounts
// start from stubs/server.json (or the file named by the system property "server.data") and
// live in memory. The camera alarm pictures are served from stubs/pictures/<camera id>/ (dates
// under <id>/1/<date>/); a deletion is kept in memory. The SMS, push and chatbot parts only record
// and echo.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class StandInServer {
	private static final String[] TLS_HOSTS = { "api.example", "www.fbeecloud.com", "www.home-gateway.example", "api.smarthome.example",
			"www.smarthome.example", "www.host-service.example", "www.vendor.example" };
	private static final char[] PASS = "standin".toCharArray();
	private final ServerSocket server;
	private final SSLContext tls;
	private final JSONObject data;
	/** phone → {pwd, hosts: [{Name, Pwd, Alias, Pow}]} */
	private final Map<String, JSONObject> accounts = new LinkedHashMap<String, JSONObject>();
	public final List<String[]> sms = new ArrayList<String[]>();
	/** gateway user → uid → push option */
	public final Map<String, Map<String, String>> push = new HashMap<String, Map<String, String>>();
	/** "https /path {params}" or "http /path {params}", in the order they came. */
	public final List<String> requests = new ArrayList<String>();
	/** Pictures and date folders deleted through the API, as paths below stubs/pictures. */
	public final java.util.Set<String> deleted = new java.util.HashSet<String>();
	private static final File PICTURES = new File(System.getProperty("pictures.data", "stubs/pictures"));

	public StandInServer() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("server.data",
				"stubs/server.json"))), StandardCharsets.UTF_8));
		JSONArray a = data.getJSONArray("accounts");
		for (int i = 0; i < a.length(); i++) accounts.put(a.getJSONObject(i).getString("phone"), a.getJSONObject(i));
		KeyStore ks = keyStore();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS);
		tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(new Runnable() {
			public void run() {
				accept();
			}
		}, "stand-in server");
		t.setDaemon(true);
		t.start();
	}

	/** The key for the https hosts, made once with the JDK's keytool. */
	private static KeyStore keyStore() throws Exception {
		File f = new File("target/standin.p12");
		if (!f.exists()) {
			f.getParentFile().mkdirs();
			StringBuilder san = new StringBuilder("SAN=");
			for (String h : TLS_HOSTS) san.append(san.length() > 4 ? ",dns:" : "dns:").append(h);
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias",
					"standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=standin",
					"-ext", san.toString(), "-storetype", "PKCS12", "-keystore", f.getPath(), "-storepass",
					new String(PASS)).inheritIO().start();
			if (p.waitFor() != 0) throw new IllegalStateException("keytool failed");
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(f);
		ks.load(in, PASS);
		in.close();
		return ks;
	}

	public void close() throws java.io.IOException {
		server.close();
	}

	public int port() {
		return server.getLocalPort();
	}

	/** Points this JVM's http and https at the stand-in and trusts its key. */
	public void useForThisJvm() throws Exception {
		for (String s : new String[] { "http", "https" }) {
			System.setProperty(s + ".proxyHost", "127.0.0.1");
			System.setProperty(s + ".proxyPort", String.valueOf(port()));
		}
		System.setProperty("http.nonProxyHosts", "");
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keyStore());
		SSLContext client = SSLContext.getInstance("TLS");
		client.init(null, tmf.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
	}

	private void accept() {
		while (true) {
			try {
				final Socket s = server.accept();
				new Thread(new Runnable() {
					public void run() {
						serve(s);
					}
				}).start();
			} catch (Exception e) {
				return;
			}
		}
	}

	private static String line(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != -1 && c != '\n';) if (c != '\r') b.write(c);
		return b.toString("UTF-8");
	}

	private void serve(Socket s) {
		try {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			String[] req = line(in).split(" ");
			String host = null;
			boolean secure = "CONNECT".equals(req[0]);
			if (secure) {
				while (line(in).length() > 0) { }
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				host = req[1].substring(0, req[1].indexOf(':'));
				SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, host, s.getPort(), true);
				ssl.setUseClientMode(false);
				in = new BufferedInputStream(ssl.getInputStream());
				out = ssl.getOutputStream();
				req = line(in).split(" ");
			}
			int length = 0;
			for (String h; (h = line(in)).length() > 0;) {
				if (h.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
				if (host == null && h.toLowerCase().startsWith("host:")) host = h.substring(5).trim();
			}
			byte[] body = new byte[length];
			for (int n = 0; n < length;) n += in.read(body, n, length - n);
			URI uri = new URI(req[1]);
			Map<String, String> params = new LinkedHashMap<String, String>();
			parse(uri.getRawQuery(), params);
			parse(new String(body, StandardCharsets.UTF_8), params);
			String reply;
			File picture = new File(PICTURES, uri.getPath());
			byte[] r;
			String type = "text/plain; charset=utf-8";
			synchronized (this) {
				requests.add((secure ? "https " : "http ") + uri.getPath() + " " + params);
				if (picture.isFile() && !deleted.contains(uri.getPath().substring(1))) {
					r = Files.readAllBytes(picture.toPath());
					type = "image/png";
				} else {
					r = answer(uri.getPath(), params).getBytes(StandardCharsets.UTF_8);
				}
			}
			out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + r.length
					+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			out.write(r);
			out.flush();
			s.close();
		} catch (Exception e) {
			try {
				s.close();
			} catch (Exception ignored) {
			}
		}
	}

	private static void parse(String q, Map<String, String> into) throws Exception {
		if (q == null || q.isEmpty()) return;
		for (String kv : q.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			into.put(i < 0 ? kv : kv.substring(0, i), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	private JSONObject login(String phone, String pwd) {
		JSONObject a = phone == null ? null : accounts.get(phone);
		return a != null && a.optString("pwd").equals(pwd) ? a : null;
	}

	private static JSONObject host(JSONObject account, String name) {
		JSONArray hosts = account.optJSONArray("hosts");
		for (int i = 0; i < hosts.length(); i++)
			if (hosts.optJSONObject(i).optString("Name").equals(name)) return hosts.optJSONObject(i);
		return null;
	}

	String answer(String path, Map<String, String> p) throws Exception {
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (name.equals("LoginUserNew.aspx")) {
			JSONObject a = login(p.get("Phone"), p.get("pwd"));
			if (a == null) return "false";
			JSONArray hosts = a.getJSONArray("hosts");
			return hosts.length() == 0 ? "true" : hosts.toString();
		}
		if (name.equals("SetHostPNew.aspx")) {
			JSONArray pows = new JSONArray();
			for (Map.Entry<String, JSONObject> e : accounts.entrySet()) {
				JSONObject h = host(e.getValue(), p.get("hostName"));
				if (h != null && h.optString("Pwd").equals(p.get("hostPwd")))
					pows.put(new JSONObject().put("Name", h.optString("Name")).put("Phone", e.getKey())
							.put("Pow", h.optString("Pow")).put("Alias", h.optString("Alias")));
			}
			return pows.toString();
		}
		if (name.equals("SetUserNew.aspx")) {
			String phone = p.get("Phone");
			if (accounts.containsKey(phone)) return "该手机号已注册";
			if (p.get("Pwd") == null) return "true";
			JSONObject a = new JSONObject().put("phone", phone).put("pwd", p.get("Pwd")).put("hosts", new JSONArray());
			if (p.get("HostName") != null)
				a.getJSONArray("hosts").put(new JSONObject().put("Name", p.get("HostName")).put("Pwd", p.get("HostPwd"))
						.put("Alias", p.get("Alias")).put("Pow", "1"));
			accounts.put(phone, a);
			return "true";
		}
		if (name.equals("UpdatePwdNew.aspx")) {
			JSONObject a = accounts.get(p.get("Phone"));
			if (a == null || p.get("Pwd") == null || p.get("Pwd").isEmpty()) return "修改失败";
			a.put("pwd", p.get("Pwd"));
			return "修改成功";
		}
		if (name.equals("CheckInfoNew.aspx")) {
			JSONObject a = accounts.get(p.get("Phone"));
			JSONObject h = a == null ? null : host(a, p.get("HostName"));
			return h != null && h.optString("Pwd").equals(p.get("HostPwd")) ? "Yes" : "No";
		}
		if (name.equals("AddHostNew.aspx")) {
			JSONObject a = login(p.get("Phone"), p.get("pwd"));
			if (a == null || host(a, p.get("HostName")) != null) return "false";
			a.getJSONArray("hosts").put(new JSONObject().put("Name", p.get("HostName")).put("Pwd", p.get("HostPwd"))
					.put("Alias", p.get("Alias")).put("Pow", p.get("Pow")));
			return "true";
		}
		if (name.equals("DelHostNew.aspx")) {
			JSONObject a = login(p.get("Phone"), p.get("pwd"));
			JSONObject h = a == null ? null : host(a, p.get("HostName"));
			if (h == null) return "false";
			JSONArray hosts = a.getJSONArray("hosts");
			for (int i = 0; i < hosts.length(); i++) if (hosts.get(i) == h) hosts.remove(i);
			return "true";
		}
		if (name.equals("UpdatePowNew.aspx")) {
			JSONObject from = accounts.get(p.get("Phone")), to = accounts.get(p.get("toPhone"));
			JSONObject hf = from == null ? null : host(from, p.get("hostName"));
			JSONObject ht = to == null ? null : host(to, p.get("hostName"));
			if (hf == null || ht == null || !"1".equals(hf.optString("Pow"))) return "false";
			hf.put("Pow", "0");
			ht.put("Pow", "1");
			return "true";
		}
		if (name.equals("GetVersionUrl.aspx")) return data.getJSONObject("gatewayVersion").toString();
		if (name.equals("HttpBatchSendSM")) {
			sms.add(new String[] { p.get("mobile"), p.get("msg") });
			return "0," + sms.size();
		}
		if (name.equals("jpush.php")) {
			Map<String, String> uids = push.get(p.get("userNo"));
			if (uids == null) push.put(p.get("userNo"), uids = new LinkedHashMap<String, String>());
			if (p.get("uid") != null) {
				if ("1".equals(p.get("pushoption"))) uids.put(p.get("uid"), "1");
				else uids.remove(p.get("uid"));
				return new JSONObject().put("code", 0).toString();
			}
			JSONArray items = new JSONArray();
			for (Map.Entry<String, String> e : uids.entrySet())
				items.put(new JSONObject().put("uid", e.getKey()).put("pushoption", e.getValue()).put("appsn", "15"));
			return new JSONObject().put("userNo", p.get("userNo")).put("total", items.length()).put("item", items).toString();
		}
		if (name.equals("GetPicture") || name.equals("GetDateFile")) {
			String dir = p.get("deviceId") + (name.equals("GetDateFile") ? "/1" : p.get("date") != null ? "/1/" + p.get("date") : "");
			StringBuilder names = new StringBuilder();
			String[] files = new File(PICTURES, dir).list();
			java.util.Arrays.sort(files == null ? new String[0] : files);
			for (String f : files == null ? new String[0] : files)
				if (!deleted.contains(dir + "/" + f)) names.append(names.length() > 0 ? "," : "").append(f);
			return "\"" + names + "\"";
		}
		if (name.equals("FolderDelete")) return String.valueOf(deleted.add(p.get("deviceId") + "/1/" + p.get("date")));
		if (name.equals("fileDelete")) {
			String dir = p.get("deviceId") + (p.get("date") != null ? "/1/" + p.get("date") : "");
			boolean all = true;
			for (String f : p.get("pictureNames").split(",")) all &= new File(PICTURES, dir + "/" + f).isFile() && deleted.add(dir + "/" + f);
			return "\"" + all + "\"";
		}
		if (name.equals("api") && path.startsWith("/openapi")) return chat(p.get("info"));
		// Every path under /data/ returns the same stored weather text, whichever place or query
		// string the request names. A live weather service would answer according to the request.
		if (path.startsWith("/data/")) return data.optString("weather");
		return "";
	}

	/** The chatbot: a link or a flight list when the question asks for one, else a text made from it. */
	private static String chat(String info) throws Exception {
		String q = info == null ? "" : info;
		// Any question that mentions flights gets the same single flight, whatever route or date
		// it asks about, and any question that asks for a link gets one fixed page. A live chatbot
		// would look up an answer for the actual question.
		if (q.contains("航班") || q.contains("飞机"))
			return new JSONObject().put("code", 306000).put("text", "为您找到以下航班").put("list", new JSONArray()
					.put(new JSONObject().put("flight", "CA1234").put("starttime", "08:00").put("endtime", "10:30")))
					.toString();
		if (q.contains("网址") || q.contains("链接"))
			return new JSONObject().put("code", 200000).put("text", "已为您打开").put("url", "http://www.example.com/")
					.toString();
		return new JSONObject().put("code", 100000).put("text", "你说的是：" + q).toString();
	}

	public static void main(String[] args) throws Exception {
		StandInServer s = new StandInServer();
		System.out.println("stand-in server on 127.0.0.1:" + s.port());
		Thread.currentThread().join();
	}
}
