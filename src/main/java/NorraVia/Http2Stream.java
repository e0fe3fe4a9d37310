package NorraVia;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Vector;

/**
 * One HTTP/2 stream of a session: sends a request's frames and collects the response data.
 */

class Http2Stream {

	private final Http2Session session;

	private int streamId = 0;

	/** Where received data goes; null once the stream is cancelled. */
	private volatile ByteArrayOutputStream output = new ByteArrayOutputStream();

	/** Set when the peer ended the stream. */
	private volatile boolean ended = false;

	Http2Stream(Http2Session s) {
		session = s;
	}

	public void setStreamId(int id) { streamId = id;
	}

	public ByteArrayOutputStream getOutput() { return output;
	}

	public boolean isEnded() { return ended;
	}

	/**
	 * Sends a HEADERS frame with END_HEADERS, and END_STREAM when eos.
	 * Each header in the Vector is a String[] {name, value}; the request's pseudo-headers
	 * (":method", ":scheme", ":path", ":authority") come first.
	 */
	public void sendHeaders(Vector headers, boolean eos) {
		ByteArrayOutputStream block = new ByteArrayOutputStream();
		for (Object h : headers)
			literal(block, ((String[]) h)[0], ((String[]) h)[1]);
		session.sendBytes(frame(1, eos ? 0x5 : 0x4, streamId, block.toByteArray(), 0, block.size()));
	}

	/**
	 * Sends the data in DATA frames no larger than the session's frame size; the last one
	 * carries END_STREAM when eos.
	 */
	public void sendData(byte[] buffer, int offset, int length, boolean eos) {
		int end = offset + length;
		do {
			int n = Math.min(session.getFrameSize(), end - offset);
			session.sendBytes(frame(0, eos && offset + n == end ? 0x1 : 0, streamId, buffer, offset, n));
			offset += n;
		} while (offset < end);
	}

	/** Adds data from offset to the end of the array to the output. */
	public void receiveData(byte[] data, int offset, boolean eos) {
		ByteArrayOutputStream out = output;
		if (out != null)
			out.write(data, offset, data.length - offset);
		if (eos)
			ended = true;
	}

	public void flush() {
		session.flushWrites();
	}

	/** Sends RST_STREAM with CANCEL (0x8) and drops the output. */
	public void cancel() {
		output = null;
		session.sendBytes(frame(3, 0, streamId, new byte[] { 0, 0, 0, 8 }, 0, 4));
		session.logEvent("Send HTTP/2 Frame type is RstStreamFrame(stream=" + streamId + ", error=CANCEL).", "HTTP2");
		session.flushWrites();
	}

	/** Builds a frame: 9-byte header (length, type, flags, stream id) and the payload. */
	static byte[] frame(int type, int flags, int streamId, byte[] payload, int offset, int length) {
		byte[] f = new byte[9 + length];
		f[0] = (byte) (length >> 16);
		f[1] = (byte) (length >> 8);
		f[2] = (byte) length;
		f[3] = (byte) type;
		f[4] = (byte) flags;
		f[5] = (byte) (streamId >> 24);
		f[6] = (byte) (streamId >> 16);
		f[7] = (byte) (streamId >> 8);
		f[8] = (byte) streamId;
		System.arraycopy(payload, offset, f, 9, length);
		return f;
	}

	/** Writes an HPACK literal header field without indexing, new name, no Huffman (RFC 7541, 6.2.2). */
	static void literal(ByteArrayOutputStream out, String name, String value) {
		out.write(0);
		string(out, name.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
		string(out, value.getBytes(StandardCharsets.UTF_8));
	}

	/** A string literal: its length as a 7-bit prefix integer (RFC 7541, 5.1), then the octets. */
	private static void string(ByteArrayOutputStream out, byte[] s) {
		int n = s.length;
		if (n < 127) {
			out.write(n);
		} else {
			out.write(127);
			for (n -= 127; n >= 128; n >>= 7)
				out.write((n & 0x7f) | 0x80);
			out.write(n);
		}
		out.write(s, 0, s.length);
	}

}
