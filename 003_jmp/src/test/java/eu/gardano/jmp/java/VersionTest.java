package eu.gardano.jmp.java;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class VersionTest
{
    private static String run(String... args)
    {
        PrintStream pstOut = System.out;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bos, true));
        try
        {
            Version.main(args);
        }
        finally
        {
            System.setOut(pstOut);
        }
        return bos.toString();
    }

    @Test
    void printsTheVersionAndWithLTheBox()
    {
        assertEquals("1.1.6", run().trim());

        String[] asLines = run("-l").split("\\R");
        assertTrue(asLines[0].matches("\\+-+\\+"));
        assertTrue(asLines[1].matches("\\| .*1\\.1\\.6.* \\|"));
        assertEquals(asLines[0].length(), asLines[1].length());
        assertTrue(asLines[4].contains("1.1.6"));
        assertTrue(!asLines[5].isEmpty() && !asLines[5].contains("[?"));
    }
}
