/*
 * Joins two byte arrays into a newly allocated one holding all of the first, followed by all or
 * only a prefix of the second.
 */
package eu.gardano.jmp.text;

public class ArrayHelper
{
	public static byte[] concatBytes(byte[] abFirst, byte[] abSecond,
									 int iSecondLength)
	{
		// The count must lie in 0..abSecond.length; for example, 3 and 5 bytes with a count of 2
		// give 5 bytes, and a count of 0 copies abFirst.
		if (iSecondLength < 0 || iSecondLength > abSecond.length)
		{
			throw new IllegalArgumentException();
		}
		byte[] ab = new byte[abFirst.length + iSecondLength];
		System.arraycopy(abFirst, 0, ab, 0, abFirst.length);
		System.arraycopy(abSecond, 0, ab, abFirst.length, iSecondLength);
		return ab;
	}

	public static byte[] concatBytes(byte[] abFirst, byte[] abSecond)
	{
		byte[] ab = new byte[abFirst.length + abSecond.length];
		System.arraycopy(abFirst, 0, ab, 0, abFirst.length);
		System.arraycopy(abSecond, 0, ab, abFirst.length, abSecond.length);
		return ab;
	}
}
