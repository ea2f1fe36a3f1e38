/*
 * Checks that Translater answers from the bundle of the requested locale, falls back to the
 * default locale's bundle, and returns the key wrapped in "[?" and "?]" when no bundle has it. It
 * also checks that TranslaterBundle reads a UTF-8 key=value file, skipping lines that are not
 * pairs.
 */
package eu.gardano.jmp.text;

import static org.junit.jupiter.api.Assertions.assertEquals;

import eu.gardano.jmp.Strings_en;
import eu.gardano.jmp.Strings_fr;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TranslaterTest
{
	@TempDir
	File _filTmp;

	@Test
	void lookupsByLocaleWithFallback()
	{
		Translater trn = Translater.getInstance(Locale.ENGLISH);
		trn.addBundle(new Strings_fr().buildBundle());
		trn.addBundle(new Strings_en().buildBundle());

		assertEquals("Avertissement", trn.getString("Warning", Locale.FRENCH));
		assertEquals("Warning", trn.getString("Warning", Locale.ENGLISH));
		// No German bundle: the default locale's one answers
		assertEquals("Warning", trn.getString("Warning", Locale.GERMAN));
		assertEquals("[?NoSuchKey?]", trn.getString("NoSuchKey", Locale.FRENCH));

		// The test expects getInstance to change the default locale of the instance trn already
		// refers to, so the lookup without a locale now answers in French.
		Translater.getInstance(Locale.FRENCH);
		assertEquals("Avertissement", trn.getString("Warning"));
	}

	@Test
	void bundleLoadsUtf8KeyValueFile() throws Exception
	{
		File fil = new File(_filTmp, "strings_fr.txt");
		// The file holds a # comment, a pair, a blank line, a line without '=', and a pair whose
		// value contains '='. Only the two pairs are kept, and each is split at its first '='.
		Files.write(fil.toPath(), "# commentaire\nGreeting=Bonjour à tous\n\nno separator\nSum=a=b\n".getBytes(StandardCharsets.UTF_8));

		TranslaterBundle tbn = TranslaterBundle.load(Locale.FRENCH, fil);
		assertEquals(Locale.FRENCH, tbn.getLocale());
		assertEquals("Bonjour à tous", tbn.getString("Greeting"));
		assertEquals("a=b", tbn.getString("Sum"));
		assertEquals(2, tbn.getDictionary().size());
	}
}
