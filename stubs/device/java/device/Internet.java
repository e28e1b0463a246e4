/*
 * Stand-in for the internet the app reaches: a local proxy that the JVM's proxy settings
 * (http(s).proxyHost/Port) point every http and https URL at, handing each request to the stand-in
 * site registered for its host. https is ended here with a certificate of the stand-in's own, which the
 * phone is set to trust for the stand-in sites. The URLs in the app's code stay as they are.
 */
package device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public final class Internet {
	private static final Map<String, HttpHandler> SITES = new ConcurrentHashMap<>();
	private static final ExecutorService THREADS = Executors.newCachedThreadPool();
	private static HttpServer server;
	private static SSLContext tls;

	private Internet() {
	}

	/**
	 * Starts the local servers once and points the JVM's proxies and https trust at them (the trust
	 * again on each call: Robolectric sets the https defaults anew for each test).
	 */
	public static synchronized void start() {
		if (server != null) {
			trust();
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", Internet::dispatch);
			server.setExecutor(THREADS);
			server.start();
			tls = certificate();
			ServerSocket proxy = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
			THREADS.execute(() -> accept(proxy));
			String port = String.valueOf(proxy.getLocalPort());
			for (String scheme : new String[] {"http", "https"}) {
				System.setProperty(scheme + ".proxyHost", "127.0.0.1");
				System.setProperty(scheme + ".proxyPort", port);
			}
			trust();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void trust() {
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> SITES.containsKey(host));
	}

	/** Serves requests for that host name with the handler (null takes the site down). */
	public static void site(String host, HttpHandler handler) {
		start();
		if (handler == null) {
			SITES.remove(host);
		} else {
			SITES.put(host, handler);
		}
	}

	/** A key and certificate of the stand-in's own, made with the JDK's keytool. */
	private static SSLContext certificate() throws Exception {
		File store = File.createTempFile("stand-in", ".p12");
		store.delete();
		char[] password = "stand-in".toCharArray();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=stand-in", "-keystore", store.getPath(), "-storetype", "PKCS12",
				"-storepass", new String(password), "-keypass", new String(password))
				.redirectErrorStream(true).start();
		keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
		if (keytool.waitFor() != 0) {
			throw new IllegalStateException("keytool failed");
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, password);
		}
		store.delete();
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(keys);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		return context;
	}

	/** The proxy: plain requests go to the local server as they are; CONNECT is ended with TLS first. */
	private static void accept(ServerSocket proxy) {
		while (true) {
			try {
				Socket client = proxy.accept();
				THREADS.execute(() -> tunnel(client));
			} catch (IOException e) {
				return;
			}
		}
	}

	private static void tunnel(Socket client) {
		try (Socket local = new Socket("127.0.0.1", server.getAddress().getPort())) {
			InputStream in = client.getInputStream();
			String head = readHead(in);
			Socket peer = client;
			if (head.startsWith("CONNECT ")) {
				String host = head.split(" ")[1].replaceAll(":\\d+$", "");
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(client, host, client.getPort(), true);
				secure.setUseClientMode(false);
				secure.startHandshake();
				peer = secure;
			} else {
				local.getOutputStream().write(head.getBytes(StandardCharsets.ISO_8859_1));
			}
			Socket from = peer;
			THREADS.execute(() -> pipe(from, local));
			pipe(local, from);
		} catch (IOException e) {
			// the connection ended
		} finally {
			try {
				client.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	/** Reads the request line and headers, up to the empty line. */
	private static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) >= 0) {
			head.write(b);
			byte[] bytes = head.toByteArray();
			int n = bytes.length;
			if (n >= 4 && bytes[n - 4] == '\r' && bytes[n - 3] == '\n' && bytes[n - 2] == '\r' && bytes[n - 1] == '\n') {
				break;
			}
		}
		return head.toString(StandardCharsets.ISO_8859_1.name());
	}

	private static void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException | UnsupportedOperationException e) {
			// one side closed
		}
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestURI().getHost();
		if (host == null) {
			host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
		}
		HttpHandler site = SITES.get(host);
		if (site == null) {
			exchange.sendResponseHeaders(502, -1);
			exchange.close();
			return;
		}
		site.handle(exchange);
	}
}
