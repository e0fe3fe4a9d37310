package NorraVia;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Computes an HMAC: the key is data, the message is the lines joined with "\n" (both UTF-8), the
 * result is Base64.
 */
public class HmacBase {

	public enum Algorithm {
		HmacMD5
	}

	protected String computeHmac(String data, String[] lines, Algorithm algorithm) throws ServiceException {
		try {
			Mac mac = Mac.getInstance(algorithm.name());
			mac.init(new SecretKeySpec(data.getBytes(StandardCharsets.UTF_8), algorithm.name()));
			byte[] digest = mac.doFinal(String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(digest);
		} catch (java.security.GeneralSecurityException e) {
			throw new ServiceException("hmac", "Cannot compute " + algorithm + ": " + e.getMessage(), e);
		}
	}
}
