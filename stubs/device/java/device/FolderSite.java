/*
 * Stand-in for a content server: serves the files of a folder over http, to clients that give
 * the account and password it is set up with (Basic auth). Overlay folders (another edition of a
 * content: the files that differ) may stand over it: a file found in one is served in its place.
 */
package device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

public class FolderSite implements HttpHandler {
	private final File[] roots;
	private final String authorization;

	public FolderSite(File root, String account, String password, File... overlays) {
		this.roots = Arrays.copyOf(overlays, overlays.length + 1);
		this.roots[overlays.length] = root;
		this.authorization = "Basic " + Base64.getEncoder().encodeToString(
				(account + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"contents\"");
				exchange.sendResponseHeaders(401, -1);
				return;
			}
			for (File root : roots) {
				File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
				if (file.getPath().startsWith(root.getCanonicalPath()) && file.isFile()) {
					exchange.sendResponseHeaders(200, file.length());
					try (OutputStream out = exchange.getResponseBody()) {
						Files.copy(file.toPath(), out);
					}
					return;
				}
			}
			exchange.sendResponseHeaders(404, -1);
		} finally {
			exchange.close();
		}
	}
}
