/*
 * Stand-in for the voice dictionary server that the app downloads a language's VoiceText voices from
 * (http://dictionary.example/voice in MrswSpeechSupporter). To the account it is set up with (Basic
 * auth) it serves each voice's dictionary at /voice/NAME, NAME being a voice's data folder named in
 * the app's res/raw/mrsw_tts (tts.xml): a plain file, sent in pieces at a steady pace, as a large
 * file comes over a phone's connection.
 */
package device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

public class DictionarySite implements HttpHandler {
	private static final List<String> VOICES = Arrays.asList("hikari", "ryo", "julie", "hyeryun", "hong");
	private static final int PIECES = 16;
	private static final int PIECE_BYTES = 16 * 1024;
	private static final long PIECE_MS = 50;

	private final String authorization;

	public DictionarySite(String account, String password) {
		this.authorization = "Basic " + Base64.getEncoder().encodeToString(
				(account + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String voice = path.startsWith("/voice/") ? path.substring(7) : "";
			if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				exchange.sendResponseHeaders(401, -1);
			} else if (!VOICES.contains(voice)) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] piece = new byte[PIECE_BYTES];
				byte[] line = ("VoiceText voice dictionary stand-in: " + voice + "\n").getBytes(StandardCharsets.US_ASCII);
				for (int i = 0; i < piece.length; i++) {
					piece[i] = line[i % line.length];
				}
				exchange.sendResponseHeaders(200, (long) PIECES * PIECE_BYTES);
				try (OutputStream out = exchange.getResponseBody()) {
					for (int i = 0; i < PIECES; i++) {
						out.write(piece);
						out.flush();
						Thread.sleep(PIECE_MS);
					}
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			exchange.close();
		}
	}
}
