/*
 * Tests X509Verifier's path building, its refusal of self-signed certificates and its CRL checking
 * against a loopback HttpServer. startCrlServer makes the shared root and intermediate and starts
 * the server once for all tests. leaf issues certificates from the intermediate with an optional
 * CRL URL, and text rebuilds each expected exception message from the string tables.
 */
package eu.gardano.cipher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import eu.gardano.jmp.crypt.Pki;
import eu.gardano.jmp.text.AbstractStrings;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.X509Certificate;
import java.util.Locale;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A root signs an intermediate that signs the leaves; the intermediate's CRL is served on
 * 127.0.0.1 by the test.
 */
class X509VerifierTest
{
	private static HttpServer _hsv;
	private static String _sBaseUrl;
	private static KeyPair _kprInter;
	private static X509Certificate _crtRoot;
	private static X509Certificate _crtInter;

	@BeforeAll
	static void startCrlServer() throws Exception
	{
		KeyPair kprRoot = Pki.newKeyPair();
		_kprInter = Pki.newKeyPair();
		_crtRoot = Pki.selfSigned("CN=Root", kprRoot);
		_crtInter = Pki.issue("CN=Intermediate", _kprInter.getPublic(), "CN=Root", kprRoot.getPrivate(), true, null);

		// Port 0 lets the system pick a free port and backlog 0 takes the default; the real port
		// is read back after start to build _sBaseUrl.
		_hsv = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		_hsv.start();
		_sBaseUrl = "http://127.0.0.1:" + _hsv.getAddress().getPort();
	}

	@AfterAll
	static void stopCrlServer()
	{
		_hsv.stop(0);
	}

	private static X509Certificate leaf(String sCN, String sCrlUrl) throws Exception
	{
		return Pki.issue("CN=" + sCN, Pki.newKeyPair().getPublic(), "CN=Intermediate", _kprInter.getPrivate(), false, sCrlUrl);
	}

	/**
	 * Chooses the French strings when the default locale's language is fr and the English ones
	 * otherwise, then formats the key's pattern with obj, so the assertions compare whole
	 * messages.
	 */
	private static String text(String sKey, Object obj)
	{
		AbstractStrings str = Locale.getDefault().getLanguage().equals("fr") ? new Strings_fr() : new Strings_en();
		return String.format(str.getDictionary().get(sKey), obj);
	}

	@Test
	void chainToAGivenRootVerifies() throws Exception
	{
		X509Certificate crtLeaf = leaf("Leaf", null);
		// The third argument false leaves CRL checking off; crlIsFetchedAndChecked passes true.
		PKIXCertPathBuilderResult pcp = X509Verifier.verifyCertificate(crtLeaf, Set.of(_crtRoot, _crtInter), false, null);
		assertEquals(_crtRoot, pcp.getTrustAnchor().getTrustedCert());
		// The path holds the leaf and the intermediate; the root is the trust anchor, not part of
		// the path.
		assertEquals(2, pcp.getCertPath().getCertificates().size());
		assertTrue(X509Verifier.isValid(crtLeaf, Set.of(_crtRoot, _crtInter), false, null));

		// An unrelated root cannot anchor the chain, so path building fails, and isValid reports
		// false instead of throwing.
		X509Certificate crtOtherRoot = Pki.selfSigned("CN=Other", Pki.newKeyPair());
		CertificateVerificationException cve = assertThrows(CertificateVerificationException.class,
				() -> X509Verifier.verifyCertificate(crtLeaf, Set.of(crtOtherRoot, _crtInter), false, null));
		assertEquals(text("CertPathBuildingError", crtLeaf.getSubjectX500Principal()), cve.getMessage());
		assertFalse(X509Verifier.isValid(crtLeaf, Set.of(crtOtherRoot, _crtInter), false, null));
	}

	@Test
	void selfSignedCertificateIsRefused() throws Exception
	{
		// The root is refused as self-signed even though it is in the given set.
		CertificateVerificationException cve = assertThrows(CertificateVerificationException.class,
				() -> X509Verifier.verifyCertificate(_crtRoot, Set.of(_crtRoot), false, null));
		assertEquals(text("SelfSigned", null), cve.getMessage());
		assertTrue(X509Verifier.isSelfSigned(_crtRoot));
		assertFalse(X509Verifier.isSelfSigned(_crtInter));
	}

	@Test
	void crlIsFetchedAndChecked() throws Exception
	{
		X509Certificate crtGood = leaf("Good", _sBaseUrl + "/inter.crl");
		X509Certificate crtRevoked = leaf("Revoked", _sBaseUrl + "/inter.crl");
		byte[] abCrl = Pki.crl(_crtInter, _kprInter.getPrivate(), crtRevoked).getEncoded();
		// Registered after start, the handler answers every request on this path with one CRL
		// signed by the intermediate that revokes crtRevoked.
		_hsv.createContext("/inter.crl", hex -> {
			hex.sendResponseHeaders(200, abCrl.length);
			hex.getResponseBody().write(abCrl);
			hex.close();
		});
		Set<X509Certificate> setCerts = Set.of(_crtRoot, _crtInter);

		X509Verifier.verifyCertificate(crtGood, setCerts, true, null);

		CertificateVerificationException cve = assertThrows(CertificateVerificationException.class,
				() -> X509Verifier.verifyCertificate(crtRevoked, setCerts, true, null));
		assertEquals(text("CertificateRevoked", crtRevoked.getSubjectX500Principal()), cve.getMessage());

		// No context is registered for /missing.crl, so the fetch fails and the message names that
		// URL.
		String sMissing = _sBaseUrl + "/missing.crl";
		cve = assertThrows(CertificateVerificationException.class,
				() -> X509Verifier.verifyCertificate(leaf("Lost", sMissing), setCerts, true, null));
		assertEquals(text("CrlLoadingFailure", sMissing), cve.getMessage());

		// With CRL checking on, a leaf with no distribution point is refused with
		// CertVerifFailure, as CRLVerifier does for an empty URL list.
		X509Certificate crtNoPoint = leaf("NoPoint", null);
		cve = assertThrows(CertificateVerificationException.class,
				() -> X509Verifier.verifyCertificate(crtNoPoint, setCerts, true, null));
		assertEquals(text("CertVerifFailure", crtNoPoint.getSubjectX500Principal()), cve.getMessage());
	}
}
