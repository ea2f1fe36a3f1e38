/*
 * Tests SerializableTree: children kept in comparator order, lookup by numeric ID, depth and ID
 * range over the whole tree, removal anywhere below a node, and a round trip through a file. It
 * also checks the messages for a duplicate ID and for null arguments. Each test calls
 * Translater.getInstance with English first, so the asserted messages are the English texts.
 * ByData orders nodes by the string form of their data and is Serializable, so a tree that holds
 * it can be written out.
 */
package eu.gardano.jmp.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import eu.gardano.jmp.text.Translater;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SerializableTreeTest
{
	@TempDir
	File _filTmp;

	private static class ByData implements Comparator<SerializableTree>, Serializable
	{
		public int compare(SerializableTree treL, SerializableTree treR)
		{
			// Orders by toString of the data, so "a" < "c" < "e" whatever the node IDs.
			return treL.getData().toString().compareTo(treR.getData().toString());
		}
	}

	private static List<Serializable> data(SerializableTree tre)
	{
		// The data of tre's direct children, in the order the tree keeps them.
		return tre.getChildren().stream().map(SerializableTree::getData).collect(Collectors.toList());
	}

	@Test
	void sortedTreeIsSearchedMeasuredAndSerialised() throws Exception
	{
		Translater.getInstance(Locale.ENGLISH);
		// Only the root gets a comparator here; each addChild call decides whether the child
		// inherits it.
		SerializableTree treRoot = new SerializableTree(1, "root", new ByData());
		SerializableTree treC = new SerializableTree(3, "c");
		treRoot.addChild(new SerializableTree(5, "e"));
		// With true, treC receives the parent's comparator; with false, node 4 gets none, as the
		// next two asserts show.
		treRoot.addChild(treC, true);
		treRoot.addChild(new SerializableTree(4, "a"), false);
		// Added as e, c, a but listed as a, c, e: the comparator sorts them, not the order of
		// insertion.
		assertEquals(List.of("a", "c", "e"), data(treRoot));
		assertNull(treRoot.findNode(4).getComparator());
		assertNotNull(treC.getComparator());

		// treC inherited the comparator, so z then y are kept as y, z.
		treC.addChild(new SerializableTree(12, "z"));
		treC.addChild(new SerializableTree(10, "y"));
		assertEquals(List.of("y", "z"), data(treC));
		treC.findNode(10).addChild(new SerializableTree(20, "deep"));
		// The longest path, root, c, y, deep, has 3 edges, which getMaxDeep(0) gives, while
		// getDeep of node 20 counts the 4 nodes on that path.
		assertEquals(3, treRoot.getMaxDeep(0));
		// IDs range from the root's 1 to the deepest node's 20.
		assertEquals(1, treRoot.getMinID());
		assertEquals(20, treRoot.getMaxID());
		assertEquals(4, treRoot.findNode(20).getDeep());

		// removeChild finds node 20 two levels below the root's children and returns that same
		// node.
		assertSame(treRoot.findNode(20), treRoot.removeChild(20));
		assertNull(treRoot.findNode(20));
		// Without node 20 the longest path is root, c, y: 2 edges from the root, 1 from treC.
		assertEquals(2, treRoot.getMaxDeep(0));
		assertEquals(1, treC.getMaxDeep(0));

		File fil = new File(_filTmp, "tree.bin");
		treRoot.serializeToFile(fil);
		SerializableTree treBack = SerializableTree.deserializeFromFile(fil);
		// Equal toString output shows that structure and data survived the file round trip.
		assertEquals(treRoot.toString(), treBack.toString());
		assertEquals(List.of("y", "z"), data(treBack.findNode(3)));
		// The reloaded tree refuses ID 10 though it lies under node 3, not under the root.
		IllegalArgumentException iae = assertThrows(IllegalArgumentException.class, () -> treBack.addChild(new SerializableTree(10, "again")));
		assertEquals("The node [10] already exists.", iae.getMessage());
	}

	@Test
	void nullArgumentsAreRefusedWithTheirMessage()
	{
		Translater.getInstance(Locale.ENGLISH);
		SerializableTree treRoot = new SerializableTree(1, "root");
		// Each null argument is refused with a fixed message that names the method's signature and
		// the parameter.
		IllegalArgumentException iae = assertThrows(IllegalArgumentException.class, () -> treRoot.addChild(null, true));
		assertEquals("The parameter SerializableTree strChild : strChild = null is a null object (not allowed here).", iae.getMessage());
		iae = assertThrows(IllegalArgumentException.class, () -> SerializableTree.getMinID(null));
		assertEquals("The parameter long getMinID(SerializableTree treRoot) : treRoot = null is a null object (not allowed here).", iae.getMessage());
		iae = assertThrows(IllegalArgumentException.class, () -> SerializableTree.findNode(null, 1));
		assertEquals("The parameter findNode(Tree<T> treRoot, long lID) : treRoot = null is a null object (not allowed here).", iae.getMessage());
	}
}
