/*
 * Binary tree node whose public constructor demands both children; the protected constructor
 * leaves them null for Leaf to use.
 */
package eu.gardano.cipher.huffman;

import java.io.Serializable;

public class InternalNode implements  Serializable{
	
	public final InternalNode _ndeLeft;
	public final InternalNode _ndeRight;
	
	protected InternalNode(){
		_ndeLeft = null;
		_ndeRight = null;
	}
	
	public InternalNode(InternalNode ndeLeft, InternalNode ndeRight){
		if((ndeLeft==null) || (ndeRight==null)){
			throw new IllegalArgumentException("InternalNode ndeLeft == null || InternalNode ndeRight = null");
		}
		_ndeLeft = ndeLeft;
		_ndeRight = ndeRight;
	}
	
}
