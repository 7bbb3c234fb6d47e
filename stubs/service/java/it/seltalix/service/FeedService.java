// Stand-in for the app's remote service, which can't be had here: the config, the login servlet,
// the feeds, the stock detail, news images and the ad service's banner descriptor, served on
// 127.0.0.1 port 80 from a data folder (system property feed.data, default stubs/service/data)
// whose paths mirror the URLs' paths. The app's host names reach it through stubs/host/hosts.
package it.seltalix.service;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedService {

	static final String LOGIN = "/tweb/twebservlet/login/DispatchServlet";
	static final Pattern QUOTAZIONE = Pattern.compile("<Quotazione>.*?</Quotazione>", Pattern.DOTALL);

	/** Every request line served, as host + path + query, in order. */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private static ServerSocket server;
	private static Thread acceptor;
	private final File data;
	private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
	private final Set<String> sessions = Collections.synchronizedSet(new HashSet<String>());

	FeedService(File data) {
		this.data = data;
	}

	/** Starts the service once for this JVM, on the data folder that feed.data names. */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		FeedService service = new FeedService(new File(System.getProperty("feed.data", "stubs/service/data")));
		ServerSocket socket = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"));
		server = socket;
		acceptor = new Thread(() -> {
			while (true) {
				try {
					Socket connection = socket.accept();
					new Thread(() -> service.serve(connection)).start();
				} catch (IOException e) {
					return;
				}
			}
		}, "FeedService");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Stops the service, as when it is down, and frees its port; start() brings it back. */
	public static synchronized void stop() throws IOException, InterruptedException {
		if (server != null) {
			server.close();
			// the socket is released once the acceptor has left accept()
			acceptor.join();
		}
		server = null;
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		start();
		System.out.println("Feed service on 127.0.0.1:80, data " + System.getProperty("feed.data", "stubs/service/data"));
		Thread.currentThread().join();
	}

	/** One request on one connection: a GET's request line and headers, answered and closed. */
	private void serve(Socket connection) {
		try (Socket s = connection) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
			String[] request = String.valueOf(in.readLine()).split(" ");
			Map<String, String> headers = new HashMap<String, String>();
			for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine())
				if (line.contains(":"))
					headers.putIfAbsent(line.substring(0, line.indexOf(':')).trim().toLowerCase(), line.substring(line.indexOf(':') + 1).trim());
			Response response = request.length < 2 ? new Response(400, "text/plain", "") : handle(URI.create(request[1]), headers);
			StringBuilder head = new StringBuilder("HTTP/1.1 " + response.status + " " + (response.status == 200 ? "OK" : "Error") + "\r\n");
			head.append("Content-Type: ").append(response.type).append("\r\nContent-Length: ").append(response.body.length).append("\r\n");
			for (String cookie : response.cookies)
				head.append("Set-Cookie: ").append(cookie).append("\r\n");
			head.append("Connection: close\r\n\r\n");
			OutputStream out = s.getOutputStream();
			out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
			out.write(response.body);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private Response handle(URI uri, Map<String, String> headers) throws IOException {
		String host = String.valueOf(headers.get("host")).replaceFirst(":\\d+$", "");
		String path = uri.getPath();
		Map<String, String> query = parseQuery(uri.getRawQuery());
		requests.add(host + uri);
		if (path.endsWith("/get_banner.jsp")) {
			String base = "http://" + host + path.substring(0, path.lastIndexOf('/') + 1);
			return new Response(200, "text/plain", "x|" + base + "banner.png|" + base + "click|5;");
		} else if (path.equals(LOGIN)) {
			return login(query);
		} else if (host.equals("tweb.example") && !isImage(path) && !hasSession(headers.get("cookie"))) {
			return new Response(200, "text/xml", "<Status result=\"KO\"/>");
		} else if (query.containsKey("Dettaglio") && query.containsKey("StockCodeRT")) {
			String quote = findQuote(query.get("StockCodeRT"));
			if (quote == null)
				return new Response(404, "text/plain", "");
			return new Response(200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Quotazioni>" + quote + "</Quotazioni>");
		}
		File file = new File(data, path);
		if (!file.isFile() || !file.getCanonicalPath().startsWith(data.getCanonicalPath()))
			return new Response(404, "text/plain", "");
		Response response = new Response(200, contentType(path), "");
		response.body = Files.readAllBytes(file.toPath());
		return response;
	}

	/** Authenticate checks the account against accounts.txt and gives a fresh token; Access turns a token into session cookies. */
	private Response login(Map<String, String> query) throws IOException {
		if (query.containsKey("Authenticate")) {
			String account = query.get("account") + ":" + query.get("password");
			if (!Files.readAllLines(new File(data, "accounts.txt").toPath()).contains(account))
				return new Response(200, "text/xml", "<Message>KO</Message>");
			String token = UUID.randomUUID().toString();
			tokens.add(token);
			return new Response(200, "text/xml", "<Message token=\"" + token + "\">OK</Message>");
		} else if (query.containsKey("Access")) {
			// Like a servlet container, Access always hands out fresh cookies; they open a session
			// only for a valid token.
			String bweb = UUID.randomUUID().toString().replace("-", "");
			String jsession = UUID.randomUUID().toString().replace("-", "");
			if (tokens.contains(query.get("token")))
				sessions.add(jsession + "|" + bweb);
			Response response = new Response(200, "text/xml", "<Status result=\"OK\"/>");
			response.cookies.add("bwebinternet=" + bweb + "; Path=/");
			response.cookies.add("JSESSIONID=" + jsession + "; Path=/");
			return response;
		}
		return new Response(400, "text/xml", "<Status result=\"KO\"/>");
	}

	private boolean hasSession(String header) {
		Map<String, String> cookies = new HashMap<String, String>();
		if (header != null)
			for (String cookie : header.split(";\\s*"))
				if (cookie.contains("="))
					cookies.put(cookie.substring(0, cookie.indexOf('=')), cookie.substring(cookie.indexOf('=') + 1));
		return sessions.contains(cookies.get("JSESSIONID") + "|" + cookies.get("bwebinternet"));
	}

	/** The stock's Quotazione with the 11 Dato fields of a quote, from any XML file in the data. */
	private String findQuote(String code) throws IOException {
		List<File> files = new ArrayList<File>();
		collect(data, files);
		for (File file : files) {
			Matcher m = QUOTAZIONE.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			while (m.find()) {
				String quote = m.group();
				if (quote.contains("<Codice>" + code + "</Codice>") && quote.split("<Dato>", -1).length - 1 == 11)
					return quote;
			}
		}
		return null;
	}

	private static void collect(File dir, List<File> files) {
		File[] children = dir.listFiles();
		if (children != null)
			for (File child : children)
				if (child.isDirectory())
					collect(child, files);
				else if (child.getName().endsWith(".xml"))
					files.add(child);
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> query = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return query;
	}

	private static boolean isImage(String path) {
		return path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".gif");
	}

	private static String contentType(String path) {
		return isImage(path) ? "image/" + path.substring(path.lastIndexOf('.') + 1) : path.endsWith(".xml") ? "text/xml; charset=UTF-8" : "text/plain; charset=UTF-8";
	}

	private static class Response {
		final int status;
		final String type;
		byte[] body;
		final List<String> cookies = new ArrayList<String>();

		Response(int status, String type, String body) {
			this.status = status;
			this.type = type;
			this.body = body.getBytes(StandardCharsets.UTF_8);
		}
	}
}
