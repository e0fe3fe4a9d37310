package NorraVia;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

/** An X.509 certificate, made from its DER or PEM bytes. */
class X509Cert {
	private final X509Certificate certificate;

	X509Cert(byte[] data) throws CertificateException {
		try {
			certificate = (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(data));
		}
		catch (java.security.cert.CertificateException ex) {
			throw new CertificateException(690,CertificateException.messageOf(ex));
		}
	}

	X509Certificate getCertificate() {
		return certificate;
	}

	PublicKey getPublicKey() {
		return certificate.getPublicKey();
	}

	String getIssuerName() {
		return certificate.getIssuerX500Principal().getName();
	}

	String getSubjectName() {
		return certificate.getSubjectX500Principal().getName();
	}

	BigInteger getSerialNumber() {
		return certificate.getSerialNumber();
	}

	/** 0 inside the validity period, 1 once expired, -1 before it starts. */
	int getExpirationStatus() {
		try {
			certificate.checkValidity();
			return 0;
		}
		catch (CertificateExpiredException ex) {
			return 1;
		}
		catch (CertificateNotYetValidException ex) {
			return -1;
		}
	}

	/** The DER OCTET STRING that holds the extension with this OID, or null. */
	byte[] getExtensionValue(String oid) {
		return certificate.getExtensionValue(oid);
	}
}
