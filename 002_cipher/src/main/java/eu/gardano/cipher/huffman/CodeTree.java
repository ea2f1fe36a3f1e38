/*
 * Holds a binary prefix-code tree and a table from each symbol to its bit path, filled once at
 * construction by a depth-first walk where a left step adds 0 and a right step adds 1. Trees are
 * written and read with Java object serialization. Reads go through a class filter limited to the
 * tree's own node types and a few java classes.
 */
package eu.gardano.cipher.huffman;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Un arbre pour le codage ou le decodage.
 *
 */
public class CodeTree implements Serializable{

	public final InternalNode _indRoot;
	private List<List<Integer>> _lstCodes;
	
	/**
	 * Accepts only the listed classes while reading; the trailing "!*" rejects every other class.
	 */
	private static final ObjectInputFilter CODE_TREE_FILTER = ObjectInputFilter.Config.createFilter(
			"eu.gardano.cipher.huffman.CodeTree;"
			+ "eu.gardano.cipher.huffman.InternalNode;"
			+ "eu.gardano.cipher.huffman.Leaf;"
			+ "java.util.ArrayList;java.lang.Integer;java.lang.Number;java.lang.Object;!*");
	
	private static ObjectInputStream openCodeTreeStream(InputStream ist)
			throws IOException{
		ObjectInputStream ois = new ObjectInputStream(ist);
		ois.setObjectInputFilter(CODE_TREE_FILTER);
		return ois;
	}
	
	/**
	 * iSymbolLimit sets the table size, so leaf symbols must lie in 0 to iSymbolLimit-1; a symbol
	 * with no leaf keeps its null slot and getCode rejects it.
	 */
	public CodeTree(InternalNode root, int iSymbolLimit){
		if(root==null){
			throw new IllegalArgumentException("InternalNode root = null");
		}
		_indRoot = root;
		_lstCodes = new ArrayList<List<Integer>>();
		for(int i=0; i<iSymbolLimit; i++){
			_lstCodes.add(null);
		}
		buildCodeList(root, new ArrayList<Integer>());
	}
	
	
	/**
	 * lstPrefix is shared down the recursion: each bit is added before descending and removed
	 * after, so it always holds the path to the current node. Dispatch uses the simple class name,
	 * so any subclass falls to the default and throws. Example: root with left leaf 5 and right
	 * node over leaves 2 and 7 gives 5 -> [0], 2 -> [1,0], 7 -> [1,1].
	 */
	private void buildCodeList(InternalNode ind, List<Integer> lstPrefix){
		if(ind==null){
			throw new IllegalArgumentException("InternalNode ind = null");
		}
		switch(ind.getClass().getSimpleName()){
			case "InternalNode" :
				lstPrefix.add(0);
				buildCodeList(ind._ndeLeft, lstPrefix);
				lstPrefix.remove(lstPrefix.size()-1);
				
				lstPrefix.add(1);
				buildCodeList(ind._ndeRight, lstPrefix);
				lstPrefix.remove(lstPrefix.size()-1);
				break;
			case "Leaf" :
				Leaf lef = (Leaf) ind;
				if(lef._iSymbol>=_lstCodes.size()){
					throw new IllegalArgumentException("Symbol exceeds symbol limit");
				}
				if(_lstCodes.get(lef._iSymbol)!=null){
					throw new IllegalArgumentException("Symbol has more than one code");
				}
				// Copied because lstPrefix keeps changing after this leaf.
				_lstCodes.set(lef._iSymbol, new ArrayList<Integer>(lstPrefix));
				break;
			default :
				throw new IllegalArgumentException("ind.getClass().getName() != \"InternalNode\" "
						+ "&& \"ind.getClass().getName() != \"Leaf\"");
		}
	}

	/**
	 * Returns the stored list itself, so caller changes alter the table; a symbol at or above the
	 * limit fails inside List.get.
	 */
	public List<Integer> getCode(int iSymbol){
		if(iSymbol<0){
			throw new IllegalArgumentException("int iSymbol < 0");
		}
		if(_lstCodes.get(iSymbol)==null){
			throw new IllegalArgumentException(String.format("int iSymbol = %d : ?", iSymbol));
		}
		return _lstCodes.get(iSymbol);
	}
	
	
	public void serializeToFile(File fil)
			throws IOException{
		try (FileOutputStream fos = new FileOutputStream(fil);
				ObjectOutputStream oos = new ObjectOutputStream(fos);) {
			oos.writeObject(this);
		}
	}
	
	public byte[] serializeToBytesArray()
			throws IOException{
		try (ByteArrayOutputStream bao = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(bao);) {
			oos.writeObject(this);
			return bao.toByteArray();
		}
	}
	
	/**
	 * Both loaders cast the read object to CodeTree, so another object type ends in
	 * ClassCastException.
	 */
	public static CodeTree loadSerializedForm(File fil)
			throws IOException, ClassNotFoundException{
		try (FileInputStream fis = new FileInputStream(fil);
				ObjectInputStream ois = openCodeTreeStream(fis);) {
			return(CodeTree)ois.readObject();
		}
	}

	public static CodeTree loadSerializedForm(byte[] ab)
			throws IOException, ClassNotFoundException{
		try (ByteArrayInputStream bai = new ByteArrayInputStream(ab);
				ObjectInputStream ois = openCodeTreeStream(bai);) {
			return(CodeTree)ois.readObject();
		}
	}

}
