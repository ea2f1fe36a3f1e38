/*
 * Tests Engine's digests, AES and RSA ciphers and key store loading, with keys and certificates
 * made by Pki in a temporary folder. Every digest form (array, String, stream, file and
 * RandomAccessFile) must give the same known digest of abc. Each cipher must round-trip across its
 * array and stream forms. Wrong keys, wrong passwords and oversize input must surface as
 * IllegalStateException.
 */
package eu.gardano.cipher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import eu.gardano.jmp.crypt.Pki;
import eu.gardano.jmp.text.Converter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Random;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EngineTest
{
  @TempDir
  File _filTmp;

  /**
   * Expected lowercase hex MD5 and SHA-256 of the three ASCII bytes abc, shared by every form
   * checked below.
   */
  private static final String ABC_MD5 = "900150983cd24fb0d6963f7d28e17f72";
  private static final String ABC_SHA256 = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";

  @Test
  void hashesOfAKnownTextFromEveryForm() throws Exception
  {
    byte[] abText = "abc".getBytes(StandardCharsets.US_ASCII);
    File fil = new File(_filTmp, "abc.txt");
    Files.write(fil.toPath(), abText);

    assertEquals(ABC_MD5, Converter.toHexaLowerCase(Engine.getMD5(abText)));
    assertEquals(ABC_MD5, Converter.toHexaLowerCase(Engine.getMD5("abc")));
    assertEquals(ABC_MD5, Converter.toHexaLowerCase(Engine.getMD5(new ByteArrayInputStream(abText))));
    assertEquals(ABC_MD5, Converter.toHexaLowerCase(Engine.getMD5(fil)));
    assertEquals(ABC_SHA256, Converter.toHexaLowerCase(Engine.getSHA256(abText)));
    assertEquals(ABC_SHA256, Converter.toHexaLowerCase(Engine.getSHA256("abc")));
    assertEquals(ABC_SHA256, Converter.toHexaLowerCase(Engine.getSHA256(new ByteArrayInputStream(abText))));
    try (RandomAccessFile raf = new RandomAccessFile(fil, "r"))
    {
      // Hashing starts from byte 0 whatever the position
      raf.seek(2);
      assertEquals(ABC_MD5, Converter.toHexaLowerCase(Engine.getMD5(raf)));
      raf.seek(1);
      assertEquals(ABC_SHA256, Converter.toHexaLowerCase(Engine.getSHA256(raf)));
    }

    // Null input of either array or String type gives null instead of throwing; the casts pick the
    // overload.
    assertNull(Engine.getMD5((byte[]) null));
    assertNull(Engine.getMD5((String) null));
    assertNull(Engine.getSHA256((byte[]) null));
    assertNull(Engine.getSHA256((String) null));
  }

  @Test
  void aesRoundTripsOnArraysAndStreams() throws Exception
  {
    KeyGenerator kgn = KeyGenerator.getInstance("AES");
    kgn.init(256);
    SecretKey sky = kgn.generateKey();
    byte[] abIV = Engine.getRandomIV();
    // The IV has 16 bytes, the AES block size.
    assertEquals(16, abIV.length);

    byte[] abText = "Un texte à chiffrer".getBytes(StandardCharsets.UTF_8);
    byte[] abCipher = Engine.symmetricCipher(abText, sky, abIV);
    // The array ciphertext is read back by the stream decipher, so both forms share one format.
    assertArrayEquals(abText, Engine.symmetricDecipher(new ByteArrayInputStream(abCipher), sky, abIV));

    // 5000 bytes is not a multiple of 16, so the last block needs padding; the fixed seed 7
    // repeats the same data on every run.
    byte[] abData = new byte[5000];
    new Random(7).nextBytes(abData);
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    Engine.symmetricCipher(new ByteArrayInputStream(abData), bos, sky, abIV);
    assertArrayEquals(abData, Engine.symmetricDecipher(bos.toByteArray(), sky, abIV));

    abCipher = Engine.symmetricCipher(new ByteArrayInputStream(abData), sky, abIV);
    bos = new ByteArrayOutputStream();
    Engine.symmetricDecipher(new ByteArrayInputStream(abCipher), bos, sky, abIV);
    assertArrayEquals(abData, bos.toByteArray());

    SecretKey skyWrong = kgn.generateKey();
    byte[] abCipherText = Engine.symmetricCipher(abText, sky, abIV);
    // A second random key cannot decipher the text, and the failure comes out as
    // IllegalStateException rather than as wrong bytes.
    assertThrows(IllegalStateException.class, () -> Engine.symmetricDecipher(abCipherText, skyWrong, abIV));
  }

  @Test
  void rsaOaepWithPublicKeyOrCertificate() throws Exception
  {
    KeyPair kpr = Pki.newKeyPair();
    X509Certificate crt = Pki.selfSigned("CN=Rsa", kpr);
    byte[] abText = "secret".getBytes(StandardCharsets.UTF_8);
    RSAPrivateKey rpk = (RSAPrivateKey) kpr.getPrivate();

    assertArrayEquals(abText, Engine.asymetricDecipher(Engine.asymmetricCipher(abText, (RSAPublicKey) kpr.getPublic()), rpk));
    assertArrayEquals(abText, Engine.asymetricDecipher(Engine.asymmetricCipher(abText, crt), rpk));

    // A 256-byte output means a 256-byte modulus; OAEP with a 32-byte digest then allows at most
    // 256 - 2 × 32 - 2 = 190 bytes, so one byte more is refused.
    assertEquals(256, Engine.asymmetricCipher(new byte[190], crt).length);
    assertThrows(IllegalStateException.class, () -> Engine.asymmetricCipher(new byte[191], crt));
  }

  @Test
  void keyStoresAndCertificatesLoad() throws Exception
  {
    KeyPair kpr = Pki.newKeyPair();
    X509Certificate crt = Pki.selfSigned("CN=Store", kpr);
    // The same key and certificate go into a PKCS12 and a JKS store under alias me, each with its
    // own password, so each loader is checked on its own format.
    File filP12 = Pki.writeKeyStore(new File(_filTmp, "store.p12"), "PKCS12", "p12pass", "me", kpr.getPrivate(), crt);
    File filJKS = Pki.writeKeyStore(new File(_filTmp, "store.jks"), "JKS", "jkspass", "me", kpr.getPrivate(), crt);

    KeyStore kst = Engine.loadJKSKeyStore(filJKS, "jkspass");
    assertEquals(crt, kst.getCertificate("me"));
    kst = Engine.loadPKCS12KeyStore(filP12, "p12pass");
    assertEquals(crt, kst.getCertificate("me"));

    // The PKCS12 key is fetched with the store password as the key password too, and must encode
    // to the same bytes as the generated key.
    PrivateKey pvk = Engine.getPKCS12PrivateKey(filP12, "p12pass", "me", "p12pass");
    assertArrayEquals(kpr.getPrivate().getEncoded(), pvk.getEncoded());
    Certificate crtLoaded = Engine.getPKCS12Certificate(filP12, "p12pass", "me");
    assertEquals(crt, crtLoaded);
    assertEquals(crt, Engine.loadCertificateFromPEMFormat(Pki.writePEM(new File(_filTmp, "crt.pem"), crt)));

    // A wrong store password ends as IllegalStateException for both formats.
    assertThrows(IllegalStateException.class, () -> Engine.loadPKCS12KeyStore(filP12, "wrong"));
    assertThrows(IllegalStateException.class, () -> Engine.loadJKSKeyStore(filJKS, "wrong"));
  }
}
