/*
 * Contract for a cache entry that gives its byte size and key and converts to and from bytes.
 */
package eu.gardano.jmp.file;

public interface IDbCacheEntry {
	int getEntrySize();
	Object buildKey();
	IDbCacheEntry deserialize(byte[] ab);
	byte[] serialise();
}
