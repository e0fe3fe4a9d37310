package NorraVia;

import java.util.Arrays;

/** Reads one DER element (tag, length, content) of a byte array. */
class DerReader {
	private byte[] data;
	int tag;
	byte[] content;
	/** Offset just past the element last read. */
	int end;

	DerReader(byte[] data) {
		this.data = data;
	}

	/** Reads the element that starts data, e.g. the OCTET STRING around an extension value. */
	void read(byte[] data) {
		this.data = data;
		read(0);
	}

	void read(int offset) {
		tag = data[offset] & 0xff;
		int length = data[offset + 1] & 0xff;
		int pos = offset + 2;
		// Long form: the low bits count the length bytes that follow.
		if (length > 0x7f) {
			int count = length & 0x7f;
			length = 0;
			for (int idx=0;idx < count;idx++) {
				length = (length << 8) | (data[pos++] & 0xff);
			}
		}
		content = Arrays.copyOfRange(data,pos,pos + length);
		end = pos + length;
	}
}
