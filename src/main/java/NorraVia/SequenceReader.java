package NorraVia;

import java.util.Vector;

/** The distribution points of a CRLDistributionPoints SEQUENCE. */
class SequenceReader {
	private final Vector points = new Vector();

	/** Collects the points of the SEQUENCE at offset that name a fullName URI. */
	void parse(byte[] data,int offset) {
		DerReader sequence = new DerReader(data);
		sequence.read(offset);
		DerReader item = new DerReader(sequence.content);
		for (int pos=0;pos < sequence.content.length;pos=item.end) {
			item.read(pos);
			DistributionPoint point = new DistributionPoint(item.content);
			if (point.uri != null) {
				points.add(point);
			}
		}
	}

	int size() {
		return points.size();
	}

	Object get(int idx) {
		return points.get(idx);
	}
}
