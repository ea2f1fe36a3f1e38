/*
 * Tests Encrypter with a key pair and self-signed certificate made by Pki. The certificate must
 * load equally from PEM and from PKCS12, and RSA ciphering with it must be reversed by the PKCS12
 * private key. AES must round-trip on arrays and on streams, and a wrong key or password must
 * raise IllegalStateException.
 */
package eu.gardano.jmp.crypt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import eu.gardano.jmp.text.Converter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.util.Random;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EncrypterTest
{
    @TempDir
    File _filTmp;

    @Test
    void keysLoadAndCiphersRoundTrip() throws Exception
    {
        KeyPair kpr = Pki.newKeyPair();
        X509Certificate crt = Pki.selfSigned("CN=Encrypter", kpr);
        File filP12 = Pki.writeKeyStore(new File(_filTmp, "me.p12"), "PKCS12", "pass", "me", kpr.getPrivate(), crt);
        Certificate crtPem = Encrypter.loadCertificateFromPEMFormat(Pki.writePEM(new File(_filTmp, "me.pem"), crt));
        assertEquals(crt, crtPem);
        assertEquals(crt, Encrypter.getPKCS12Certificate(filP12, "pass", "me"));
        RSAPrivateKey rpk = (RSAPrivateKey) Encrypter.getPKCS12PrivateKey(filP12, "pass", "me", "pass");

        byte[] abText = "Données confidentielles".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(abText, Encrypter.asymetricDecipher(Encrypter.asymmetricCipher(abText, crtPem), rpk));

        KeyGenerator kgn = KeyGenerator.getInstance("AES");
        kgn.init(256);
        SecretKey sky = kgn.generateKey();
        // The 16-byte IV comes from a fixed seed, and the same IV is given to both cipher and
        // decipher.
        byte[] abIV = new byte[16];
        new Random(3).nextBytes(abIV);
        assertArrayEquals(abText, Encrypter.symmetricDecipher(Encrypter.symmetricCipher(abText, sky, abIV), sky, abIV));

        // 4000 bytes is not a multiple of 16, so the stream path must pad and unpad the last
        // block.
        byte[] abData = new byte[4000];
        new Random(5).nextBytes(abData);
        ByteArrayOutputStream bosCipher = new ByteArrayOutputStream();
        Encrypter.symmetricCipher(new ByteArrayInputStream(abData), bosCipher, sky, abIV);
        ByteArrayOutputStream bosClear = new ByteArrayOutputStream();
        // The stream decipher returns the number of clear bytes written, 4000 here, not the
        // ciphertext length.
        assertEquals(4000, Encrypter.symmetricDecipher(new ByteArrayInputStream(bosCipher.toByteArray()), bosClear, sky, abIV));
        assertArrayEquals(abData, bosClear.toByteArray());

        SecretKey skyWrong = kgn.generateKey();
        byte[] abCipher = Encrypter.symmetricCipher(abText, sky, abIV);
        // A different key fails with an exception rather than giving wrong bytes.
        assertThrows(IllegalStateException.class, () -> Encrypter.symmetricDecipher(abCipher, skyWrong, abIV));
        assertThrows(IllegalStateException.class, () -> Encrypter.loadPKCS12KeyStore(filP12, "wrong"));

        // Expected hex MD5 of the ASCII bytes abc.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Converter.toHexaLowerCase(Encrypter.getMD5("abc".getBytes(StandardCharsets.US_ASCII))));
    }
}
