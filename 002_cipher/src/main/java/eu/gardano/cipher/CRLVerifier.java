/*
 * Checks an X.509 certificate against the CRLs it names. getCrlDistributionPoints pulls the http
 * and https URIs out of the CRL distribution points extension, then verifyCertificateCRLs
 * downloads each CRL in turn and fails on the first one that lists the certificate. No usable
 * point, a failed download and a revocation are each raised as CertificateVerificationException,
 * with a message taken from the shared Translater.
 */
package eu.gardano.cipher;

import eu.gardano.jmp.text.Translater;
import eu.gardano.jmp.text.TranslaterBundle;

import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1IA5String;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

/**
 * Verification d'un certificat par les CRL de ses points de distribution
 * 
 */
public class CRLVerifier {

	/**
	 * OID de l'extension des points de distribution des CRL
	 */
	private static final String CRL_DISTRIBUTION_POINTS = "2.5.29.31";

	/**
	 * Verification d'un certificat : chaque CRL http(s) qu'il nomme est
	 * telechargee (par le proxy, ou directement si prx est null) puis consultee
	 */
	public static void verifyCertificateCRLs(X509Certificate crt, Proxy prx)
	throws CertificateVerificationException
	{
		Translater trn = Translater.getInstance();
		TranslaterBundle tbn;
		
		// Both language bundles are added before any message is looked up, so the keys used below
		// resolve.
		tbn = new Strings_en().buildBundle();
		trn.addBundle(tbn);
		tbn = new Strings_fr().buildBundle();
		trn.addBundle(tbn);

		List<String> lstUrls;
		try {
			lstUrls = getCrlDistributionPoints(crt);
		}
		catch(IOException ioe) {
			throw new CertificateVerificationException(String.format(trn.getString("CertVerifFailure"), crt.getSubjectX500Principal()), ioe);
		}
		// A certificate naming no http or https point is refused rather than passed unchecked.
		if(lstUrls.isEmpty())
			throw new CertificateVerificationException(String.format(trn.getString("CertVerifFailure"), crt.getSubjectX500Principal()));

		for(String sUrl : lstUrls)
		{
			X509CRL crl;
			try {
				// When no proxy is given, NO_PROXY forces a direct connection instead of any proxy
				// the system would select.
				URLConnection ucn = new URL(sUrl).openConnection(prx == null ? Proxy.NO_PROXY : prx);
				try(InputStream ins = ucn.getInputStream()) {
					crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(ins);
				}
			}
			catch(Exception exc) {
				// The first URL that cannot be fetched or parsed ends the check; later URLs are
				// not tried.
				throw new CertificateVerificationException(String.format(trn.getString("CrlLoadingFailure"), sUrl), exc);
			}
			if(crl.isRevoked(crt))
				throw new CertificateVerificationException(String.format(trn.getString("CertificateRevoked"), crt.getSubjectX500Principal()));
		}
	}

	/**
	 * Adresses http(s) des points de distribution nommes par le certificat
	 */
	private static List<String> getCrlDistributionPoints(X509Certificate crt) throws IOException
	{
		List<String> lstUrls = new ArrayList<String>();
		// getExtensionValue gives null when the extension is absent, so an empty list goes back
		// and the caller reports the failure.
		byte[] abExtension = crt.getExtensionValue(CRL_DISTRIBUTION_POINTS);
		if(abExtension == null)
			return lstUrls;

		// La valeur de l'extension est une OCTET STRING enveloppant la sequence CRLDistPoint
		byte[] abOctets = ASN1OctetString.getInstance(abExtension).getOctets();
		CRLDistPoint cdp = CRLDistPoint.getInstance(ASN1Primitive.fromByteArray(abOctets));
		for(DistributionPoint dpt : cdp.getDistributionPoints())
		{
			DistributionPointName dpn = dpt.getDistributionPoint();
			// Points with no name, or named relative to the CRL issuer, are skipped; only full
			// names are searched.
			if(dpn == null || dpn.getType() != DistributionPointName.FULL_NAME)
				continue;
			for(GeneralName gnm : GeneralNames.getInstance(dpn.getName()).getNames())
			{
				if(gnm.getTagNo() != GeneralName.uniformResourceIdentifier)
					continue;
				String sUrl = ASN1IA5String.getInstance(gnm.getName()).getString();
				// URIs with other schemes, such as ldap, are dropped.
				if(sUrl.startsWith("http://") || sUrl.startsWith("https://"))
					lstUrls.add(sUrl);
			}
		}
		return lstUrls;
	}
}
