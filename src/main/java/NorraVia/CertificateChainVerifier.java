/*
 * Checks an X509Cert against a list of trusted certificates and signals every rejection as a
 * CertificateException with code 690. A null certificate or an empty list returns without any
 * check, and an expired certificate fails at once. A self-signed certificate must exactly match
 * one list entry. Any other certificate goes through PKIX path building and then a CRL lookup. For
 * the path build, the list is split into self-signed trust anchors and other certificates, which
 * serve as candidate intermediates. The CRL lookup reads the certificate's distribution-point
 * URLs, downloads each HTTP(S) CRL and rejects the certificate if it is listed there.
 */
package NorraVia;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Set;
import java.util.Vector;

class CertificateChainVerifier {
	
	/**
	 * Each rootCerts element is cast to X509Cert, and a null rootCerts fails at size(). An empty
	 * list skips verification entirely, including the expiry check.
	 */
	public static void verify(X509Cert cert, Vector rootCerts) throws CertificateException {
		if (cert == null) { return; }
		if (rootCerts.size()==0) {
			return;
		}
		// Any nonzero value from getExpirationStatus is rejected, not just one particular code.
		if (cert.getExpirationStatus()!=0) {
			throw new CertificateException(690,"The certificate is expired.");
		}
		// A self-signed certificate passes only if a root matches its issuer, subject, serial and key.
		// It gets no chain build or CRL check.
		if (isSelfSigned(cert)) {
			for (int idx=0;idx < rootCerts.size();idx++) {
				X509Cert rootCert = (X509Cert)rootCerts.get(idx);
				if (X500Comparer.areEqual(cert.getIssuerName(),rootCert.getIssuerName()) && X500Comparer.areEqual(cert.getSubjectName(),rootCert.getSubjectName()) &&
					cert.getSerialNumber().equals(rootCert.getSerialNumber()) && cert.getPublicKey().equals(rootCert.getPublicKey())) {
					return;
				}
			}
			throw new CertificateException(690,"Certificate chain verification failed. The root certificate is not trusted: \"" + cert.getSubjectName() + "\"");
		}
		// Self-signed entries become trust anchors. The rest are offered only as intermediates the
		// builder may use to reach an anchor.
		Vector trustedCertificates = new Vector();
		Vector certificates = new Vector();
		for (int idx=0;idx < rootCerts.size();idx++) {
			X509Cert c = (X509Cert)rootCerts.get(idx);
			if (isSelfSigned(c)) {
				trustedCertificates.add(rootCerts.get(idx));
			}
			else {
				certificates.add(rootCerts.get(idx));
			}
		}
		
		// The chain is built before revocation is checked, so CRLs are downloaded only for a
		// certificate whose path already builds.
		buildChain(cert,trustedCertificates,certificates);
		checkRevocation(cert);
	}

	/**
	 * Returns the bytes AsnWriter fetches from url, decoded with charsetName. timeout is passed
	 * to setTimeout.
	 */
	private static String download(String url,String charsetName,int timeout) throws IOException {
		AsnWriter w = new AsnWriter(null,new Object());
		w.setTimeout(timeout);
		w.get(url);
		byte[] ba = w.getResponseBytes();
		return new String(ba,charsetName);
	}
	
	/**
	 * A certificate counts as self-signed when its signature verifies under its own public key.
	 * Any exception from verify, including a plain signature mismatch, yields false.
	 */
	private static boolean isSelfSigned(X509Cert cert) {
		try {
			cert.getCertificate().verify(cert.getPublicKey());
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}

	private static void buildChain(X509Cert cert,Vector rootCerts,Vector certificates) throws CertificateException {
		X509CertSelector targetSelector = new X509CertSelector();
		// The selector pins the path's target to exactly this certificate.
		targetSelector.setCertificate(cert.getCertificate());
		Set trustAnchors = new java.util.HashSet();
		for (int idx=0;idx < rootCerts.size();idx++) {
			// Each anchor is created with null name constraints.
			trustAnchors.add(new TrustAnchor(((X509Cert)rootCerts.get(idx)).getCertificate(),null));
		}
		Set intermediate = new java.util.HashSet();
		for (int idx=0;idx < certificates.size();idx++) {
			intermediate.add(((X509Cert)certificates.get(idx)).getCertificate());
		}
		try {
			PKIXBuilderParameters params = new PKIXBuilderParameters(trustAnchors,targetSelector);
			// Revocation is off here because checkRevocation does its own CRL check afterwards.
			params.setRevocationEnabled(false);
			params.addCertStore(CertStore.getInstance("Collection",new CollectionCertStoreParameters(intermediate)));
			PKIXCertPathBuilderResult result = (PKIXCertPathBuilderResult)CertPathBuilder.getInstance("PKIX").build(params);
			// The exception thrown below is caught by the catch that follows and rethrown with the
			// message from messageOf, just as a builder failure is.
			if (result == null) {
				throw new CertificateException(690,"Failed to build certificate chain.");
			}
		}
		catch (Exception ex) {
			throw new CertificateException(690,CertificateException.messageOf(ex));
		}
	}


	private static void checkRevocation(X509Cert cert) throws CertificateException {
		try {
			X509Certificate x509Cert = cert.getCertificate();
			Vector crlUrls = getCrlUrls(cert);
			for (int idx=0;idx < crlUrls.size();idx++) {
				// Only http and https URLs are fetched; any other scheme is skipped without error.
				String url = ((String)crlUrls.get(idx)).trim();
				if (url.startsWith("http://") || url.startsWith("https://")) {
					// read CRL from URL
					String encoding = "ISO-8859-1";
					// ISO-8859-1 maps each byte to one char and back, so turning the String into
					// bytes again restores the exact CRL bytes. The timeout passed is 0.
					String content = download(url,encoding,0);
					ByteArrayInputStream stream = new ByteArrayInputStream(content.getBytes(encoding));
					X509CRL crl = (X509CRL)CertificateFactory.getInstance("X.509").generateCRL(stream);
					if (crl.isRevoked(x509Cert)) {
						throw new CertificateException(690,"The certificate is revoked by CRL:" + url);
					}
				}
			}
		}
		catch (Exception ex) {
			// Every failure lands here with this one message, whether it is a download error, a
			// CRL parse error or the revocation exception thrown above.
			throw new CertificateException(690,"Failed to verify CRL.");
		}
	}

	private static Vector getCrlUrls(X509Cert cert) {
		Vector result = new Vector();
		byte[] extension = cert.getExtensionValue("2.5.29.31");
		if (extension != null && extension.length != 0) {
			DerReader r = new DerReader(extension);
			r.read(extension);
			SequenceReader sequence = new SequenceReader();
			// The DER content is parsed as a sequence whose entries are cast to DistributionPoint.
			// Each entry contributes its uri.
			sequence.parse(r.content,0);
			for (int idx=0;idx < sequence.size();idx++) {
				result.add(((DistributionPoint)sequence.get(idx)).uri);
			}
			return result;
		}
		return result;
	}
}
