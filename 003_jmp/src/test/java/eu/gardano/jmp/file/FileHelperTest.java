/*
 * Tests FileHelper: saving and reloading a map as UTF-8 properties, setting environment variables
 * that System.getenv and child processes then see, replacing characters in file names, and listing
 * and emptying directory trees. The directory test builds a tree with a read-only folder and a
 * symbolic link to a folder outside it. It checks that listing changes no permissions and that
 * cleaning removes the link without touching the link's target. The tests need POSIX permissions,
 * symbolic links and a true command on the path.
 */
package eu.gardano.jmp.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.gardano.jmp.text.Translater;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileHelperTest
{
	@TempDir
	File _filTmp;

	@Test
	void utf8PropertiesRoundTrip() throws Exception
	{
		HashMap<String, String> hmp = new HashMap<>();
		// A non-ASCII value, and an '=' inside a value, must both survive the round trip.
		hmp.put("city", "Montréal");
		hmp.put("greeting", "Ça va = très bien");
		File fil = new File(_filTmp, "settings.properties");
		FileHelper.saveUtf8Properties(fil, hmp);
		assertEquals(hmp, FileHelper.loadUtf8Properties(fil));
	}

	@Test
	void environmentIsSet() throws Exception
	{
		// PATH is read before the change so the test can check it is kept.
		String sPath = System.getenv("PATH");
		FileHelper.setEnv(Map.of("JMP_FILEHELPER_TEST", "défini"));
		assertEquals("défini", System.getenv("JMP_FILEHELPER_TEST"));
		// The other variables stay, and a process still starts with them
		assertEquals(sPath, System.getenv("PATH"));
		// A process started after the change runs and exits with 0.
		assertEquals(0, new ProcessBuilder("true").start().waitFor());
	}

	@Test
	void fileNamesAreFiltered()
	{
		// Each character gets its own replacement: & gives et, : gives -, % gives pc, ? gives _, <
		// and > give ( and ), | gives +, ; gives , and the double quote a single quote.
		assertEquals("Tom et Jerry- 50pc _1 (a)+b,c 'd'", FileHelper.filterFileName("Tom & Jerry: 50% ?1 <a>|b;c \"d\""));
	}

	@Test
	void directoriesAreListedAndCleaned() throws Exception
	{
		Translater.getInstance(Locale.ENGLISH);
		File filRoot = new File(_filTmp, "root");
		Files.createDirectories(new File(filRoot, "a/b").toPath());
		Files.createDirectories(new File(filRoot, "c").toPath());
		Files.write(new File(filRoot, "a/b/file.txt").toPath(), "x".getBytes());
		// Listing leaves a read-only directory as it is
		Path pthC = new File(filRoot, "c").toPath();
		Files.setPosixFilePermissions(pthC, PosixFilePermissions.fromString("r-xr-xr-x"));
		// Cleaning deletes a link to a directory elsewhere, not what it points to
		File filOutside = new File(_filTmp, "outside");
		Files.createDirectories(filOutside.toPath());
		Files.write(new File(filOutside, "kept.txt").toPath(), "x".getBytes());
		Files.createSymbolicLink(new File(filRoot, "link").toPath(), filOutside.toPath());

		List<String> lst = new ArrayList<>();
		// The list gets every directory below filRoot, nested ones and the link to a directory
		// included, but not filRoot itself and not files.
		FileHelper.getDirectories(filRoot, lst);
		assertEquals(Set.of(filRoot + "/a", filRoot + "/a/b", filRoot + "/c", filRoot + "/link"), new HashSet<>(lst));
		assertEquals("r-xr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(pthC)));

		// With false, a directory that is not empty is refused with this message.
		IllegalArgumentException iae = assertThrows(IllegalArgumentException.class, () -> FileHelper.cleanDirectory(filRoot, false));
		assertEquals("The directory " + filRoot + " isn't empty.", iae.getMessage());
		// With true the content goes but filRoot stays, and kept.txt behind the link is untouched.
		FileHelper.cleanDirectory(filRoot, true);
		assertTrue(filRoot.isDirectory());
		assertEquals(0, filRoot.list().length);
		assertTrue(new File(filOutside, "kept.txt").exists());

		File filMissing = new File(_filTmp, "missing");
		// A missing start directory is refused with IllegalArgumentException.
		iae = assertThrows(IllegalArgumentException.class, () -> FileHelper.getDirectories(filMissing, new ArrayList<>()));
		assertEquals("File " + filMissing + " not found.", iae.getMessage());
	}
}
