/*
 * Checks that Version's main prints version 1.5.3, through the shared jmp check.
 */
package eu.gardano.cipher.java;

import org.junit.jupiter.api.Test;

class VersionTest
{
	@Test
	void printsTheVersionAndWithLTheBox()
	{
		eu.gardano.jmp.java.VersionTest.checkVersionCommand(Version::main, "1.5.3");
	}
}
