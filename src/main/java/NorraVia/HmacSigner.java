/*
 * Signs data and lines through HmacBase.computeHmac using the HmacMD5 algorithm.
 */
package NorraVia;

public class HmacSigner extends HmacBase implements Signer {
	public HmacSigner() {
	}

	@Override
	public String sign(String data, String[] lines)
			throws ServiceException {
		return computeHmac(data, lines, HmacBase.Algorithm.HmacMD5);
	}
}
