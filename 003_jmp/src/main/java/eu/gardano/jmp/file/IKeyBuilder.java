/*
 * Rebuilds an IDbKey from its byte form.
 */
package eu.gardano.jmp.file;

public interface IKeyBuilder {
	IDbKey buildKey(byte[] ab);
}
