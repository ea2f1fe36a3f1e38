/*
 * Handles one client message; returning true ends the DialogTask loop.
 */
package eu.gardano.jmp.net;

import java.io.IOException;

public interface ICommandExecutor {
	public boolean execute(byte[] ab, 
						   Channel chn) throws IOException;
}
