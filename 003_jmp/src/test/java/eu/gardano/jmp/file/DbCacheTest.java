/*
 * Tests DbCache, a cache of fixed-size entries in a file, with an index whose keys a key builder
 * reads from the stored bytes. One scenario fills a cache of four entries, reads entries with and
 * without taking them out, updates and removes them, counts locks, then reloads the file to see
 * what was kept. A last step loads the file with no key builder. Entry writes 10 bytes and KEYS
 * reads the key from the first four, so the index key and Entry.buildKey are the same int.
 */
package eu.gardano.jmp.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DbCacheTest
{
	@TempDir
	File _filTmp;

	private static final int SIZE = 10;

	// An entry is a 4-byte ID followed by up to 6 bytes of text; the ID is its key
	private static class Entry implements IDbCacheEntry
	{
		private final int _iID;
		private final String _sText;

		Entry(int iID, String sText)
		{
			_iID = iID;
			_sText = sText;
		}

		public int getEntrySize()
		{
			return SIZE;
		}

		public Object buildKey()
		{
			return _iID;
		}

		public IDbCacheEntry deserialize(byte[] ab)
		{
			// Reads the int at offset 0 and the 6 ASCII bytes at offsets 4 to 9, trimming the
			// padding spaces that serialise adds.
			return new Entry(ByteBuffer.wrap(ab).getInt(), new String(ab, 4, 6, StandardCharsets.US_ASCII).trim());
		}

		public byte[] serialise()
		{
			// Left-aligns the text in 6 characters, so "ten" becomes "ten   "; every text in this
			// test has 6 characters or fewer, so 4 + 6 bytes fill the buffer exactly.
			return ByteBuffer.allocate(SIZE).putInt(_iID).put(String.format("%-6s", _sText).getBytes(StandardCharsets.US_ASCII)).array();
		}
	}

	/**
	 * Reads the same int that Entry.buildKey returns, so index keys match lookup keys.
	 */
	private static final IDbCacheKeyBuilder KEYS = ab -> ByteBuffer.wrap(ab).getInt();

	private static String text(byte[] ab)
	{
		// Decodes stored bytes through a throwaway Entry and returns their text part.
		return ((Entry) new Entry(0, "").deserialize(ab))._sText;
	}

	@Test
	void entriesArePutPeekedTakenUpdatedRemovedAndReloaded() throws Exception
	{
		File fil = new File(_filTmp, "cache.bin");
		DbCache dbc = DbCache.newCache(fil, SIZE, 4, KEYS);
		dbc.putData(new Entry(30, "thirty"));
		dbc.putData(new Entry(10, "ten"));
		dbc.putData(new Entry(20, "twenty"));
		dbc.putData(new Entry(40, "forty"));
		// All four slots are used, so the fifth put throws IllegalStateException.
		assertThrows(IllegalStateException.class, () -> dbc.putData(new Entry(50, "full")));
		assertEquals(0, dbc.getAvailableEntries());
		// Keys come back sorted whatever the insertion order 30, 10, 20, 40.
		assertEquals(List.of(10, 20, 30, 40), dbc.getKeysInAscendingOrder());

		// peekData reads without taking out; getData below takes the entry out, as containsKey
		// then shows.
		assertEquals("ten", text(dbc.peekData(10)));
		assertTrue(dbc.containsKey(10));
		// updateData returns the former bytes stored under the same key.
		assertEquals("twenty", text(dbc.updateData(new Entry(20, "vingt"))));
		assertEquals("vingt", text(dbc.peekData(20)));
		// An update larger than a row's data part is refused, and its neighbours stay whole
		Entry entBig = new Entry(20, "")
		{
			public byte[] serialise()
			{
				return ByteBuffer.allocate(SIZE + 5).putInt(20).array();
			}
		};
		// 15 bytes against a 10-byte row is refused, and entry 20 keeps "vingt".
		assertThrows(IllegalArgumentException.class, () -> dbc.updateData(entBig));
		assertEquals("vingt", text(dbc.peekData(20)));

		assertEquals("ten", text(dbc.getData(10)));
		assertFalse(dbc.containsKey(10));
		assertEquals("forty", text(dbc.remove(40)));
		assertFalse(dbc.containsKey(40));
		assertThrows(IllegalStateException.class, () -> dbc.peekData(40));
		// With 10 taken and 40 removed, 2 of the 4 slots are free.
		assertEquals(2, dbc.getAvailableEntries());

		// Each lockData adds one to the entry's count and each unlockData takes one off; while the
		// count is above zero, getData throws SecurityException.
		assertEquals(1, dbc.lockData(30));
		assertEquals(2, dbc.lockData(30));
		assertThrows(SecurityException.class, () -> dbc.getData(30));
		assertEquals(1, dbc.unlockData(30));
		assertEquals(0, dbc.unlockData(30));

		dbc.disable();
		assertFalse(dbc.isEnabled());
		DbCache dbcLoaded = DbCache.loadCache(fil, SIZE, KEYS);
		// Only 20 and 30 come back after the reload, with 2 free slots, so taking and removing
		// entries reached the file.
		assertEquals(List.of(20, 30), dbcLoaded.getKeysInAscendingOrder());
		assertEquals("thirty", text(dbcLoaded.peekData(30)));
		assertEquals(2, dbcLoaded.getAvailableEntries());
		dbcLoaded.disable();

		// With no key builder the cache has no index, and disable still closes it
		DbCache dbcNoIndex = DbCache.loadCache(fil, SIZE, null);
		assertFalse(dbcNoIndex.hasIndex());
		dbcNoIndex.disable();
		assertFalse(dbcNoIndex.isEnabled());
	}
}
