package eu.gardano.jmp.text;

import java.util.regex.Pattern;

public class Converter
{
	/** Fields **/
	private static final Pattern _patEmail = Pattern.compile("^[^@\\s]+@[^@\\s.]+(\\.[^@\\s.]+)*$");

	/**
	 * Two lowercase hexadecimal digits a byte, with no separator.
	 */
	public static String toHexaLowerCase(byte[] ab)
	{
		StringBuilder sbl = new StringBuilder(ab.length * 2);
		for (byte b : ab)
		{
			sbl.append(String.format("%02x", b));
		}
		return sbl.toString();
	}

	/**
	 * Big-endian: the most significant byte first.
	 */
	public static byte[] intToBytes(int iValue)
	{
		return new byte[] { (byte) (iValue >>> 24), (byte) (iValue >>> 16), (byte) (iValue >>> 8), (byte) iValue };
	}

	/**
	 * Reads the first 4 bytes only, so a longer array may be passed.
	 */
	public static int bytesToInt(byte[] ab)
	{
		return ((ab[0] & 0xFF) << 24) | ((ab[1] & 0xFF) << 16) | ((ab[2] & 0xFF) << 8) | (ab[3] & 0xFF);
	}

	public static byte[] longToBytes(long lValue)
	{
		byte[] ab = new byte[8];
		for (int i = 7; i >= 0; i--)
		{
			ab[i] = (byte) lValue;
			lValue >>>= 8;
		}
		return ab;
	}

	public static long bytesToLong(byte[] ab)
	{
		long lValue = 0;
		for (int i = 0; i < 8; i++)
		{
			lValue = (lValue << 8) | (ab[i] & 0xFF);
		}
		return lValue;
	}

	/**
	 * A local part, an '@', then a domain of one or more dot-separated labels.
	 */
	public static boolean isEmailValid(String sEmail)
	{
		return _patEmail.matcher(sEmail).matches();
	}
}
