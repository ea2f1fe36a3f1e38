package eu.gardano.jmp.data;

import eu.gardano.jmp.Strings_en;
import eu.gardano.jmp.Strings_fr;
import eu.gardano.jmp.text.Translater;
import eu.gardano.jmp.text.TranslaterBundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * <b>File type : </b> java<br>
 * <b>File name : </b>SerializableTree.java<br>
 * <b>Packages : </b>eu.gardano.jmp.data<br>
 * <b>Project title : </b>jMyPhoneBook<br>
 * <b>File description : </b>Serializable tree.<br>
 */
public class SerializableTree implements Serializable {
	/**
	 * Unique identifier.
	 */
	private long _lID;

	/**
	 * Parent.
	 */
	private SerializableTree _treParent;

	/**
	 * Children.
	 */
	private List<SerializableTree> _lstChildren;

	/**
	 * Node data.
	 */
	private Serializable _objData;

	/**
	 * Node is open.
	 */
	private boolean _fExpanded;

	/**
	 * Comparator.
	 */
	private Comparator<SerializableTree> _cmp;

	/**
	 * Not serialised: a tree read back takes the running instance.
	 */
	private transient Translater _trn;

	/**
	 * 
	 * Constructs a {@link SerializableTree}.
	 * 
	 * @param lID
	 *            Node ID.
	 * 
	 * @param objData
	 *            Node data.
	 */
	public SerializableTree(long lID, Serializable objData) {
		_lID = lID;
		_objData = objData;
		_lstChildren = new ArrayList<>();

		_trn = Translater.getInstance();

		Locale loc = _trn.getDefaultLocale();
		if (loc == null) {
			loc = Locale.getDefault();
			if (loc.getLanguage().equals("fr")) {
				loc = Locale.FRENCH;
			} else {
				loc = Locale.ENGLISH;
			}
			_trn.setDefaultLocale(loc);
		}

		TranslaterBundle tbn = new Strings_en().buildBundle();
		_trn.addBundle(tbn);
		tbn = new Strings_fr().buildBundle();
		_trn.addBundle(tbn);
	}

	/**
	 * @param lID
	 *            Node ID.
	 * 
	 * @param objData
	 *            Node data.
	 * 
	 * @param fExpanded
	 *            Node is open.
	 */
	public SerializableTree(long lID, Serializable objData, boolean fExpanded) {
		_lID = lID;
		_objData = objData;
		_lstChildren = new ArrayList<>();
		_fExpanded = fExpanded;

		_trn = Translater.getInstance();

		Locale loc = _trn.getDefaultLocale();
		if (loc == null) {
			loc = Locale.getDefault();
			if (loc.getLanguage().equals("fr")) {
				loc = Locale.FRENCH;
			} else {
				loc = Locale.ENGLISH;
			}
			_trn.setDefaultLocale(loc);
		}

		TranslaterBundle tbn = new Strings_en().buildBundle();
		_trn.addBundle(tbn);
		tbn = new Strings_fr().buildBundle();
		_trn.addBundle(tbn);
	}

	/**
	 * 
	 * Constructs a {@link SerializableTree}.
	 * 
	 * @param lID
	 *            Node ID.
	 * 
	 * @param objData
	 *            Node data.
	 * 
	 * @param cmp
	 *            Specific comparator using for all children.
	 */
	public SerializableTree(long lID, Serializable objData, Comparator<SerializableTree> cmp) {
		_lID = lID;
		_objData = objData;
		_lstChildren = new ArrayList<>();
		_cmp = cmp;

		_trn = Translater.getInstance();

		Locale loc = _trn.getDefaultLocale();
		if (loc == null) {
			loc = Locale.getDefault();
			if (loc.getLanguage().equals("fr")) {
				loc = Locale.FRENCH;
			} else {
				loc = Locale.ENGLISH;
			}
			_trn.setDefaultLocale(loc);
		}

		TranslaterBundle tbn = new Strings_en().buildBundle();
		_trn.addBundle(tbn);
		tbn = new Strings_fr().buildBundle();
		_trn.addBundle(tbn);
	}

	/**
	 * 
	 * Constructs a {@link SerializableTree}.
	 * 
	 * @param lID
	 *            Node ID.
	 * 
	 * @param objData
	 *            Node data.
	 * 
	 * @param fExpanded
	 *            Node is open.
	 * 
	 * @param cmp
	 *            Specific comparator using for all children.
	 */
	public SerializableTree(long lID, Serializable objData, boolean fExpanded, Comparator<SerializableTree> cmp) {
		_lID = lID;
		_objData = objData;
		_lstChildren = new ArrayList<>();
		_fExpanded = fExpanded;
		_cmp = cmp;

		_trn = Translater.getInstance();

		Locale loc = _trn.getDefaultLocale();
		if (loc == null) {
			loc = Locale.getDefault();
			if (loc.getLanguage().equals("fr")) {
				loc = Locale.FRENCH;
			} else {
				loc = Locale.ENGLISH;
			}
			_trn.setDefaultLocale(loc);
		}

		TranslaterBundle tbn = new Strings_en().buildBundle();
		_trn.addBundle(tbn);
		tbn = new Strings_fr().buildBundle();
		_trn.addBundle(tbn);
	}

	/**
	 * 
	 * Returns the ordered state.
	 * 
	 * @return Returns the ordered state.
	 */
	public boolean isSorted() {
		return _cmp != null;
	}

	/**
	 * 
	 * Returns the comparator.
	 * 
	 * @return Returns the comparator.
	 */
	public Comparator<SerializableTree> getComparator() {
		return _cmp;
	}

	/**
	 * 
	 * Sets the comparator.
	 * 
	 * @param cmp
	 *            Specific comparator using for all children.
	 */
	public void setComparator(Comparator<SerializableTree> cmp) {
		_cmp = cmp;
		if (_cmp != null) {
			getChildren().sort(_cmp);
		}
	}

	/**
	 * 
	 * Returns the unique node identifier.
	 * 
	 * @return Returns the unique node identifier.
	 */
	public long getID() {
		return _lID;
	}

	/**
	 * 
	 * Returns the expanded state.
	 * 
	 * @return Returns the expanded state.
	 */
	public boolean isExpanded() {
		return _fExpanded;
	}

	/**
	 * 
	 * Close the branch.
	 */
	public void collapse() {
		_fExpanded = false;
	}

	/**
	 * 
	 * Open the branch.
	 */
	public void expand() {
		_fExpanded = true;
	}

	/**
	 * 
	 * Returns the children state
	 * 
	 * @return Returns the children state.
	 */
	public boolean hasChildren() {
		return _lstChildren.isEmpty() == false;
	}

	/**
	 * 
	 * Adds a node to the child list.
	 * 
	 * @param strChild
	 *            Node to add to the child list.
	 */
	public void addChild(SerializableTree strChild) {
		if (strChild == null) {
			throw new IllegalArgumentException(
					String.format(_trn.getString("NullParameter"), "SerializableTree strChild : strChild = null"));
		}

		if (existID(strChild.getID())) {
			throw new IllegalArgumentException(
					String.format(_trn.getString("NodeIdAlreadyExists"), Long.valueOf(strChild.getID())));
		}

		strChild.setParent(this);
		getChildren().add(strChild);
		if (_cmp != null) {
			getChildren().sort(_cmp);
		}
	}

	/**
	 * Adds a node to the child list and set its inherited comparator.
	 *
	 * @param strChild
	 *            Child.
	 * 
	 * @param fInheritedComparator
	 *            add the parent comparator to child.
	 */
	public void addChild(SerializableTree strChild, boolean fInheritedComparator) {
		if (strChild == null) {
			throw new IllegalArgumentException(
					String.format(_trn.getString("NullParameter"), "SerializableTree strChild : strChild = null"));
		}

		if (existID(strChild.getID())) {
			throw new IllegalArgumentException(
					String.format(_trn.getString("NodeIdAlreadyExists"), Long.valueOf(strChild.getID())));
		}

		// l'enfant hérite du comparator du noeud parent.
		if (fInheritedComparator && _cmp != null) {
			strChild.setComparator(_cmp);
		}
		strChild.setParent(this);
		getChildren().add(strChild);
		if (_cmp != null) {
			getChildren().sort(_cmp);
		}
	}

	/**
	 * 
	 * Returns the parent node.
	 * 
	 * @return Returns the parent node.
	 */
	public SerializableTree getParent() {
		return _treParent;
	}

	/**
	 * 
	 * Sets the parent node.
	 * 
	 * @param tre
	 *            Parent node.
	 */
	public void setParent(SerializableTree tre) {
		_treParent = tre;
	}

	/**
	 * 
	 * Returns all children of this node.
	 * 
	 * @return Returns all children of this node.
	 */
	public List<SerializableTree> getChildren() {
		return _lstChildren;
	}

	/**
	 * 
	 * Returns the node data.
	 * 
	 * @return Returns the node data.
	 */
	public Serializable getData() {
		return _objData;
	}

	/**
	 * 
	 * Sets the node data.
	 * 
	 * @param obj
	 *            Node data.
	 */
	public void setData(Serializable obj) {
		_objData = obj;
	}

	/**
	 * 
	 * Returns the root node.
	 * 
	 * @return Returns the root node.
	 */
	public SerializableTree getRoot() {
		SerializableTree treCurrent = this;
		while (treCurrent.getParent() != null) {
			treCurrent = treCurrent.getParent();
		}
		return treCurrent;
	}

	/**
	 * 
	 * Checks for the existence of a node ID.
	 * 
	 * @param lID
	 *            Node ID.
	 * 
	 * @return Returns <code>true</code>, if the ID exists,
	 *         <code>false</code> otherwise.
	 */
	public boolean existID(long lID) {
		return SerializableTree.existID(getRoot(), lID);
	}

	/**
	 * 
	 * Finds a node identified by its ID.
	 * 
	 * @param lID
	 *            Node ID.
	 * 
	 * @return Returns the node identified by its ID or <code>null</code>
	 *         otherwise.
	 */
	public SerializableTree findNode(long lID) {
		return SerializableTree.findNode(getRoot(), lID);
	}

	/**
	 * 
	 * Serialize the tree.
	 * 
	 * @param fil
	 *            File.
	 * 
	 * @throws IOException
	 *             Exception.
	 */
	public void serializeToFile(File fil) throws IOException {
		if (fil.exists()) {
			fil.delete();
		}

		ObjectOutputStream oos = null;
		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(fil);
			oos = new ObjectOutputStream(fos);

			oos.writeObject(this);

			oos.close();
			oos = null;

			fos.close();
			fos = null;
		} finally {
			if (oos != null) {
				oos.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
	}

	/**
	 * 
	 * Removes the nodes identified by the ID argument from the current node.
	 * 
	 * @param lID
	 *            Node ID.
	 * 
	 * @return Returns the removed node or <code>null</code> otherwise
	 */
	public SerializableTree removeChild(long lID) {
		if (_lID == lID) {
			if (getParent() != null) {
				if (getParent().getChildren().remove(this)) {
					setParent(null);
					return this;
				} else {
					return null;
				}
			} else {
				return null;
			}
		} else {
			for (SerializableTree srlChild : getChildren()) {
				SerializableTree srlResult = srlChild.removeChild(lID);
				if (srlResult != null) {
					return srlResult;
				}
			}

			return null;
		}
	}

	protected void setChildren(List<SerializableTree> lst) {
		_lstChildren = lst;
	}

	protected void setID(long lID) {
		_lID = lID;
	}

	/**
	 * 
	 * Checks for the existence of an identifier from the root node. Null
	 * arguments are unauthorized.
	 * 
	 * @param treRoot
	 *            Root node.
	 * 
	 * @param lID
	 *            Node ID.
	 * 
	 * @return Returns <code>true</code>, if the identifier is found,
	 *         <code>false</code> otherwise.
	 */
	public static boolean existID(SerializableTree treRoot, long lID) {

		Translater trn = Translater.getInstance();

		Locale loc = trn.getDefaultLocale();
		if (loc == null) {
			loc = Locale.getDefault();
			if (loc.getLanguage().equals("fr")) {
				loc = Locale.FRENCH;
			} else {
				loc = Locale.ENGLISH;
			}
			trn.setDefaultLocale(loc);
		}

		TranslaterBundle tbn = new Strings_en().buildBundle();
		trn.addBundle(tbn);
		tbn = new Strings_fr().buildBundle();
		trn.addBundle(tbn);

		if (treRoot == null) {
			throw new IllegalArgumentException(String.format(trn.getString("NullParameter"),
					"existID(Tree<T> treRoot, long lID) : treRoot = null"));
		}

		if (treRoot.getID() == lID) {
			return true;
		}

		for (int k = 0; k < treRoot.getChildren().size(); k++) {
			SerializableTree treChild = treRoot.getChildren().get(k);
			if (existID(treChild, lID)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 
	 * Returns the highest identifier of the current node and its children.
	 * 
	 * @return Returns the highest identifier of the current node and its
	 *         children.
	 */
	public long getMaxID() {
		long lMaxID = _lID;

		for (int k = 0; k < getChildren().size(); k++) {
			SerializableTree treChild = getChildren().get(k);
			long lChildMaxID = treChild.getMaxID();

			if (lChildMaxID > lMaxID) {
				lMaxID = lChildMaxID;
			}
		}

		return lMaxID;
	}

	/**
	 * 
	 * Returns the lowest identifier of the current node and its children.
	 * 
	 * @return Returns the lowest identifier of the current node and its
	 *         children.
	 */
	public long getMinID() {
		long lMinID = _lID;

		for (int k = 0; k < getChildren().size(); k++) {
			SerializableTree treChild = getChildren().get(k);
			long lChildMinID = treChild.getMinID();

			if (lChildMinID < lMinID) {
				lMinID = lChildMinID;
			}
		}

		return lMinID;
	}

	/**
	 * 
	 * Returns the tree depth starting from the current node.
	 * 
	 * @param iDeep
	 *            Starting level.
	 * 
	 * @return Returns the tree depth starting from the current node.
	 */
	public int getMaxDeep(int iDeep) {
		int iMaxDeep = iDeep;
		for (SerializableTree srl : getChildren()) {
			int i = srl.getMaxDeep(iDeep + 1);

			if (i > iMaxDeep) {
				iMaxDeep = i;
			}
		}

		return iMaxDeep;
	}

	/**
	 * 
	 * Returns the depth of the current node.
	 * 
	 * @return Returns the depth of the current node.
	 */
	public int getDeep() {
		int iDeep = 1;

		SerializableTree strCurrent = this;

		while (strCurrent.getParent() != null) {
			iDeep++;

			strCurrent = strCurrent.getParent();
		}

		return iDeep;
	}

	/**
	 * 
	 * Sorts the current node children if a comparator is defined. This sorts
	 * the child nodes of all levels, starting from the current node.
	 */
	public void sort() {
		if (_cmp == null) {
			return;
		}

		List<SerializableTree> lst = getChildren();
		lst.sort(_cmp);
		lst.stream().forEach(srlChild -> srlChild.sort());
	}

	/**
	 * 
	 * Closes all the branches from the current node.
	 */
	public void collapseAll() {
		collapse();
		List<SerializableTree> lst = getChildren();
		lst.stream().forEach(srl -> srl.collapseAll());
	}

	/**
	 * 
	 * Expands all branches from the current node.
	 */
	public void expandAll() {
		expand();
		List<SerializableTree> lst = getChildren();
		lst.stream().forEach(srl -> srl.expandAll());
	}

	/**
	 * 
	 * Returns the highest identifier of this node and its children.
	 * 
	 * @param treRoot
	 *            Root node.
	 * 
	 * @return Returns the highest identifier of this node and its children.
	 */
	public static long getMaxID(SerializableTree treRoot) {
		Translater trn = Translater.getInstance();

		Locale loc = trn.getDefaultLocale();
		if (loc == null) {
			loc = Locale.getDefault();
			if (loc.getLanguage().equals("fr")) {
				loc = Locale.FRENCH;
			} else {
				loc = Locale.ENGLISH;
			}
			trn.setDefaultLocale(loc);
		}

		TranslaterBundle tbn = new Strings_en().buildBundle();
		trn.addBundle(tbn);
		tbn = new Strings_fr().buildBundle();
		trn.addBundle(tbn);

		if (treRoot == null) {
			throw new IllegalArgumentException(String.format(trn.getString("NullParameter"),
					"long getMaxID(SerializableTree treRoot) : treRoot = null"));
		}

		long lMaxID = treRoot.getID();

		for (int k = 0; k < treRoot.getChildren().size(); k++) {
			SerializableTree treChild = treRoot.getChildren().get(k);
			long lChildMaxID = getMaxID(treChild);

			if (lChildMaxID > lMaxID) {
				lMaxID = lChildMaxID;
			}
		}

		return lMaxID;
	}

	/**
	 * 
	 * Returns the smallest identifier of this node and its children.
	 * 
	 * @param treRoot
	 *            Root node.
	 * 
	 * @return Returns the smallest identifier of this node and its children.
	 */
	public static long getMinID(SerializableTree treRoot) {
		Translater trn = Translater.getInstance();

		Locale loc = trn.getDefaultLocale();
		if (loc == null) {
			loc = Locale.getDefault();
			if (loc.getLanguage().equals("fr")) {
				loc = Locale.FRENCH;
			} else {
				loc = Locale.ENGLISH;
			}
			trn.setDefaultLocale(loc);
		}

		TranslaterBundle tbn = new Strings_en().buildBundle();
		trn.addBundle(tbn);
		tbn = new Strings_fr().buildBundle();
		trn.addBundle(tbn);

		if (treRoot == null) {
			throw new IllegalArgumentException(String.format(trn.getString("NullParameter"),
					"long getMinID(SerializableTree treRoot) : treRoot = null"));
		}

		long lMinID = treRoot.getID();

		for (int k = 0; k < treRoot.getChildren().size(); k++) {
			SerializableTree treChild = treRoot.getChildren().get(k);
			long lChildMinID = getMinID(treChild);

			if (lChildMinID < lMinID) {
				lMinID = lChildMinID;
			}
		}

		return lMinID;
	}

	/**
	 * 
	 * Find a node from a reference node, from its ID. Null arguments are
	 * unauthorized.
	 * 
	 * @param treRoot
	 *            Reference node.
	 * 
	 * @param lID
	 *            Node ID.
	 * 
	 * @return Returns the node corresponding to the given identifier or
	 *         <code>null</code>, if the identifier is not found.
	 */
	public static SerializableTree findNode(SerializableTree treRoot, long lID) {
		Translater trn = Translater.getInstance();

		Locale loc = trn.getDefaultLocale();
		if (loc == null) {
			loc = Locale.getDefault();
			if (loc.getLanguage().equals("fr")) {
				loc = Locale.FRENCH;
			} else {
				loc = Locale.ENGLISH;
			}
			trn.setDefaultLocale(loc);
		}

		TranslaterBundle tbn = new Strings_en().buildBundle();
		trn.addBundle(tbn);
		tbn = new Strings_fr().buildBundle();
		trn.addBundle(tbn);

		if (treRoot == null) {
			throw new IllegalArgumentException(String.format(trn.getString("NullParameter"),
					"findNode(Tree<T> treRoot, long lID) : treRoot = null"));
		}

		if (treRoot.getID() == lID) {
			return treRoot;
		}

		for (int k = 0; k < treRoot.getChildren().size(); k++) {
			SerializableTree treChild = treRoot.getChildren().get(k);
			SerializableTree str = findNode(treChild, lID);

			if (str != null) {
				return str;
			}
		}

		return null;
	}

	/**
	 * 
	 * Deserializes the tree.
	 * 
	 * @param fil
	 *            File.
	 * 
	 * @return Returns the treeview's root.
	 * 
	 * @throws IOException
	 *             Exception.
	 * 
	 * @throws ClassNotFoundException
	 *             Exception.
	 */
	public static SerializableTree deserializeFromFile(File fil) throws IOException, ClassNotFoundException {
		ObjectInputStream ois = null;
		FileInputStream fis = null;

		try {
			fis = new FileInputStream(fil);
			ois = new ObjectInputStream(fis);

			SerializableTree str = (SerializableTree) ois.readObject();

			ois.close();
			ois = null;

			fis.close();
			fis = null;

			return str;
		} finally {
			if (ois != null) {
				ois.close();
			}
			if (fis != null) {
				fis.close();
			}
		}
	}

	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		ois.defaultReadObject();

		_trn = Translater.getInstance();
		_trn.addBundle(new Strings_en().buildBundle());
		_trn.addBundle(new Strings_fr().buildBundle());
	}

	@Override
	public String toString() {
		StringBuilder sbl = new StringBuilder();
		String sIndent = "";

		toString(getRoot(), sIndent, sbl);

		return sbl.toString();
	}

	public static void toString(SerializableTree srlRoot, String sIndent, StringBuilder sbl) {
		Translater trn = Translater.getInstance();

		Locale loc = trn.getDefaultLocale();
		if (loc == null) {
			loc = Locale.getDefault();
			if (loc.getLanguage().equals("fr")) {
				loc = Locale.FRENCH;
			} else {
				loc = Locale.ENGLISH;
			}
			trn.setDefaultLocale(loc);
		}

		TranslaterBundle tbn = new Strings_en().buildBundle();
		trn.addBundle(tbn);
		tbn = new Strings_fr().buildBundle();
		trn.addBundle(tbn);

		if (srlRoot == null) {
			throw new IllegalArgumentException(String.format(trn.getString("NullParameter"),
					"toString(SerializableTree srlRoot, String sIdent, StringBuilder sbl) : sbl = null"));
		}

		String sData = "";

		if (srlRoot.getData() != null) {
			sData = srlRoot.getData().toString();
		}

		sbl.append(MessageFormat.format("{0}[{1}] --> \"{2}\"\r\n", sIndent, Long.valueOf(srlRoot.getID()), sData));

		sIndent += "  ";

		for (int k = 0; k < srlRoot.getChildren().size(); k++) {
			SerializableTree srlChild = srlRoot.getChildren().get(k);
			toString(srlChild, sIndent, sbl);
		}
	}

	/**
	 * 
	 * Sorts the children of each node according to the comparator. The
	 * comparator cannot be null.
	 *
	 * @param srlRoot
	 *            Root.
	 * 
	 * @param cmp
	 *            Comparator.
	 */
	public static void sort(SerializableTree srlRoot, Comparator<SerializableTree> cmp) {
		if (srlRoot == null) {
			return;
		}

		if (cmp == null) {
			throw new IllegalArgumentException("Comparator<SerializableTree> cmp = null");
		}

		List<SerializableTree> lst = srlRoot.getChildren();
		lst.sort(cmp);
		lst.stream().forEach(srlChild -> sort(srlChild, cmp));
	}
}
