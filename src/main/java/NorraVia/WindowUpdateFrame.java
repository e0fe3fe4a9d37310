package NorraVia;

/**
 * A WINDOW_UPDATE frame (type 0x8) for the whole connection (stream 0).
 */

class WindowUpdateFrame {

	private int increment = 0;

	public void setIncrement(int value) { increment = value;
	}

	public byte[] toBytes() {
		byte[] payload = { (byte) (increment >> 24), (byte) (increment >> 16), (byte) (increment >> 8), (byte) increment };
		return Http2Stream.frame(8, 0, 0, payload, 0, 4);
	}

	public String describe() {
		return "stream=0, increment=" + increment;
	}

}
