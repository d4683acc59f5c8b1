package com.branolor.woxiao_teacher;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

/**
 * Starts stubs/server.py (the stand-in socket server and web service) once per test JVM on
 * 127.0.0.1; Constants points at it through the system properties that surefire sets.
 */
public class StubServer {
	public static final int PORT = 19000;
	public static final int HTTP = 19080;
	public static final String BASE = "http://127.0.0.1:" + HTTP;
	private static Process process;

	public static synchronized void start() throws Exception {
		if (process != null || listening(PORT) && listening(HTTP)) {
			return;
		}
		process = new ProcessBuilder("python3", "stubs/server.py", "--port", "" + PORT, "--http", "" + HTTP,
				"--data", "stubs/school.json").directory(new File(System.getProperty("user.dir")))
				.redirectErrorStream(true).redirectOutput(new File(System.getProperty("java.io.tmpdir"), "stub.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> process.destroy()));
		long end = System.currentTimeMillis() + 10000;
		while (!(listening(PORT) && listening(HTTP))) {
			if (System.currentTimeMillis() > end || !process.isAlive()) {
				throw new IllegalStateException("stub server did not start, see stub.log in the temp folder");
			}
			Thread.sleep(100);
		}
	}

	/** Data back to stubs/school.json; sessions, sends and uploads forgotten. */
	public static void reset() throws Exception {
		start();
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/reset").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.getOutputStream().close();
		c.getResponseCode();
		c.disconnect();
	}

	private static boolean listening(int port) {
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
