// Part of the stand-in for the app's backend side: the appliance whose MAC the install form reads.
// InstallFinishFragment.getSocketMac connects to it (port 80 at Config's appliance host), sends
// nothing and reads what arrives; the appliance writes its answer text as soon as it is connected.
package server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class MacDevice {
	public static final String DEFAULT_ANSWER = "MAC:AA:BB:CC:DD:EE:FF";
	private static final Map<Integer, MacDevice> running = new HashMap<>();

	private final ServerSocket socket;
	private final Thread acceptor;
	private volatile String answer = DEFAULT_ANSWER;
	private volatile boolean stopped;

	private MacDevice(int port) throws IOException {
		socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(port));
		acceptor = new Thread(new Runnable() {
			public void run() {
				accept();
			}
		}, "mac-device-" + port);
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Starts the appliance on a port (once; a second call returns the running one). */
	public static synchronized MacDevice start(int port) throws IOException {
		MacDevice d = running.get(port);
		if (d == null) {
			d = new MacDevice(port);
			running.put(port, d);
		}
		return d;
	}

	/** Stops listening: connections are refused from now on. */
	public synchronized void stop() {
		synchronized (MacDevice.class) {
			running.values().remove(this);
		}
		stopped = true;
		int port = socket.getLocalPort();
		try {
			socket.close();
			// Some kernels keep a listener whose accept() is blocked open until it returns: wake it.
			new Socket("127.0.0.1", port).close();
		} catch (IOException ignored) {
		}
		try {
			acceptor.join(2000);
		} catch (InterruptedException ignored) {
		}
	}

	/** The text sent to each connection, e.g. "ERR" for an appliance that answers no MAC. */
	public void setAnswer(String text) {
		answer = text;
	}

	private void accept() {
		while (!socket.isClosed()) {
			try {
				final Socket s = socket.accept();
				if (stopped) {
					s.close();
					return;
				}
				Thread t = new Thread(new Runnable() {
					public void run() {
						talk(s);
					}
				});
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void talk(Socket s) {
		try {
			OutputStream out = s.getOutputStream();
			out.write(answer.getBytes(StandardCharsets.UTF_8));
			out.flush();
			// Stay connected until the reader closes (at most 30 s), so the text is read whole.
			s.setSoTimeout(30000);
			InputStream in = s.getInputStream();
			while (in.read() >= 0) {
				// the app sends nothing; drain until it hangs up
			}
		} catch (IOException ignored) {
		} finally {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}
}
