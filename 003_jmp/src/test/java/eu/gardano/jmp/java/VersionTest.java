/*
 * Checks a version command's output by running its main method while standard output goes to a
 * buffer. run swaps System.out for an in-memory stream and restores it in a finally block, so an
 * exception thrown by main still leaves System.out as it was. checkVersionCommand asserts on the
 * short form, then on the boxed form given by -l.
 */
package eu.gardano.jmp.java;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

public class VersionTest
{
    private static String run(Consumer<String[]> cnsMain, String... args)
    {
        PrintStream pstOut = System.out;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Autoflush is on, so the text is in the buffer when run reads it.
        System.setOut(new PrintStream(bos, true));
        try
        {
            cnsMain.accept(args);
        }
        finally
        {
            System.setOut(pstOut);
        }
        return bos.toString();
    }

    /**
     * A version command prints its number alone, and with -l the copyright box, the short version
     * and the detail. Shared with cipher's version test.
     */
    public static void checkVersionCommand(Consumer<String[]> cnsMain, String sVersion)
    {
        // With no arguments the trimmed output is the version string alone.
        assertEquals(sVersion, run(cnsMain).trim());

        // The first output line must be a +---+ border and the second a framed line holding the
        // version at the same width; the fifth holds the version again, and the sixth is not empty
        // and has no "[?" in it.
        String[] asLines = run(cnsMain, "-l").split("\\R");
        assertTrue(asLines[0].matches("\\+-+\\+"));
        assertTrue(asLines[1].startsWith("| ") && asLines[1].endsWith(" |") && asLines[1].contains(sVersion));
        assertEquals(asLines[0].length(), asLines[1].length());
        assertTrue(asLines[4].contains(sVersion));
        assertTrue(!asLines[5].isEmpty() && !asLines[5].contains("[?"));
    }

    @Test
    void printsTheVersionAndWithLTheBox()
    {
        checkVersionCommand(Version::main, "1.1.6");
    }
}
