/*
 * Stand-in for the internet the app reaches: one local HTTP server that the JVM's proxy setting
 * (http.proxyHost/http.proxyPort) points every http:// URL at, handing each request to the stand-in
 * site registered for its host. The URLs in the app's code stay as they are.
 */
package device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class Internet {
	private static final Map<String, HttpHandler> SITES = new ConcurrentHashMap<>();
	private static HttpServer server;

	private Internet() {
	}

	/** Starts the local server once and points the JVM's http proxy at it. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		server.createContext("/", Internet::dispatch);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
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
