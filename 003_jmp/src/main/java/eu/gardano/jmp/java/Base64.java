package eu.gardano.jmp.java;

/**
 * Encodage Base64 standard, sans saut de ligne, confié à java.util.Base64.
 */
public class Base64
{
    public static String encode(byte[] ab)
    {
        return java.util.Base64.getEncoder().encodeToString(ab);
    }

    /**
     * Une chaîne invalide lève IllegalArgumentException.
     */
    public static byte[] decode(String s)
    {
        return java.util.Base64.getDecoder().decode(s);
    }
}
