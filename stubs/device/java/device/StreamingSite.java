/*
 * Stand-in for the streaming token service (POST https://streaming.example/service/tkcheck_and.cgi,
 * form field "token"): it checks the token a player sends and answers with the playlist URL of the
 * stream the token names, as JSON {"result":"0","playlist":"..."}; a token that does not check gets
 * {"result":"-10"}, and one naming a stream it does not serve {"result":"-31"}.
 *
 * A token is "serviceId,linkId,yyyyMMddHHmmss" and a 0 byte, encrypted with AES/CBC/PKCS5Padding
 * under the key the service shares with the player (IV: 0x12345678 in the last four of 16 bytes),
 * followed by two check bytes (the even and the odd positions: a difference from 0x99 / 0x66 XORed
 * with an XOR from the same start), all in Base64. The playlists themselves are not served.
 */
package device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StreamingSite implements HttpHandler {
	/** The key the app's player shares with the service. */
	public static final String KEY = "REPLACE_WITH_KEY";

	private final String key;
	private final List<String> streams;

	/** Serves the streams named "serviceId/linkId", each at https://streaming.example/serviceId/linkId/playlist.m3u8. */
	public StreamingSite(String key, String... streams) {
		this.key = key;
		this.streams = Arrays.asList(streams);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			if (!"POST".equals(exchange.getRequestMethod()) || !"/service/tkcheck_and.cgi".equals(exchange.getRequestURI().getPath())) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			String token = null;
			for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				if (field.startsWith("token=")) {
					token = URLDecoder.decode(field.substring(6), "UTF-8");
				}
			}
			String stream = check(token);
			String answer = stream == null ? "{\"result\":\"-10\"}"
					: !streams.contains(stream) ? "{\"result\":\"-31\"}"
					: "{\"result\":\"0\",\"playlist\":\"https://streaming.example/" + stream + "/playlist.m3u8\"}";
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} finally {
			exchange.close();
		}
	}

	/** The "serviceId/linkId" a token names, or null if it does not check. */
	private String check(String token) {
		try {
			byte[] bytes = Base64.getMimeDecoder().decode(token);
			byte[] cipher = Arrays.copyOf(bytes, bytes.length - 2);
			int sumEven = 0x99, xorEven = 0x99, sumOdd = 0x66, xorOdd = 0x66;
			for (int i = 0; i < cipher.length; i++) {
				if ((i & 1) != 0) {
					sumOdd = (sumOdd - cipher[i]) & 0xFF;
					xorOdd = (xorOdd ^ cipher[i]) & 0xFF;
				} else {
					sumEven = (sumEven - cipher[i]) & 0xFF;
					xorEven = (xorEven ^ cipher[i]) & 0xFF;
				}
			}
			if (bytes[bytes.length - 2] != (byte) (sumEven ^ xorEven) || bytes[bytes.length - 1] != (byte) (sumOdd ^ xorOdd)) {
				return null;
			}
			byte[] iv = new byte[16];
			iv[12] = 0x12;
			iv[13] = 0x34;
			iv[14] = 0x56;
			iv[15] = 0x78;
			Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
			aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
			String[] parts = new String(aes.doFinal(cipher), StandardCharsets.UTF_8).split(",");
			if (parts.length != 3 || !parts[2].endsWith("\0")) {
				return null;
			}
			new SimpleDateFormat("yyyyMMddHHmmss").parse(parts[2]);
			return parts[0] + "/" + parts[1];
		} catch (Exception e) {
			return null;
		}
	}
}
