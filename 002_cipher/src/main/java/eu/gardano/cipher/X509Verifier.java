package eu.gardano.cipher;

import eu.gardano.jmp.text.Translater;
import eu.gardano.jmp.text.TranslaterBundle;

import java.net.Proxy;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertStore;
import java.security.cert.CertificateException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;

/**
 * Etude d un x509
 * 
 */
public class X509Verifier {
	
	/**
	 * Est-ce un certificat autosigne
	 */
	public static boolean isSelfSigned(X509Certificate crt) throws CertificateException, NoSuchAlgorithmException, NoSuchProviderException 
	{
	    try {
	        // Try to verify certificate signature with its own public key
	    	PublicKey key = crt.getPublicKey();
	    	crt.verify(key);
	        return true;
	    } catch (SignatureException | InvalidKeyException exc) {
	        // Invalid signature --> not self-signed
	        return false;
	    }
	}
	
	/**
	 * Verification d'un certificat
	 */
	private static PKIXCertPathBuilderResult verifyCertificate(X509Certificate crt, 
			Set<X509Certificate> setTrustedRootCerts,
			Set<X509Certificate> setIntermediateCerts)
	throws GeneralSecurityException 
	{
		// Selection du certificat a verifier
		X509CertSelector csl = new X509CertSelector();
		csl.setCertificate(crt);

		// Mise en place de la chaine de determination de validite
		Set<TrustAnchor> setTrustAnchors = new HashSet<TrustAnchor>();
		setTrustedRootCerts.stream().forEach(trustedRootCert -> {setTrustAnchors.add(new TrustAnchor(trustedRootCert, null));});
		PKIXBuilderParameters pbp = new PKIXBuilderParameters(setTrustAnchors, csl);
		
		// On desactive la verification des  CRL : fait a posteriori
		pbp.setRevocationEnabled(false);

		// Specification de l'ensemble intermediaire de certificats
		CertStore cstIntermediate = CertStore.getInstance("Collection", new CollectionCertStoreParameters(setIntermediateCerts));
		pbp.addCertStore(cstIntermediate);
		
		//Verification et retour
		CertPathBuilder cpb = CertPathBuilder.getInstance("PKIX");
		return (PKIXCertPathBuilderResult) cpb.build(pbp);
	}

	/**
	 * Verification d'un certificat
	 * setAdditionalCerts : ensemble complet de tout les autres certificats.
	 * La fonction separe ces certificats en certificats self-signe (racine)
	 * et certificats intermediaires.
	 */
	public static PKIXCertPathBuilderResult verifyCertificate(X509Certificate crt, 
			Set<X509Certificate> setAdditionalCerts,
			boolean fCRL,
			Proxy prx)
	throws CertificateVerificationException
	{
		Translater trn = Translater.getInstance();
		TranslaterBundle tbn;
		
		tbn = new Strings_en().buildBundle();
		trn.addBundle(tbn);
		tbn = new Strings_fr().buildBundle();
		trn.addBundle(tbn);
		
		
		try {
			// Est-ce un certificat racine
			if(isSelfSigned(crt)) {
				throw new CertificateVerificationException(trn.getString("SelfSigned"));
			}
			
			// Constitution des ensembles de certificats intermediaires et de certificats d authorite
			Set<X509Certificate> setTrustedRootCerts = new HashSet<X509Certificate>();
			Set<X509Certificate> setIntermediateCerts = new HashSet<X509Certificate>();
			
			for(X509Certificate crtAdditionalCert : setAdditionalCerts)
			{
				if(isSelfSigned(crtAdditionalCert))
					setTrustedRootCerts.add(crtAdditionalCert);
				else
					setIntermediateCerts.add(crtAdditionalCert);
			}

			// Verification
			PKIXCertPathBuilderResult pcp = verifyCertificate(crt, setTrustedRootCerts, setIntermediateCerts);
			
			// CRL
			if(fCRL)
				CRLVerifier.verifyCertificateCRLs(crt, prx);
			
			// Done
			return pcp;
		}
		catch(CertPathBuilderException cpe) {
			throw new CertificateVerificationException(String.format(trn.getString("CertPathBuildingError"), crt.getSubjectX500Principal()), cpe);
		}
		catch(CertificateVerificationException cve) {
			throw cve;
		}
		catch(Exception exc) {
			throw new CertificateVerificationException(String.format(trn.getString("CertVerifError"), crt.getSubjectX500Principal()), exc);
		}
	}

	/**
	 * Bien que "valide" soit le contraire d'exception, pour plus d'extensibilite
	 * du code, certaine exception ne le sont en fait pas tel que les exceptions 
	 * d'erreur de la bibliotheque risquant a l'avenir d'etre ajoute ou encore
	 * tel que les exception d'acces, qui ne sont pas une indication de certificat non valide
	 *  Ainsi on ne travail donc que sur le fait ou non de positionner le flag de validite. 
	 */
	public static boolean isValid(X509Certificate crt, 
			Set<X509Certificate> setAdditionalCerts,
			boolean fCRL,
			Proxy prx) 
	{
		// Basique
		if(crt==null)
			return false;
		
		try {
			// La verification
			PKIXCertPathBuilderResult pcp = verifyCertificate(crt, setAdditionalCerts, fCRL, prx);
			
			pcp.getPolicyTree();
			pcp.getPublicKey();

			// Valide... ou tout du moins non invalide
			return true; 
		}
		catch(Throwable thr) {
			return false;
		}
	}
}
