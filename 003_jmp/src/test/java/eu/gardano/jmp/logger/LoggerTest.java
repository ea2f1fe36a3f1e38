/*
 * Tests the loggers: TeeFileLogger writing to a file with a severity filter, VolatileLogger
 * writing to standard error in a given locale or writing nothing, and a Trace built from an
 * exception. Lines end in "> [severity] [context] message" with the labels in the logger's locale,
 * so the asserts match line endings and not the leading part.
 */
package eu.gardano.jmp.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoggerTest
{
	@TempDir
	File _filTmp;

	@Test
	void teeFileLoggerWritesTranslatedAndFilteredTraces() throws Exception
	{
		File fil = new File(_filTmp, "app.log");
		Files.write(fil.toPath(), "old line\n".getBytes(StandardCharsets.UTF_8));

		// A negative rotation starts a fresh file
		TeeFileLogger tfl = TeeFileLogger.loadInstance(Locale.ENGLISH, false, fil, -1);
		// loadInstance also makes the new logger the one getInstance returns.
		assertSame(tfl, TeeFileLogger.getInstance());
		tfl.error("disk full", TraceContext.Technical);
		// Given no context, a trace shows as Undefined.
		tfl.warning("no context");
		// Debug is below the filter at this point and is dropped; after setTraceFilterLevel(Debug)
		// the next debug trace is written.
		tfl.debug("hidden");
		tfl.setTraceFilterLevel(TraceSeverity.Debug);
		tfl.debug("shown", TraceContext.Functionnal);

		List<String> lstLines = Files.readAllLines(fil.toPath(), StandardCharsets.UTF_8);
		// The old line is gone, leaving only the three kept traces.
		assertEquals(3, lstLines.size());
		assertTrue(lstLines.get(0).endsWith("> [Error] [Technical] disk full"), lstLines.get(0));
		assertTrue(lstLines.get(1).endsWith("> [Warning] [Undefined] no context"), lstLines.get(1));
		// The enum constant Functionnal prints as "Functional" in English.
		assertTrue(lstLines.get(2).endsWith("> [Debug] [Functional] shown"), lstLines.get(2));
	}

	@Test
	void volatileLoggerWritesToStandardError()
	{
		PrintStream pstErr = System.err;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		System.setErr(new PrintStream(bos, true, StandardCharsets.UTF_8));
		try
		{
			new VolatileLogger(Locale.FRENCH, true).error("panne");
			// With false the logger writes nothing to standard error, as the last assert checks.
			new VolatileLogger(Locale.FRENCH, false).error("silence");
		}
		finally
		{
			System.setErr(pstErr);
		}
		String s = bos.toString(StandardCharsets.UTF_8);
		// French labels: Erreur for the severity, Indéfini for the missing context.
		assertTrue(s.trim().endsWith("> [Erreur] [Indéfini] panne"), s);
		assertFalse(s.contains("silence"));
	}

	@Test
	void traceFromExceptionCarriesItsCauseChain()
	{
		Trace trc = new Trace(new IllegalStateException("top", new IOException("root")));
		// Each exception appears as "(class) message", its cause on the next line after "  <-- ";
		// the details hold the stack trace with its "Caused by" part.
		assertEquals("(java.lang.IllegalStateException) top\n  <-- (java.io.IOException) root", trc.getMessage());
		assertEquals(TraceSeverity.Error, trc.getSeverity());
		// A trace built from an exception gets Error severity and the Development context.
		assertEquals(TraceContext.Development, trc.getContext());
		assertTrue(trc.getDetails().contains("Caused by: java.io.IOException: root"));
	}
}
