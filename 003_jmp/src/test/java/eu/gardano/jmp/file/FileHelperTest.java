package eu.gardano.jmp.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.gardano.jmp.text.Translater;

import java.io.File;
import java.nio.file.Files;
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
		hmp.put("city", "Montréal");
		hmp.put("greeting", "Ça va = très bien");
		File fil = new File(_filTmp, "settings.properties");
		FileHelper.saveUtf8Properties(fil, hmp);
		assertEquals(hmp, FileHelper.loadUtf8Properties(fil));
	}

	@Test
	void environmentIsSet() throws Exception
	{
		FileHelper.setEnv(Map.of("JMP_FILEHELPER_TEST", "défini"));
		assertEquals("défini", System.getenv("JMP_FILEHELPER_TEST"));
	}

	@Test
	void fileNamesAreFiltered()
	{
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

		List<String> lst = new ArrayList<>();
		FileHelper.getDirectories(filRoot, lst);
		assertEquals(Set.of(filRoot + "/a", filRoot + "/a/b", filRoot + "/c"), new HashSet<>(lst));

		IllegalArgumentException iae = assertThrows(IllegalArgumentException.class, () -> FileHelper.cleanDirectory(filRoot, false));
		assertEquals("The directory " + filRoot + " isn't empty.", iae.getMessage());
		FileHelper.cleanDirectory(filRoot, true);
		assertTrue(filRoot.isDirectory());
		assertEquals(0, filRoot.list().length);

		File filMissing = new File(_filTmp, "missing");
		iae = assertThrows(IllegalArgumentException.class, () -> FileHelper.getDirectories(filMissing, new ArrayList<>()));
		assertEquals("File " + filMissing + " not found.", iae.getMessage());
	}
}
