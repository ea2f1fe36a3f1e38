package eu.gardano.cipher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.DigestInputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

///////////////////////////////////////////////////////////////////////////////////////////////////////
/// \file Engine.java
///////////////////////////////////////////////////////////////////////////////////////////////////////
/// Classe de chiffrement.
///////////////////////////////////////////////////////////////////////////////////////////////////////
public class Engine
{
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  /// Chargement du KeyStore au format JKS.
  ///
  /// \param filJKS     : Le fichier a charger
  /// \param sPassword  : Le mot de passe du KeyStore JKS
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  public static KeyStore loadJKSKeyStore(File filJKS, String sPassword)
  {
    try
    {
      KeyStore kst;
      
      // Any failure, including a wrong password, an unreadable file or a null password, comes out
      // as an IllegalStateException that carries the cause.
      kst = KeyStore.getInstance("JKS");
     
      // The file stream is closed before the loaded store is returned; the KeyStore keeps no
      // reference to the file.
      try (FileInputStream fis = new FileInputStream(filJKS))
      {
        kst.load(fis, sPassword.toCharArray());
      }
      
      return kst;
    }
    catch (Throwable thw)
    {
      throw new IllegalStateException(thw);
    }
  }
  //!Fin de loadJKSKeyStore
  
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  /// Lecture d'un certificat au format PEM.
  ///
  /// \param filCert     : Le fichier a charger
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  public static Certificate loadCertificateFromPEMFormat(File filCert)
  {
    try
    {      
      // The X.509 factory accepts both PEM-armoured and DER input, and only the first certificate
      // in the file is read.
      CertificateFactory cfc = CertificateFactory.getInstance("X.509");
      
      try (FileInputStream fis = new FileInputStream(filCert))
      {
        return   cfc.generateCertificate(fis);
      }
    }
    catch (Throwable thw)
    {
      throw new IllegalStateException(thw);
    }
  }
  //!Fin de loadCertificateFromPEMFormat
  
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  /// Chiffrement par cle publique
  ///
  /// \param abDocument   : Le document a chiffrer
  /// \param rpb          : La cle publique pour chiffrement
  /// \return Le document chiffre
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  public static byte[] asymmetricCipher(byte[] abDocument, RSAPublicKey rpb)
  {
    try
    {
      // OAEP with SHA-256 adds 66 bytes of overhead. A 2048-bit key (256 bytes) takes at most 256
      // - 2*32 - 2 = 190 bytes of input, and always outputs 256 bytes. Longer input makes doFinal
      // fail.
      String sAlgorithm = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
      
      Cipher cph = Cipher.getInstance(sAlgorithm);     
      cph.init(Cipher.ENCRYPT_MODE, rpb);      
      cph.update(abDocument);
      
      return cph.doFinal();
    }
    catch (Throwable thw)
    {
      throw new IllegalStateException(thw);
    }
  }
  //!Fin de asymmetricCipher
  
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  /// Chiffrement par cle publique
  ///
  /// \param abDocument   : Le document a chiffrer
  /// \param crt          : Le certificat porteur de la cle publique pour chiffrement
  /// \return Le document chiffre
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  public static byte[] asymmetricCipher(byte[] abDocument, Certificate crt)
  {
    try
    {
      // Must stay identical to the transformation used in asymetricDecipher, or decryption fails
      // on padding.
      String sAlgorithm = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
      
      Cipher cph = Cipher.getInstance(sAlgorithm);
      // A certificate whose key is not RSA fails this cast; the ClassCastException is wrapped like
      // every other error.
      RSAPublicKey pbk = (RSAPublicKey) crt.getPublicKey();
      cph.init(Cipher.ENCRYPT_MODE, pbk);      
      cph.update(abDocument);
      
      return cph.doFinal();
    }
    catch (Throwable thw)
    {
      throw new IllegalStateException(thw);
    }
  }
  //!Fin de asymmetricCipher
  
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  /// Dechiffrement par cle privee
  ///
  /// \param abDocument   : Le document pre-chiffre
  /// \param rpk          : La cle privee
  /// \return Le document en clair
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  public static byte[] asymetricDecipher(byte[] abDocument, RSAPrivateKey rpk)
  {
    try
    {
      // Ciphertext must be exactly the key's modulus size. A wrong key or altered data fails in
      // doFinal and surfaces as IllegalStateException.
      String sAlgorithm = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
      
      Cipher cph = Cipher.getInstance(sAlgorithm);      
      cph.init(Cipher.DECRYPT_MODE, rpk);      
      cph.update(abDocument);
      
      return cph.doFinal();
    }
    catch (Throwable thw)
    {
      throw new IllegalStateException(thw);
    }
  }
  //!Fin de asymetricDecipher
  
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  /// Generation d'un vecteur d'initialisation aleatoire, 16 octets
  ///
  /// \return Un tableau de 16 octets
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  public static byte[] getRandomIV()
  {
    // Sixteen bytes match the AES block size that CBC requires for its IV. The same IV must be
    // passed to the matching decipher call.
    SecureRandom srn = new SecureRandom();
    byte[] abIV = new byte[16];
    
    srn.nextBytes(abIV);
    
    return abIV;
  }
  //!Fin de getRandomIV
  
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  /// Chiffrement symetrique par AES
  ///
  /// \param abPlainText  : Le document a chiffrer
  /// \param sky          : La cle symmetrique de chiffrement
  /// \param abIV         : Le vecteur d'initialisation
  /// \return Le document chiffre
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  public static byte[] symmetricCipher(byte[] abPlainText, SecretKey sky, byte[] abIV)
  {
    try
    {
      // PKCS5 padding always adds 1 to 16 bytes, so output is (n/16 + 1)*16 bytes. For example, 20
      // bytes gives 32, and 16 bytes also gives 32. The IV must be 16 bytes, and the key 16, 24 or
      // 32 bytes.
      String sAlgorithm = "AES/CBC/PKCS5PADDING";   
      
      Cipher cph = Cipher.getInstance(sAlgorithm);
      cph.init(Cipher.ENCRYPT_MODE, sky, new IvParameterSpec(abIV));
      return cph.doFinal(abPlainText);
    }
    catch (Throwable thw)
    {
      throw new IllegalStateException(thw);
    }
  }
  //!Fin de symetricCipher
  
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  /// Chiffrement symetrique par AES
  ///
  /// \param ist          : Le document d'entree a chiffrer
  /// \param sky          : La cle symmetrique de chiffrement
  /// \param abIV         : Le vecteur d'initialisation
  /// \return Le document chiffre
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  public static byte[] symmetricCipher(InputStream ist, SecretKey sky, byte[] abIV)
  {
    try
    {
      String sAlgorithm = "AES/CBC/PKCS5PADDING";   
      
      Cipher cph = Cipher.getInstance(sAlgorithm);
      cph.init(Cipher.ENCRYPT_MODE, sky, new IvParameterSpec(abIV));
      {
        boolean fEnd = false;
        
        // The whole ciphertext builds up in memory and is returned in one array, so memory grows
        // with the input size.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] ab = new byte[1024];
        
        while (!fEnd)
        {
          // The read blocks until data or end of stream. A result of zero or less ends the loop.
          // The input stream is left open for the caller.
          int i = ist.read(ab);
          
          if (i > 0)
          {
            bos.write(cph.update(ab,0,i));
          }
          else
          {
            fEnd = true;
          }
        }//!Fin boucle de chargement du stream d'entree
            
        bos.write(cph.doFinal());
        return bos.toByteArray();
      }
    }
    catch (Throwable thw)
    {
      throw new IllegalStateException(thw);
    }
  }
  //!Fin de symetricCipher
  
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  /// Chiffrement symetrique par AES
  ///
  /// \param ist          : Le document d'entree a chiffrer
  /// \param os           : Le document chiffre en sortie
  /// \param sky          : La cle symmetrique de chiffrement
  /// \param abIV         : Le vecteur d'initialisation
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  public static void symmetricCipher(InputStream ist, OutputStream os, SecretKey sky, byte[] abIV)
  {
    try
    {
      String sAlgorithm = "AES/CBC/PKCS5PADDING";   
      
      Cipher cph = Cipher.getInstance(sAlgorithm);
      cph.init(Cipher.ENCRYPT_MODE, sky, new IvParameterSpec(abIV));
      
      // Closing the CipherOutputStream writes the final padded block and also closes os. Callers
      // must not write to os after this method returns.
      try (CipherOutputStream cos = new CipherOutputStream(os, cph))
      {
        byte[] ab = new byte[1024];
        boolean fEnd = false;
        
        while (!fEnd)
        {
          int i = ist.read(ab);
          
          if (i > 0)
          {
            cos.write(ab,0,i);
          }
          else
          {
            // Flushing alone does not emit the last block; that only happens when
            // try-with-resources closes the stream.
            cos.flush();
            fEnd = true;
          }
        }//!Fin boucle de d'ecriture du stream chiffre
      }
    }
    catch (Throwable thw)
    {
      throw new IllegalStateException(thw);
    }
  }
  //!Fin de symetricCipher
  
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  /// Dechiffrement symetrique par AES
  ///
  /// \param ist          : Le document chiffre en entree
  /// \param os           : Le document en sortie
  /// \param sky          : La cle symmetrique de dechiffrement
  /// \param abIV         : Le vecteur d'initialisation
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  public static void symmetricDecipher(InputStream ist, OutputStream os, SecretKey sky, byte[] abIV)
  {
    try
    {
      String sAlgorithm = "AES/CBC/PKCS5PADDING";   
      
      Cipher cph = Cipher.getInstance(sAlgorithm);
      cph.init(Cipher.DECRYPT_MODE, sky, new IvParameterSpec(abIV));
      
      // Closing the CipherInputStream also closes ist. Padding is checked and removed as the last
      // block is read.
      try (CipherInputStream cis = new CipherInputStream(ist, cph))
      {
        byte[] ab = new byte[1024];
        boolean fEnd = false;
        
        while (!fEnd)
        {
          int i = cis.read(ab);
          
          if (i > 0)
          {
            os.write(ab,0,i);
          }
          else
          {
            os.flush();
            fEnd = true;
          }
        }//!Fin boucle d'ecriture du stream dechiffre
      }
    }
    catch (Throwable thw)
    {
      throw new IllegalStateException(thw);
    }
  }
  //!Fin de symetricDecipher
  
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  /// Dechiffrement symetrique par AES
  ///
  /// \param abCipher     : Le document pre-chiffre
  /// \param sky          : La cle symmetrique de dechiffrement
  /// \param abIV         : Le vecteur d'initialisation
  /// \return Le document en clair
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  public static byte[] symmetricDecipher(byte[] abCipher, SecretKey sky, byte[] abIV)
  {
    try
    {
      String sAlgorithm = "AES/CBC/PKCS5PADDING";   
      
      Cipher cph = Cipher.getInstance(sAlgorithm);
      cph.init(Cipher.DECRYPT_MODE, sky, new IvParameterSpec(abIV));
      // A wrong key, a wrong IV or a length that is not a multiple of 16 makes doFinal throw. That
      // exception is wrapped.
      return cph.doFinal(abCipher);
    }
    catch (Throwable thw)
    {
      throw new IllegalStateException(thw);
    }
  }
  //!Fin de symetricDecipher
  
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  /// Dechiffrement symmetrique par AES
  ///
  /// \param ist          : Le document chiffre a dechiffrer
  /// \param sky          : La cle symmetrique de dechiffrement
  /// \param abIV         : Le vecteur d'initialisation
  /// \return Le document en clair
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  public static byte[] symmetricDecipher(InputStream ist, SecretKey sky, byte[] abIV)
  {
    try
    {
      String sAlgorithm = "AES/CBC/PKCS5PADDING";   
      
      Cipher cph = Cipher.getInstance(sAlgorithm);
      cph.init(Cipher.DECRYPT_MODE, sky, new IvParameterSpec(abIV));
      {
        boolean fEnd = false;
        
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] ab = new byte[1024];
        
        while (!fEnd)
        {
          int i = ist.read(ab);
          
          if (i > 0)
          {
            bos.write(cph.update(ab,0,i));
          }
          else
          {
            fEnd = true;
          }
        }//!Fin boucle de chargement du stream d'entree
            
        // Padding is checked only here, after the whole stream has been read. Corrupt input fails
        // at the end, not while reading.
        bos.write(cph.doFinal());
        return bos.toByteArray();
      }
    }
    catch (Throwable thw)
    {
      throw new IllegalStateException(thw);
    }
  }
  //!Fin de symetricDecipher
  
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  /// Chargement du KeyStore au format PKCS#12.
  ///
  /// \param filPKCS12  : Le fichier au format PKCS#12 (P12 ou PFX)
  /// \param sPassword  : Le mot de passe du KeyStore PKCS#12
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  public static KeyStore loadPKCS12KeyStore(File filPKCS12, String sPassword)
  {
    try
    {
      KeyStore kst;
      
      // Same contract as loadJKSKeyStore, except the file must be PKCS#12.
      kst = KeyStore.getInstance("PKCS12");      
      try (FileInputStream fis = new FileInputStream(filPKCS12))
      {
        kst.load(fis, sPassword.toCharArray());
      }
      
      return kst;
    }
    catch (Throwable thw)
    {
      throw new IllegalStateException(thw);
    }
  }
  //!Fin de loadPKCS12KeyStore
  
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  /// Chargement d'une cle privee a partir d'un fichier P12
  ///
  /// \param filPKCS12    : Le fichier au format PKCS#12 (P12 ou PFX)
  /// \param sPKCS12Pass  : Le mot de passe du KeyStore PKCS#12
  /// \param sAlias       : L'alias associe a la cle privee cherchee
  /// \param sKeyPass     : Le mot de passe associe a la cle a extraire
  /// \return La cle privee
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  public static PrivateKey getPKCS12PrivateKey(File filPKCS12, String sPKCS12Pass, String sAlias, String sKeyPass)
  {
    try
    {
      KeyStore kst;
      
      // The file is read and parsed again on every call; nothing is cached between calls.
      kst = Engine.loadPKCS12KeyStore(filPKCS12, sPKCS12Pass);
      
      // If the alias is absent, getKey returns null and so does this method. A non-RSA key fails
      // the cast and is wrapped.
      return (RSAPrivateKey) kst.getKey(sAlias, sKeyPass.toCharArray());
    }
    catch (Throwable thw)
    {
      throw new IllegalStateException(thw);
    }
  }
  //!Fin de getPKCS12PrivateKey
  
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  /// Chargement du certificat associe a la cle privee
  ///
  /// \param filPKCS12       : Le fichier au format PKCS#12 (P12 ou PFX)
  /// \param sPKCS12Password : Le mot de passe du KeyStore PKCS#12
  /// \param sAlias          : L'alias du KeyStore PKCS#12
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  public static Certificate getPKCS12Certificate(File filPKCS12, String sPKCS12Password, String sAlias)
  {
    try
    {
      KeyStore kst;
      
      kst = Engine.loadPKCS12KeyStore(filPKCS12, sPKCS12Password);
      
      // Returns null when the alias has no certificate.
      return kst.getCertificate(sAlias);
    }
    catch (Throwable thw)
    {
      throw new IllegalStateException(thw);
    }
  }
  //!Fin de getPKCS12Certificate
  
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  /// Calcul du hash MD5 d'une empreinte bin de donnees
  ///
  /// \param  is       : Le InputStream source des donnees a hacher
  /// \return L'empreinte MD5
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  public static byte[] getMD5(InputStream is) throws NoSuchAlgorithmException, IOException
  {
    MessageDigest mdg = MessageDigest.getInstance("MD5");
    // Reading through the DigestInputStream feeds every byte to mdg. The buffer contents are
    // thrown away.
    DigestInputStream dis = new DigestInputStream(is,mdg);
    int iBufferSize = 8192;
    byte[] ab = new byte[iBufferSize];
    boolean fEnd = false;
    
    while (!fEnd)
    {
      // The loop stops only at end of stream (-1). The stream is neither closed nor reset, so the
      // caller keeps ownership of it.
      int i = dis.read(ab);
      
      if(i<0) 
        fEnd = true;
    }
    
    // MD5 always gives 16 bytes.
    return mdg.digest();
  }
  //!Fin de getMD5
  
  
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  /// Calcul du hash MD5 d'un fichier
  ///
  /// \param  fin      : Le fichier a hacher
  /// \return L'empreinte MD5
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  public static byte[] getMD5(File fin) throws NoSuchAlgorithmException, NoSuchProviderException, IOException
  {
    try (FileInputStream fis = new FileInputStream(fin))
    {
      return getMD5(fis);
    }
  }
  //!Fin de getMD5
  
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  /// Calcul du hash MD5 d'un RandomAccessFile
  ///
  /// \param  raf      : Le fichier a hacher (RandomAccessFile), laisse ouvert
  /// \return L'empreinte MD5
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  public static byte[] getMD5(RandomAccessFile raf) throws NoSuchAlgorithmException, NoSuchProviderException, IOException
  {
    // Hashing always starts at byte 0, whatever the current position. The new FileInputStream
    // shares the descriptor, so the file pointer ends at end of file.
    raf.seek(0);
    
    // This stream is not closed, because closing it would close the shared descriptor of raf.
    FileInputStream fin = new FileInputStream(raf.getFD());
    
    return getMD5(fin);
  }
  //!Fin de getMD5
  
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  /// Calcul du hash MD5 d'un message
  ///
  /// \param  oDocument      : Le message a hacher sous forme de string
  /// \return L'empreinte MD5
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  public static byte[] getMD5(String oDocument) throws NoSuchAlgorithmException, NoSuchProviderException, IOException
  {
    // Null gives null rather than an exception; an empty string is hashed normally.
    if (oDocument == null)
    {
      return null;
    }
    
    // getBytes uses the platform default charset, so the same text can give different hashes on
    // hosts with different encodings.
    byte[] ab = oDocument.getBytes();
    
    return getMD5(ab);
  }
  //!Fin de getMD5
  
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  /// Calcul du hash MD5 d'un message
  ///
  /// \param  oDocument      : Le document a hacher sous forme de tableau
  /// \return L'empreinte MD5
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  public static byte[] getMD5(byte[] oDocument) throws NoSuchAlgorithmException, NoSuchProviderException, IOException
  {
    if (oDocument == null)
    {
      return null;
    }
    
    MessageDigest mdg = MessageDigest.getInstance("MD5");
    mdg.update(oDocument);
    return mdg.digest();
  }
  //!Fin de getMD5
  
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  /// Calcul du hash SHA256 d'un message
  ///
  /// \param  oDocument      : Le document hacher sous forme de tableau
  /// \return L'empreinte SHA256
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  public static byte[] getSHA256(byte[] oDocument) throws NoSuchAlgorithmException, NoSuchProviderException, IOException
  {
    if (oDocument==null)
    {
      return null;
    }
    
    // SHA-256 always gives 32 bytes.
    MessageDigest mdg = MessageDigest.getInstance("SHA-256");
    mdg.update(oDocument);
    
    return mdg.digest();
  }
  //!Fin de getSHA256
  
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  /// Calcul du hash SHA256 d'un message
  ///
  /// \param  oDocument      : Le document hacher sous forme de string
  /// \return L'empreinte SHA256
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  public static byte[] getSHA256(String oDocument) throws NoSuchAlgorithmException, NoSuchProviderException, IOException
  {
    if (oDocument == null)
    {
      return null;
    }
    
    // Same charset dependence as getMD5(String). Pass bytes directly when results must match
    // across platforms.
    byte[] ab = oDocument.getBytes();
    
    return getSHA256(ab);
  }
  //!Fin de getSHA256
  
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  /// Calcul du hash SHA256 d'un doument binaire
  ///
  /// \param  is       : Le InputStream source des donnees a hacher
  /// \return L'empreinte SHA256
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  public static byte[] getSHA256(InputStream is) throws NoSuchAlgorithmException, IOException
  {
    MessageDigest mdg = MessageDigest.getInstance("SHA-256");
    DigestInputStream dis = new DigestInputStream(is,mdg);
    int iBufferSize = 8192;
    byte[] ab = new byte[iBufferSize];
    boolean fEnd = false;
    
    while (!fEnd)
    {
      int i = dis.read(ab);
      
      if(i<0) 
        fEnd = true;
    }
    
    return mdg.digest();
  }
  //!Fin de getSHA256
  
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  /// Calcul du hash SHA256 d'un doument binaire
  ///
  /// \param  raf       : Le RandomAccessFile source des donnees a hacher, laisse ouvert
  /// \return L'empreinte SHA256
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  public static byte[] getSHA256(RandomAccessFile raf) throws NoSuchAlgorithmException, NoSuchProviderException, IOException
  {
    // Same positioning and descriptor-sharing rules as getMD5(RandomAccessFile).
    raf.seek(0);    
    
    FileInputStream fin = new FileInputStream(raf.getFD());
    
    return getSHA256(fin);
  }
  //!Fin de getSHA256
  
}
//!Fin de Engine
