package NorraVia;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/**
 * A SETTINGS frame (type 0x4) on stream 0, with the settings that were set.
 */

class SettingsFrame {

	private Http2Settings settings = new Http2Settings();

	public void setMaxConcurrentStreams(int value) { settings.set(3, value);
	}

	public void setInitialWindowSize(int value) { settings.set(4, value);
	}

	public byte[] toBytes() {
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		// Each setting is a 16-bit identifier and a 32-bit value.
		for (Map.Entry<Integer, Integer> e : settings.values.entrySet()) {
			int id = e.getKey(), v = e.getValue();
			payload.write(id >> 8);
			payload.write(id);
			payload.write(v >> 24);
			payload.write(v >> 16);
			payload.write(v >> 8);
			payload.write(v);
		}
		return Http2Stream.frame(4, 0, 0, payload.toByteArray(), 0, payload.size());
	}

	public String describe() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Integer, Integer> e : settings.values.entrySet())
			sb.append(sb.length() > 0 ? ", " : "").append(Http2Settings.NAMES[e.getKey()]).append('=').append(e.getValue());
		return sb.toString();
	}

}
