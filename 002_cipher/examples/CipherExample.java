/*
 * Encrypts the first argument, or a default text, as UTF-8 with a fresh 256-bit AES key and a
 * random IV through Engine. It deciphers the result with the same key and IV, then prints the hex
 * ciphertext, the recovered text and the hex SHA-256 of the original.
 */
import eu.gardano.cipher.Engine;
import eu.gardano.jmp.text.Converter;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Example: AES-encrypt and decrypt a text with Engine, then print its SHA-256.
 */
public class CipherExample
{
  public static void main(String[] args) throws Exception
  {
    String sText = args.length > 0 ? args[0] : "Hello, CipherLib";
    KeyGenerator kgn = KeyGenerator.getInstance("AES");
    kgn.init(256);
    SecretKey sky = kgn.generateKey();
    byte[] abIV = Engine.getRandomIV();

    byte[] abCipher = Engine.symmetricCipher(sText.getBytes("UTF-8"), sky, abIV);
    String sBack = new String(Engine.symmetricDecipher(abCipher, sky, abIV), "UTF-8");

    System.out.println("Ciphered : " + Converter.toHexaLowerCase(abCipher));
    System.out.println("Deciphered: " + sBack);
    System.out.println("SHA-256  : " + Converter.toHexaLowerCase(Engine.getSHA256(sText.getBytes("UTF-8"))));
  }
}
