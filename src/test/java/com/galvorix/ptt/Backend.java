/*
 * Used by the Robolectric tests. start launches the backend scripts once per JVM, guarded by the
 * synchronized static started flag. The request helpers then make plain HttpURLConnection calls to
 * BASE on the loopback address. get and sendVoice expect an envelope with status S and result R
 * and throw on anything but OK; read is the body reader they share.
 */
package com.galvorix.ptt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

/**
 * Test helper: starts the backend replacement (stubs/server) once per JVM and talks to its HTTP
 * API as a second user of the app would.
 */
public final class Backend {
	public static final String BASE = "http://127.0.0.1:9119";
	private static boolean started;

	public static synchronized void start() throws Exception {
		// started is set only after start.sh exits with 0, so after a failed start the next caller
		// tries again.
		if (!started) {
			// The newest version the upgrade check offers, with a package of random bytes.
			String run = System.getenv().getOrDefault("PTT_RUN", "/tmp/ptt-server");
			// PTT_RUN picks the directory, /tmp/ptt-server by default. An existing package is
			// kept, so its random bytes are made once per directory.
			File pkg = new File(run, "ptt-2.0.apk");
			if (!pkg.exists()) {
				pkg.getParentFile().mkdirs();
				byte[] data = new byte[300000];
				new Random().nextBytes(data);
				Files.write(pkg.toPath(), data);
			}
			// A backend left running without these settings (the README's start command) is restarted.
			try {
				// Only a refused connection counts as no server. A server that answers with an
				// error envelope makes get throw, and that exception leaves start.
				if (!get("/user/latestClientVer", "ver", "1.0").contains("\"versionName\":\"2.0\"")) {
					new ProcessBuilder("bash", "stubs/server/stop.sh").inheritIO().start().waitFor();
				}
			} catch (java.net.ConnectException e) {
				// not running yet
			}
			// The three variables reach the server only through start.sh's environment, which is
			// why a server without them is stopped above.
			ProcessBuilder pb = new ProcessBuilder("bash", "stubs/server/start.sh").inheritIO();
			pb.environment().put("PTT_LATEST_VERSION", "2.0");
			pb.environment().put("PTT_RELEASE_TEXT", "Version 2.0: clearer voice");
			pb.environment().put("PTT_PACKAGE", pkg.getPath());
			Process p = pb.start();
			if (p.waitFor() != 0) {
				throw new IllegalStateException("stubs/server/start.sh failed");
			}
			started = true;
		}
	}

	/** GET path?k=v&..., returns the envelope's R as text; fails on an error envelope. */
	public static String get(String path, String... params) throws Exception {
		// Parameters come as key and value pairs; values are URL-encoded and keys are not. Passing
		// "/user/latestClientVer", "ver", "1.0" requests BASE followed by
		// /user/latestClientVer?ver=1.0.
		StringBuilder url = new StringBuilder(BASE).append(path).append('?');
		for (int i = 0; i < params.length; i += 2) {
			url.append(i == 0 ? "" : "&").append(params[i]).append('=')
					.append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
		JSONObject env = new JSONObject(read(c.getInputStream()));
		if (!"OK".equals(env.getString("S"))) {
			throw new IllegalStateException(env.toString());
		}
		// R may be an object, an array or a plain value. Its toString gives JSON text for the
		// first two, which callers parse or search.
		return env.get("R").toString();
	}

	/** Registers a user as the app's register call does (multipart POST); returns the uid. */
	public static String register(String imei, String nickname, double lat, double lon) throws Exception {
		String boundary = "b" + System.nanoTime();
		StringBuilder body = new StringBuilder();
		String[] parts = {"imei", imei, "nickname", nickname, "lat", String.valueOf(lat), "lon", String.valueOf(lon)};
		for (int i = 0; i < parts.length; i += 2) {
			// Each field becomes --boundary, a Content-Disposition line naming the field, a blank
			// line and the value, all with CRLF line ends. The closing --boundary-- ends the body.
			body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
					.append(parts[i]).append("\"\r\n\r\n").append(parts[i + 1]).append("\r\n");
		}
		body.append("--").append(boundary).append("--\r\n");
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/user/register").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		// The status is not checked here. A reply without an R object makes getJSONObject throw.
		JSONObject env = new JSONObject(read(c.getInputStream()));
		return env.getJSONObject("R").getString("uid");
	}

	/** Uploads a voice file as another member's phone does (multipart POST, VOC to the others). */
	public static void sendVoice(String uid, String groupId, byte[] voice) throws Exception {
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("file", new ByteArrayBody(voice, "v.spx"));
		entity.addPart("uid", new StringBody(uid, ContentType.TEXT_PLAIN));
		entity.addPart("groupId", new StringBody(groupId, ContentType.TEXT_PLAIN));
		entity.addPart("timeLength", new StringBody("700", ContentType.TEXT_PLAIN));
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/voice/send").openConnection();
		c.setDoOutput(true);
		// The entity's content type carries the boundary it chose. timeLength is always 700.
		c.setRequestProperty("Content-Type", entity.getContentType().getValue());
		entity.writeTo(c.getOutputStream());
		if (!"OK".equals(new JSONObject(read(c.getInputStream())).getString("S"))) {
			throw new IllegalStateException("voice upload refused");
		}
	}

	static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read returns -1 at the end, which ends the loop. The body is decoded as UTF-8 only once
		// all of it has been collected.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
