/*
 * Key that can be compared with other keys and returns a copy of itself through deepCopy.
 */
package eu.gardano.jmp.file;

public interface IDbKey extends Comparable<IDbKey>{
	IDbKey deepCopy();
}
