/*
 * Tests CertificateChainVerifier.verify with a certificate hierarchy built in memory with Bouncy
 * Castle: a self-signed root, an intermediate it signs, a leaf the intermediate signs, and a fake
 * root that copies the root's names but has its own key. A local HTTP server hands out a CRL that
 * tests regenerate, so the leaf's revocation check can be switched between passing and failing.
 * Expected failures are CertificateException with code 690 and a message checked per case; a null
 * certificate or empty roots list returns without error.
 */
package NorraVia;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CertificateChainVerifierTest {
	/**
	 * Milliseconds in one day, used to place validity windows.
	 */
	static final long DAY = 86400000L;
	/**
	 * Last serial used; make pre-increments it, so each certificate gets a distinct serial unless
	 * a test rewinds it.
	 */
	static long serial;
	static HttpServer server;
	/**
	 * Encoded CRL the /crl handler sends; volatile because serveCrl writes it on the test thread
	 * while the server's threads read it.
	 */
	static volatile byte[] crl;
	static KeyPair rootKey, interKey, otherKey;
	static X509Cert root, inter, leaf, fakeRoot;

	@BeforeAll
	static void setUp() throws Exception {
		// Port 0 lets the system pick a free port; the leaf's CRL URL is built from the real port,
		// so the server must start before the leaf is made.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1",0),0);
		// Sends whatever crl holds at request time, so each test calls serveCrl before verify.
		server.createContext("/crl",ex -> { ex.sendResponseHeaders(200,crl.length); ex.getResponseBody().write(crl); ex.close(); });
		server.start();
		rootKey = keys(); interKey = keys(); otherKey = keys();
		root = make("CN=Root","CN=Root",rootKey,rootKey.getPrivate(),null,30);
		inter = make("CN=Inter","CN=Root",interKey,rootKey.getPrivate(),null,30);
		leaf = make("CN=Leaf","CN=Inter",keys(),interKey.getPrivate(),"http://127.0.0.1:" + server.getAddress().getPort() + "/crl",30);
		// Same subject and issuer names as root but another key and serial, to show trust is not
		// decided by names alone.
		fakeRoot = make("CN=Root","CN=Root",otherKey,otherKey.getPrivate(),null,30);
	}

	@AfterAll
	static void tearDown() {
		server.stop(0);
	}

	static KeyPair keys() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
		g.initialize(256);
		return g.generateKeyPair();
	}

	/** A certificate; CA when crlUrl is null, else a leaf with an ldap and an http CRL URI. */
	static X509Cert make(String dn,String issuer,KeyPair key,PrivateKey signer,String crlUrl,int days) throws Exception {
		long now = System.currentTimeMillis();
		// Validity starts two days back so a certificate is already valid; with days = -1 it ended
		// a day ago, which yields an expired one.
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(issuer),BigInteger.valueOf(++serial),
			new Date(now - 2 * DAY),new Date(now + days * DAY),new X500Name(dn),key.getPublic());
		if (crlUrl == null) {
			b.addExtension(Extension.basicConstraints,true,new BasicConstraints(true));
		}
		else {
			// The leaf lists an ldap URI ahead of the local http URI that actually serves the CRL.
			GeneralNames names = new GeneralNames(new GeneralName[] {new GeneralName(GeneralName.uniformResourceIdentifier,"ldap://127.0.0.1/cn=crl"),
				new GeneralName(GeneralName.uniformResourceIdentifier,crlUrl)});
			b.addExtension(Extension.cRLDistributionPoints,false,new CRLDistPoint(new org.bouncycastle.asn1.x509.DistributionPoint[] {
				new org.bouncycastle.asn1.x509.DistributionPoint(new DistributionPointName(names),null,null)}));
		}
		return new X509Cert(b.build(new JcaContentSignerBuilder("SHA256withECDSA").build(signer)).getEncoded());
	}

	static void serveCrl(BigInteger... revoked) throws Exception {
		// Issuer CN=Inter and the intermediate's key match the leaf's issuer, so the CRL applies
		// to the leaf.
		X509v2CRLBuilder b = new X509v2CRLBuilder(new X500Name("CN=Inter"),new Date());
		for (BigInteger s : revoked) {
			b.addCRLEntry(s,new Date(),CRLReason.keyCompromise);
		}
		crl = b.build(new JcaContentSignerBuilder("SHA256withECDSA").build(interKey.getPrivate())).getEncoded();
	}

	static Vector roots(X509Cert... certs) {
		return new Vector(Arrays.asList(certs));
	}

	static String failure(X509Cert cert,Vector roots) {
		// Every expected failure must carry code 690; the message is returned for the per-case
		// check.
		CertificateException ex = assertThrows(CertificateException.class,() -> CertificateChainVerifier.verify(cert,roots));
		assertEquals("690",ex.getCode());
		return ex.getMessage();
	}

	@Test
	void chainPassesUnlessItsCrlRevokesIt() throws Exception {
		// A CRL revoking only an unrelated serial lets the chain pass; adding the leaf's serial
		// makes the same call fail.
		serveCrl(BigInteger.valueOf(999));
		CertificateChainVerifier.verify(leaf,roots(root,inter));
		serveCrl(BigInteger.valueOf(999),leaf.getSerialNumber());
		assertEquals("Failed to verify CRL.",failure(leaf,roots(root,inter)));
	}

	@Test
	void untrustedExpiredAndSelfSigned() throws Exception {
		// A root whose key never signed the intermediate breaks path building.
		assertTrue(failure(leaf,roots(fakeRoot,inter)).contains("certification path"));
		X509Cert expired = make("CN=Old","CN=Inter",keys(),interKey.getPrivate(),null,-1);
		assertEquals("The certificate is expired.",failure(expired,roots(root,inter)));
		// Same names as the root but another serial number: not trusted.
		CertificateChainVerifier.verify(root,roots(inter,root));
		assertTrue(failure(fakeRoot,roots(inter,root)).startsWith("Certificate chain verification failed. The root certificate is not trusted"));
		// Same names and serial as the root but another key: not trusted either.
		long next = serial;
		// Rewinds the counter so make's pre-increment gives the twin exactly the root's serial;
		// the saved value is restored right after so later certificates stay distinct.
		serial = root.getSerialNumber().longValue() - 1;
		X509Cert twin = make("CN=Root","CN=Root",otherKey,otherKey.getPrivate(),null,30);
		serial = next;
		assertTrue(failure(twin,roots(inter,root)).startsWith("Certificate chain verification failed. The root certificate is not trusted"));
	}

	@Test
	void nullCertificateOrNoRootsReturnsAtOnce() throws Exception {
		// Neither call throws: a null certificate and an empty roots list both return at once,
		// even though the second certificate is expired.
		CertificateChainVerifier.verify(null,roots(root));
		CertificateChainVerifier.verify(make("CN=Old","CN=Inter",keys(),interKey.getPrivate(),null,-1),roots());
	}
}
