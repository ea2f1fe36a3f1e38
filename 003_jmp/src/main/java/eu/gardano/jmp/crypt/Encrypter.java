package eu.gardano.jmp.crypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Static helpers only. Every failure, checked or not, is rethrown as an IllegalStateException that
 * wraps the cause, so callers can only tell errors apart by looking at getCause(). Each cipher
 * method registers the "BC" provider on first use.
 */
public class Encrypter {
    
    /**
     * Chargement d'un certificat d'un fichier PEM.
     * @param  fil le fichier où est enregistré le certificat. 
     * @return le certificat.
     */
    public static Certificate  loadCertificateFromPEMFormat(File fil) {
        
        Certificate crt;
        FileInputStream fis = null;
        
        try {
            // Lecture du certificat.
            CertificateFactory cfc = CertificateFactory.getInstance("X.509");
            fis = new FileInputStream(fil);
            // The X.509 factory accepts both PEM-armoured and DER input, and reads only the first
            // certificate in the stream.
            crt =  cfc.generateCertificate(fis);
            
        } catch (Throwable thw) {
            throw new IllegalStateException(thw);
        } finally {
            // An exception raised by close() here replaces any exception already thrown from the
            // try block.
            try {     
                if (fis != null) {
                    fis.close();
                } 
            } catch (IOException ioe) {
                throw new IllegalStateException(ioe);
            }
        }
    
        return crt;
    }
    
    
    /**
     * Chargement d'un KeyStore au format PKCS 12.
     * Ces données pourront ensuite être manipulées via un KeyStore.
     * @param fil Fichier contenant les paquets de données PKCS 12
     * @param sPassword mot de passe délivré avec le fichier PKCS 12
     * @return KeyStore contenant le keyStore PKCS 12
     */
    public static KeyStore loadPKCS12KeyStore(File fil, String sPassword) {
        
        KeyStore kst;        
        FileInputStream fis = null;
        
        try {
            kst = KeyStore.getInstance("PKCS12");
            fis = new FileInputStream(fil);
            // A null password makes toCharArray throw, which is wrapped like any other failure.
            kst.load(fis, sPassword.toCharArray());
            
        } catch (Throwable thw) {
            throw new IllegalStateException(thw);
        } finally {
            try {     
                if (fis != null) fis.close();
            } catch (IOException ioe) {
                throw new IllegalStateException(ioe);
            }
        }
        
        return kst;
    
    }
   
    
    /**
     * Trouve une clef privée dans un fichier PKCS 12. 
     * @param fil Fichier contenant les paquets de données PKCS 12.
     * @param sPKCS12Password mot de passe délivré avec le fichier PKCS 12.
     * @param sAlias alias dans le KeyStore permettant d'identifier la clef privée.
     * @param sPrivateKeyPassword mot de passe associé à la clef privée recherchée.
     * @return la clef privée (s'il y en a une).
     */
    public static PrivateKey getPKCS12PrivateKey(
                                                    File fil,
                                                    String sPKCS12Password,
                                                    String sAlias,
                                                    String sPrivateKeyPassword) {
        
        PrivateKey pvt;
        
        try {
            // The keystore is loaded again from the file on every call.
            KeyStore kst = loadPKCS12KeyStore(fil, sPKCS12Password);
            
            // getKey returns null when the alias is absent, so this method can return null. A
            // non-private key entry fails on the cast below and is wrapped.
            Key key = kst.getKey(sAlias, sPrivateKeyPassword.toCharArray());
            
            pvt =  (PrivateKey)key;
        
        } catch (Throwable thw) {
            throw new IllegalStateException(thw);
        }
        
        return pvt;
        
    }
    
    
    /**
     * 
     * Extrait d'un fichier PKCS 12 le certificat associé à une clef privée.
     * @param fil Fichier contenant les paquets de données PKCS 12.
     * @param sPKCS12Password mot de passe délivré avec le fichier PKCS 12
     * @param sAlias indentifiant du certificat dans le KeyStore.
     * @return le certificat recherché.
     */
    public static Certificate getPKCS12Certificate (
                                                    File    fil,
                                                    String  sPKCS12Password,
                                                    String  sAlias) {
        
        Certificate crt;
      
        try {
            KeyStore kst = loadPKCS12KeyStore(fil,sPKCS12Password);    
            // getCertificate returns null for an unknown alias. No exception is thrown in that
            // case.
            crt = kst.getCertificate(sAlias);
                
        } catch (Throwable thw) {
            throw new IllegalStateException(thw);
        }
        
        return crt;
        
    }
    
    
    /**
     * Chiffrement symétrique d'un tableau d'octets.
     * @param abClear les octets à chiffrer.
     * @param sky la clef de chiffrement (AES).
     * @param abIV le vecteur d'initialisation du chiffrement (16 octets).
     * @return le chiffré.
     */
    public static byte[] symmetricCipher(
                                            byte[] abClear,
                                            SecretKey sky,
                                            byte[] abIV ) {
        
        byte[] abEncrypted;
        
        try {    
            // Enregistrement du fournisseur BouncyCastle s'il est absent
            if ( null == Security.getProvider("BC")) {                
                Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
            }
            
            // CBC with padding always adds 1 to 16 bytes. For example, 20 clear bytes give 32, 32
            // give 48, and 0 give 16. The IV must be 16 bytes or init throws, and the same key and
            // IV must be passed to symmetricDecipher.
            String sAlgorithm = "AES/CBC/PKCS5PADDING";
            // A new Cipher is created for each call, so concurrent callers never share one
            // instance.
            Cipher cph = Cipher.getInstance(sAlgorithm, "BC");       
            cph.init (  Cipher.ENCRYPT_MODE, 
                        sky,
                        new IvParameterSpec(abIV));
        
            abEncrypted = cph.doFinal(abClear);
        
        } catch (Throwable thw) {
            throw new IllegalStateException (thw);
        }
        
        return abEncrypted;
        
    }
    
    
    /**
     * Déchiffrement symétrique d'un tableau d'octets.
     * @param abEncrypted les octets à déchiffrer.
     * @param sky la clef de chiffrement (AES).
     * @param abIV le vecteur d'initialisation du déchiffrement (16 octets).
     * @return le clair.
     */
    public static byte[] symmetricDecipher(    byte[] abEncrypted,
                                            SecretKey sky,
                                            byte[] abIV ) {
        
        byte[] abClear;
        
        try {     
            
            // Enregistrement du fournisseur BouncyCastle s'il est absent
            if ( null == Security.getProvider("BC")) {                
                Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
            }
            
            String sAlgorithm = "AES/CBC/PKCS5PADDING";
            Cipher cph = Cipher.getInstance(sAlgorithm, "BC");     
            cph.init (  Cipher.DECRYPT_MODE, 
                        sky,
                        new IvParameterSpec(abIV));
            // A wrong key or damaged data usually fails the padding check here and is wrapped. A
            // wrong IV with the right key only garbles the first 16-byte block.
            abClear = cph.doFinal(abEncrypted);
        
        } catch (Throwable thw) {
            throw new IllegalStateException(thw);
        }
        
        return abClear;
        
    }
    
    /**
     * Chiffrement symétrique d'un InputStream.
     * @param ist le flux à chiffrer.
     * @param ost le flux de sortie chiffré.
     * @param sky la clef symétrique.
     * @param abIV le vecteur d'initialisation du chiffrement (16 octets).
     */
    public static void symmetricCipher( InputStream ist,
                                        OutputStream ost,
                                        SecretKey sky,
                                        byte[] abIV ) {
    
        
        CipherOutputStream cos = null;
    
        try {    
            // Enregistrement du fournisseur BouncyCastle s'il est absent
            if ( null == Security.getProvider("BC")) {                
                Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
            }
            
            String sAlgorithm = "AES/CBC/PKCS5PADDING";
            Cipher cph = Cipher.getInstance(sAlgorithm, "BC"); 
            
            cph.init(Cipher.ENCRYPT_MODE, sky, new IvParameterSpec(abIV));
            cos = new CipherOutputStream(ost, cph);
            
            // Tampon
            byte[] ab = new byte[1024];
            boolean fEnd = false;
            
            // Boucle de recopie
            while (!fEnd) {
                
                // read returns -1 at end of stream. The 1024-byte buffer is never empty, so a
                // return of 0 is also treated as the end.
                int i = ist.read(ab);
                
                if (i>0) {
                    cos.write(ab, 0, i);
                }
                else {
                    cos.flush();
                    fEnd = true;
                }
                
            }
    
        } catch (Throwable thw) {
            throw new IllegalStateException (thw);
        } finally {
            try {
                // Closing the CipherOutputStream writes the final padded block and closes ost as
                // well. ist is left open for the caller.
                if (cos!=null)  cos.close();
            } catch (Throwable thw) {
                throw new IllegalStateException (thw);
            }
        }
        
    }
    
    /**
     * Déchiffrement symétrique d'un InputStream.
     * @param ist le flux à déchiffrer.
     * @param ost le flux de sortie en clair.
     * @param sky la clef symétrique.
     * @param abIV le vecteur d'initialisation du déchiffrement (16 octets).
     * @return la taille en clair.
     */
    public static long symmetricDecipher( InputStream ist,
                                        OutputStream ost,
                                        SecretKey sky,
                                        byte[] abIV ) {
    
        
        CipherInputStream cis = null; 
        long lSize;
        
        try {
            // Enregistrement du fournisseur BouncyCastle s'il est absent
            if ( null == Security.getProvider("BC")) {                
                Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
            }
        
            String sAlgorithm = "AES/CBC/PKCS5PADDING";
            Cipher cph = Cipher.getInstance(sAlgorithm, "BC"); 
            
            cph.init(Cipher.DECRYPT_MODE, sky, new IvParameterSpec(abIV));
            cis = new CipherInputStream(ist, cph);
            
            // Tampon
            byte[] ab = new byte[1024];
            boolean fEnd = false;
            // Counts clear bytes after padding removal. For example, 48 encrypted bytes holding 20
            // clear bytes return 20.
            lSize = 0;
            
            // Boucle de recopie
            while (!fEnd) {
                
                int i = cis.read(ab);
                
                if (i>0) {
                    lSize += i;
                    ost.write(ab, 0, i);
                }
                else {
                    ost.flush();
                    fEnd = true;
                }
                
            }
            
        } catch (Throwable thw) {
            throw new IllegalStateException (thw);
        } finally {
            try {
                // Closing the CipherInputStream also closes ist. ost is flushed but left open.
                if (cis!=null) cis.close();
            } catch (Throwable thw) {
                throw new IllegalStateException(thw);
            }
        }
        
        return lSize;
        
    }
    
    /**
     * 
     * Chiffrement asymétrique d'un bloc d'octets.
     * @param abClear blocs d'octets à crypter.
     * @param crt certificat contenant la clef publique servant au chiffrement.
     * @return le tableau d'octets résultant du chiffrement des données d'entrées.
     */
    public static byte[] asymmetricCipher(
                                            byte[] abClear,
                                            Certificate crt ) {
    
        byte[] abEncrypted;
        
        try {
            // Enregistrement du fournisseur BouncyCastle s'il est absent
            if ( null == Security.getProvider("BC")) {                
                Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
            }
    
            // With OAEP and SHA-256, at most modulus minus 66 bytes can be encrypted: 190 bytes
            // for a 2048-bit key. Longer input fails in doFinal. The output is always one modulus
            // long, 256 bytes for 2048 bits.
            String sAlgorithm = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
            Cipher cph = Cipher.getInstance(sAlgorithm, "BC"); 
            
            // A certificate whose key is not RSA fails on this cast, and the error is wrapped.
            RSAPublicKey pbk = (RSAPublicKey)crt.getPublicKey();
            cph.init(Cipher.ENCRYPT_MODE, pbk);
            cph.update(abClear);
            abEncrypted = cph.doFinal();
            
        } catch (Throwable thw) {
            throw new IllegalStateException (thw);
        }
        
        return abEncrypted;
    }
    
    /**
     * 
     * Déchiffrement asymétrique d'un bloc d'octets.
     * @param abEncrypted blocs d'octets à décrypter.
     * @param rpk clef privée servant au déchiffrement.
     * @return le tableau d'octets résultant du déchiffrement des données d'entrées.
     */
    public static byte[] asymetricDecipher(
                                            byte[] abEncrypted,
                                            RSAPrivateKey rpk) {
        
        byte[] abClear;
                        
        try {
            // Enregistrement du fournisseur BouncyCastle s'il est absent
            if ( null == Security.getProvider("BC")) {                
                Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
            }
            
            // This must stay identical to the algorithm and provider used in asymmetricCipher,
            // since providers can differ on the OAEP digest settings.
            String sAlgorithm = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
            Cipher cph = Cipher.getInstance(sAlgorithm, "BC"); 
            
            
            cph.init(Cipher.DECRYPT_MODE, rpk);
            cph.update(abEncrypted);
            
            abClear = cph.doFinal();
            
        } catch (Throwable thw) {
            throw new IllegalStateException (thw);
        }

        
        return abClear;
    }
    
    /**
     * Calcul du message MD5 (librairie "intégrée").
     * @param abData les données pour le calcul du MD5.
     * @return le MD5 (16 octets).
     */
    public static byte[] getMD5(byte[] abData) {
        
        byte[] abMDG;
        
        // A null input returns null instead of throwing. An empty array still yields a 16-byte
        // digest.
        if (abData == null) {
            abMDG=null;
        } else {
            try {                
                MessageDigest mdg = MessageDigest.getInstance("MD5");
                mdg.update(abData);
                abMDG = mdg.digest();
            
            } catch (Throwable thw) {
                throw new IllegalStateException (thw);
            }  
        }
    
        return abMDG;
    }
}
