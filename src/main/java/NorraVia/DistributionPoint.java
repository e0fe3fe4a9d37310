package NorraVia;

import java.nio.charset.StandardCharsets;

/** One DistributionPoint of a CRLDistributionPoints extension. */
class DistributionPoint {
	/** The fullName URI; the first http(s) one when there are several, null when none. */
	String uri;

	/** Parses the content of a DistributionPoint SEQUENCE. */
	DistributionPoint(byte[] content) {
		byte[] fullName = find(content,0xA0); // distributionPoint [0]
		if (fullName != null) {
			fullName = find(fullName,0xA0); // fullName [0] GeneralNames
		}
		if (fullName == null) {
			return;
		}
		DerReader name = new DerReader(fullName);
		for (int pos=0;pos < fullName.length;pos=name.end) {
			name.read(pos);
			// uniformResourceIdentifier [6] IA5String
			if (name.tag == 0x86 && (uri == null || !uri.startsWith("http"))) {
				uri = new String(name.content,StandardCharsets.US_ASCII);
			}
		}
	}

	/** The content of the first element of data with this tag, or null. */
	private static byte[] find(byte[] data,int tag) {
		DerReader r = new DerReader(data);
		for (int pos=0;pos < data.length;pos=r.end) {
			r.read(pos);
			if (r.tag == tag) {
				return r.content;
			}
		}
		return null;
	}
}
