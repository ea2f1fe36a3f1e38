/*
 * Decodes one symbol per read call by walking the code tree from its root, left on bit 0 and right
 * on bit 1, until a leaf. Bits come from the given BitInputStream, so each read continues where
 * the previous one stopped.
 */
package eu.gardano.cipher.huffman;

import java.io.EOFException;
import java.io.IOException;

public class HuffmanDecoder {

	private final BitInputStream _bis;
	
	public final CodeTree _ctrTree;
	

	public HuffmanDecoder(BitInputStream bis, CodeTree ctr){
		if(bis==null){
			throw new NullPointerException("BitInputStream bis = null");
		}
		if(ctr==null){
			throw new NullPointerException("CodeTree ctr = null");
		}
		_bis = bis;
		_ctrTree = ctr;
	}
	
	public CodeTree getCodeTree(){
		return _ctrTree;
	}
	
	
	public int read()
			throws IOException{
		InternalNode ndeNext;
		if(_ctrTree==null){
			throw new NullPointerException("Code tree is null");
		}
		InternalNode indCurrent = _ctrTree._indRoot;
		// If the stream ends before a leaf is reached, the loop stops and EOFException is thrown;
		// bits already taken are not given back.
		for(boolean fEnd = false; !fEnd;){
			int i = _bis.read();
			if(i<0){
				fEnd = true;
				continue;
			}
			switch(i){
				case 0:
					ndeNext = indCurrent._ndeLeft;
					break;
				case 1:
					ndeNext = indCurrent._ndeRight;
					break;
				default:
					throw new IllegalStateException();
			}
			switch(ndeNext.getClass().getSimpleName()){
				case "Leaf" :
					return ((Leaf)ndeNext)._iSymbol;
				case "InternalNode" :
					indCurrent = ndeNext;
					break;
				default :
					throw new IllegalStateException();
			}
		}
		throw new EOFException();
	}

}
