/*
 * Builds a small PKI at run time for tests. newKeyPair makes RSA key pairs. issue and selfSigned
 * turn a public key into an X.509 v3 certificate signed with SHA256withRSA by the issuer's private
 * key. crl signs a revocation list that names certificates by their serials, and every certificate
 * serial comes from one counter shared by all issue calls in the process. writePEM and
 * writeKeyStore save a certificate or a key entry and return the same File, so their calls can be
 * nested in others.
 */
package eu.gardano.jmp.crypt;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Test helper: RSA keys, X.509 certificates, CRLs and key stores made at run time.
 */
public class Pki
{
    /**
     * Shared serial counter, seeded with the clock in milliseconds and increased atomically for
     * each certificate, so serials handed out in one run differ even across threads; crl refers to
     * certificates by these serials.
     */
    private static final AtomicLong _alnSerial = new AtomicLong(System.currentTimeMillis());
    /**
     * One day in milliseconds; the 24L literal keeps the product in long arithmetic.
     */
    private static final long DAY = 24L * 3600 * 1000;

    public static KeyPair newKeyPair() throws Exception
    {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        // Key size is 2048 bits for every pair made here.
        kpg.initialize(2048);
        return kpg.generateKeyPair();
    }

    /**
     * A certificate for sSubjectDN, signed by pvkIssuer in the name of sIssuerDN (the same DN
     * makes it self-signed); sCrlUrl, when not null, is its CRL distribution point.
     */
    public static X509Certificate issue(String sSubjectDN, PublicKey pbk, String sIssuerDN, PrivateKey pvkIssuer,
                                        boolean fCA, String sCrlUrl) throws Exception
    {
        // Validity runs from one day before lNow to 365 days after it: issued at time t, the
        // certificate covers t − 86 400 000 ms to t + 365 × 86 400 000 ms.
        long lNow = System.currentTimeMillis();
        X509v3CertificateBuilder bld = new JcaX509v3CertificateBuilder(new X500Name(sIssuerDN),
                BigInteger.valueOf(_alnSerial.incrementAndGet()), new Date(lNow - DAY), new Date(lNow + 365 * DAY),
                new X500Name(sSubjectDN), pbk);
        // Basic constraints are critical and carry only the CA flag, with no path length; fCA true
        // lets the certificate sign others.
        bld.addExtension(Extension.basicConstraints, true, new BasicConstraints(fCA));
        if (sCrlUrl != null)
        {
            // The CRL URL becomes a single URI general name in one distribution point with no
            // reasons and no CRL issuer, inside a non-critical extension.
            GeneralNames gns = new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, sCrlUrl));
            DistributionPoint dpt = new DistributionPoint(new DistributionPointName(gns), null, null);
            bld.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] { dpt }));
        }
        // Signs the built certificate with the issuer's key and converts the result into a JCA
        // X509Certificate.
        return new JcaX509CertificateConverter().getCertificate(bld.build(signer(pvkIssuer)));
    }

    public static X509Certificate selfSigned(String sDN, KeyPair kpr) throws Exception
    {
        // The same DN serves as subject and issuer and the pair signs its own public key; the CA
        // flag is set and no CRL point is added.
        return issue(sDN, kpr.getPublic(), sDN, kpr.getPrivate(), true, null);
    }

    /**
     * A CRL of crtIssuer listing the given certificates as revoked.
     */
    public static X509CRL crl(X509Certificate crtIssuer, PrivateKey pvkIssuer, X509Certificate... acrtRevoked)
            throws Exception
    {
        Date dtNow = new Date();
        // The CRL issuer name comes from crtIssuer, thisUpdate is now, and nextUpdate is one day
        // later.
        X509v2CRLBuilder bld = new JcaX509v2CRLBuilder(crtIssuer, dtNow);
        bld.setNextUpdate(new Date(dtNow.getTime() + DAY));
        for (X509Certificate crt : acrtRevoked)
        {
            // Every entry takes the revoked certificate's serial, the same revocation time and the
            // keyCompromise reason; with no certificates given, the CRL is signed with no entries.
            bld.addCRLEntry(crt.getSerialNumber(), dtNow, CRLReason.keyCompromise);
        }
        return new JcaX509CRLConverter().getCRL(bld.build(signer(pvkIssuer)));
    }

    public static File writePEM(File fil, Certificate crt) throws Exception
    {
        // PEM body: Base64 of the DER bytes in 64-character lines split by a bare newline. The
        // MIME encoder adds no separator after the last line, so a newline is written before the
        // END marker.
        String sPEM = "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(crt.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
        // US-ASCII covers every PEM character; Files.write with no options replaces an existing
        // file.
        Files.write(fil.toPath(), sPEM.getBytes(StandardCharsets.US_ASCII));
        return fil;
    }

    /**
     * A key store of the given type ("PKCS12" or "JKS") holding one private key entry.
     */
    public static File writeKeyStore(File fil, String sType, String sPassword, String sAlias, PrivateKey pvk,
                                     Certificate crt) throws Exception
    {
        KeyStore kst = KeyStore.getInstance(sType);
        // load(null, null) initialises an empty store; setKeyEntry throws KeyStoreException on a
        // store that was never loaded.
        kst.load(null, null);
        // The entry's key password is the store password, and its chain holds crt alone.
        kst.setKeyEntry(sAlias, pvk, sPassword.toCharArray(), new Certificate[] { crt });
        try (FileOutputStream fos = new FileOutputStream(fil))
        {
            kst.store(fos, sPassword.toCharArray());
        }
        return fil;
    }

    private static ContentSigner signer(PrivateKey pvk) throws Exception
    {
        // SHA256withRSA is used for every certificate and CRL here, so pvk must be an RSA key.
        return new JcaContentSignerBuilder("SHA256withRSA").build(pvk);
    }
}
