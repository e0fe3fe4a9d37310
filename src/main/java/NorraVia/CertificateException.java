package NorraVia;

/** A certificate check failure; the code is kept as text in DriverException. */
class CertificateException extends DriverException {

	CertificateException(int code,String message) {
		super(String.valueOf(code),message);
	}

	/** The message of ex, or its class name when it has none. */
	static String messageOf(Exception ex) {
		return TextUtil.getMessage(ex);
	}
}
