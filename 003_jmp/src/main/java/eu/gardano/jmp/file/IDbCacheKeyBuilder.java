package eu.gardano.jmp.file;

/**
 * Interface for custom Key build
 * used by the serialised list into cache
 * method : buildKey
 */
public interface IDbCacheKeyBuilder {
    /**
     * This method must use the binary datas
     * to regenerate the object key
     *
     * @param ab Represent a binary key previously stored in cache
     * @return Instance of object key used by cache list
     */
	public Object buildKey(byte[] ab);

	
}
