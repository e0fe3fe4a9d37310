package NorraVia;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.net.SocketOptions;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.logging.Logger;

/**
 * The client's socket connection under an Http2Session. Writes go out on flush; a reader
 * thread answers the peer's SETTINGS and hands the DATA of the current stream to the session.
 */

class Asn1Writer {

	private final Socket socket;

	private final OutputStream out;

	private volatile Http2Session session = null;

	/** Highest stream id that a HEADERS frame opened; its DATA goes to the session. */
	private volatile int maxStreamId = 0;

	/** Headers added on the connection, as an HPACK block sent with every request. */
	private final ByteArrayOutputStream extraHeaders = new ByteArrayOutputStream();

	Asn1Writer(String host, int port) throws IOException {
		socket = new Socket(host, port);
		out = new BufferedOutputStream(socket.getOutputStream());
	}

	/** Sets the session the peer's frames go to, and starts reading them. */
	public void setSession(Http2Session s) {
		session = s;
		Thread reader = new Thread(this::readFrames, "http2-reader");
		reader.setDaemon(true);
		reader.start();
	}

	public int getMaxStreamId() { return maxStreamId;
	}

	public void writeString(String s) {
		byte[] b = s.getBytes(StandardCharsets.US_ASCII);
		write(b, 0, b.length, 0);
	}

	/**
	 * Writes bytes. Frametype 1 means whole frames: a HEADERS frame among them gets the
	 * connection's headers appended to its block and raises the max stream id.
	 */
	public synchronized void write(byte[] bytes, int offset, int length, int frametype) {
		if (frametype == 1 && bytes[offset + 3] == 1) {
			int id = ((bytes[offset + 5] & 0x7f) << 24) | ((bytes[offset + 6] & 0xff) << 16) | ((bytes[offset + 7] & 0xff) << 8) | (bytes[offset + 8] & 0xff);
			maxStreamId = Math.max(maxStreamId, id);
			byte[] f = Arrays.copyOfRange(bytes, offset, offset + length + extraHeaders.size());
			System.arraycopy(extraHeaders.toByteArray(), 0, f, length, extraHeaders.size());
			int n = f.length - 9;
			f[0] = (byte) (n >> 16);
			f[1] = (byte) (n >> 8);
			f[2] = (byte) n;
			bytes = f;
			offset = 0;
			length = f.length;
		}
		try {
			out.write(bytes, offset, length);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public synchronized void flush() {
		try {
			out.flush();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Sets a socket option; option is a java.net.SocketOptions id (TCP_NODELAY, SO_KEEPALIVE, SO_SNDBUF, SO_RCVBUF). */
	public void setOption(int option, Object value) {
		try {
			switch (option) {
			case SocketOptions.TCP_NODELAY: socket.setTcpNoDelay((Boolean) value); break;
			case SocketOptions.SO_KEEPALIVE: socket.setKeepAlive((Boolean) value); break;
			case SocketOptions.SO_SNDBUF: socket.setSendBufferSize((Integer) value); break;
			case SocketOptions.SO_RCVBUF: socket.setReceiveBufferSize((Integer) value); break;
			default: throw new IllegalArgumentException("Unknown socket option " + option);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Adds a header that every request on this connection carries. */
	public synchronized void addHeader(String title, String text) {
		Http2Stream.literal(extraHeaders, title, text);
	}

	public void log(String s, String sourceId) {
		Logger.getLogger("NorraVia." + sourceId).fine(s);
	}

	/**
	 * Reads the peer's frames until the connection closes.
	 */
	private void readFrames() {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] head = new byte[9];
			while (true) {
				in.readFully(head);
				int length = ((head[0] & 0xff) << 16) | ((head[1] & 0xff) << 8) | (head[2] & 0xff);
				int type = head[3], flags = head[4];
				int id = ((head[5] & 0x7f) << 24) | ((head[6] & 0xff) << 16) | ((head[7] & 0xff) << 8) | (head[8] & 0xff);
				byte[] payload = new byte[length];
				in.readFully(payload);
				if (type == 4 && (flags & 0x1) == 0) {
					// The peer's settings are kept and acknowledged with an empty SETTINGS frame.
					for (int i = 0; i + 6 <= length; i += 6)
						session.getRemoteSettings().set(((payload[i] & 0xff) << 8) | (payload[i + 1] & 0xff),
							((payload[i + 2] & 0xff) << 24) | ((payload[i + 3] & 0xff) << 16) | ((payload[i + 4] & 0xff) << 8) | (payload[i + 5] & 0xff));
					write(Http2Stream.frame(4, 0x1, 0, payload, 0, 0), 0, 9, 1);
					flush();
				} else if (type == 0 && id == maxStreamId) {
					// A PADDED frame starts with the pad length, and the padding ends it.
					int from = (flags & 0x8) != 0 ? 1 : 0;
					session.receiveData(Arrays.copyOfRange(payload, from, length - (from == 1 ? payload[0] & 0xff : 0)), 0, (flags & 0x1) != 0);
				}
			}
		} catch (IOException e) {
			log("Connection closed: " + e, "HTTP2");
		}
	}

}
