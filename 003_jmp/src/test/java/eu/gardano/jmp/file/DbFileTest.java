/*
 * Tests DbFile, a store of byte records by key, kept in an index file and a data file named after
 * a base name in a folder. The first test writes, overwrites and deletes records, reads the
 * fragmentation figures, reloads, packs and purges, and loads the files again after each step to
 * check what reached disk. The second feeds it a foreign index, a cut data file and a too-short
 * entry, and checks the exception types and messages. The third checks the order of
 * CloneableString keys.
 */
package eu.gardano.jmp.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.gardano.jmp.text.Translater;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DbFileTest
{
	@TempDir
	File _filTmp;

	// Each record is "key=value"; the key is read back from it
	private static final IKeyBuilder KEYS = ab -> new CloneableString(new String(ab).split("=")[0]);

	private static Translater english()
	{
		return Translater.getInstance(Locale.ENGLISH);
	}

	private static CloneableString key(String s)
	{
		return new CloneableString(s);
	}

	private static List<String> names(DbFile dbf)
	{
		// The keys as plain strings, in the order keys() returns them.
		return dbf.keys().stream().map(k -> ((CloneableString) k).get()).collect(Collectors.toList());
	}

	@Test
	void recordsArePutReadDeletedReloadedAndPacked() throws Exception
	{
		DbFile dbf = DbFile.createDbFile(english(), null, _filTmp, "people", KEYS);
		// putData returns true for a new key and false when it replaces an existing one, as the
		// second ada shows.
		assertTrue(dbf.putData(key("bob"), "bob=Bob".getBytes()));
		assertTrue(dbf.putData(key("ada"), "ada=Ada".getBytes()));
		assertTrue(dbf.putData(key("cy"), "cy=Cy".getBytes()));
		assertFalse(dbf.putData(key("ada"), "ada=Ada Lovelace".getBytes()));
		assertTrue(dbf.deleteData(key("bob")));
		// Deleting an unknown key returns false and changes nothing.
		assertFalse(dbf.deleteData(key("nobody")));

		assertArrayEquals("ada=Ada Lovelace".getBytes(), dbf.getData(key("ada")));
		assertNull(dbf.getData(key("bob")));
		assertEquals(List.of("ada", "cy"), names(dbf));
		assertEquals(2, dbf.count());
		assertEquals(1, dbf.deletedCount());
		// These figures follow three new keys, one overwrite and one delete; the data file has
		// unused space left, so its figure is above 0.
		assertEquals(50.0, dbf.getIndexFragmentation());
		assertTrue(dbf.getDataFragmentation() > 0);

		// loadOrCreate finds the existing files and loads them instead of starting empty.
		DbFile dbfLoaded = DbFile.loadOrCreate(english(), null, _filTmp, "people", KEYS);
		assertEquals(List.of("ada", "cy"), names(dbfLoaded));
		assertArrayEquals("cy=Cy".getBytes(), dbfLoaded.getData(key("cy")));

		// After pack both fragmentation figures are 0, and the records still read back.
		dbfLoaded.pack();
		assertEquals(0.0, dbfLoaded.getIndexFragmentation());
		assertEquals(0.0, dbfLoaded.getDataFragmentation());
		assertArrayEquals("ada=Ada Lovelace".getBytes(), dbfLoaded.getData(key("ada")));
		assertTrue(dbfLoaded.deleteData(key("cy")));
		// A fresh load shows the delete made after pack is already on disk.
		DbFile dbfReloaded = DbFile.loadDbFile(english(), null, _filTmp, "people", KEYS);
		assertEquals(List.of("ada"), names(dbfReloaded));

		// purge empties the store on disk too, as the load that follows shows.
		dbfReloaded.purge();
		assertEquals(0, dbfReloaded.count());
		assertEquals(0, DbFile.loadDbFile(english(), null, _filTmp, "people", KEYS).count());
	}

	@Test
	void filesThatAreNotAValidDbFileAreRefusedWithTheirMessage() throws Exception
	{
		File filIndex = new File(_filTmp, "junk.idx");
		Files.write(filIndex.toPath(), "this is no DbFile index".getBytes());
		Files.write(new File(_filTmp, "junk.dta").toPath(), new byte[0]);
		IllegalStateException ise = assertThrows(IllegalStateException.class,
				() -> DbFile.loadDbFile(english(), null, _filTmp, "junk", KEYS));
		// The load wraps the failure in IllegalStateException, so the message is read from its
		// cause.
		assertEquals("The file " + filIndex + " isn't a DbFile index.", ise.getCause().getMessage());

		// A data file shorter than its index says
		DbFile.createDbFile(english(), null, _filTmp, "cut", KEYS).putData(key("ada"), "ada=Ada".getBytes());
		try (RandomAccessFile raf = new RandomAccessFile(new File(_filTmp, "cut.dta"), "rw"))
		{
			// Three bytes are fewer than the record the index places at offset 0.
			raf.setLength(3);
		}
		ise = assertThrows(IllegalStateException.class, () -> DbFile.loadDbFile(english(), null, _filTmp, "cut", KEYS));
		assertInstanceOf(IOException.class, ise.getCause());
		assertEquals("It is not possible to read in the DbFile cut from the offset 0", ise.getCause().getMessage());

		IllegalArgumentException iae = assertThrows(IllegalArgumentException.class,
				() -> DbFileEntry.deserialize(english(), null, new byte[3]));
		// Three bytes are too few for an entry, and the argument is refused.
		assertEquals("The parameter ab is invalid.", iae.getMessage());
	}

	@Test
	void nullKeysSortFirst()
	{
		// A null string sorts before any string, and two null keys compare equal.
		assertTrue(key("a").compareTo(key(null)) > 0);
		assertTrue(key(null).compareTo(key("a")) < 0);
		assertEquals(0, key(null).compareTo(key(null)));
		assertTrue(key("a").compareTo(key("b")) < 0);
	}
}
