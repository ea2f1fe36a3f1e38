/*
 * Tests how SerpentStream cuts input into 16-byte Blocks. A plain stream ends with a padded last
 * block and then a block whose first byte is that last block's data length. A ciphered stream must
 * hold whole blocks only.
 */
package eu.gardano.cipher.serpent;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class SerpentStreamTest
{
	private static byte[] bytes(int iCount)
	{
		byte[] ab = new byte[iCount];
		for (int i = 0; i < iCount; i++)
		{
			ab[i] = (byte) (i + 1);
		}
		return ab;
	}

	private static List<Block> readAll(SerpentStream sst) throws Exception
	{
		// readBlock may give null while a partial block is pending
		List<Block> lst = new ArrayList<Block>();
		while (!sst.isStreamEnded())
		{
			Block blk = sst.readBlock();
			if (blk != null)
			{
				lst.add(blk);
			}
		}
		return lst;
	}

	@Test
	void plainStreamEndsWithPaddedAndLengthBlocks() throws Exception
	{
		// 21 bytes give a full block, then a block with 5 data bytes padded to full, then a length
		// block holding 5 = 21 - 16.
		byte[] ab = bytes(21);
		List<Block> lst = readAll(new SerpentStream(new ByteArrayInputStream(ab), false));
		assertEquals(3, lst.size());
		assertArrayEquals(Arrays.copyOfRange(ab, 0, 16), lst.get(0).toArray());
		assertTrue(lst.get(1).isFull());
		assertArrayEquals(Arrays.copyOfRange(ab, 16, 21), Arrays.copyOfRange(lst.get(1).toArray(), 0, 5));
		assertEquals(5, lst.get(2).toArray()[0]);

		// With 32 bytes the last data block is full, and the length block holds 16, not 0.
		ab = bytes(32);
		lst = readAll(new SerpentStream(new ByteArrayInputStream(ab), false));
		assertEquals(3, lst.size());
		assertArrayEquals(Arrays.copyOfRange(ab, 16, 32), lst.get(1).toArray());
		assertEquals(16, lst.get(2).toArray()[0]);
	}

	@Test
	void cipheredStreamGivesWholeBlocksOnly() throws Exception
	{
		byte[] ab = bytes(32);
		// Ciphered input gets no length block: 32 bytes make exactly two blocks.
		List<Block> lst = readAll(new SerpentStream(new ByteArrayInputStream(ab), true));
		assertEquals(2, lst.size());
		assertArrayEquals(Arrays.copyOfRange(ab, 16, 32), lst.get(1).toArray());

		// With 20 bytes there is one block of 16, then null while 4 bytes are pending, then
		// StreamCorruptedException because the input ends mid-block.
		SerpentStream sst = new SerpentStream(new ByteArrayInputStream(bytes(20)), true);
		assertEquals(16, sst.readBlock().getBlockSize());
		assertNull(sst.readBlock());
		assertThrows(StreamCorruptedException.class, sst::readBlock);
	}
}
