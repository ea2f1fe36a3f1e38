/*
 * End node holding a non-negative symbol; its inherited children stay null.
 */
package eu.gardano.cipher.huffman;

import java.io.Serializable;

public class Leaf extends InternalNode implements  Serializable{
	
	public final int _iSymbol;
	
	public Leaf(int iSymbol){
		super();
		if(iSymbol<0){
			throw new IllegalArgumentException("int iSymbol < 0");
		}else{
			_iSymbol = iSymbol;
		}
	}
}
