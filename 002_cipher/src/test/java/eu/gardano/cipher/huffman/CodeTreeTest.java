/*
 * Tests the Huffman CodeTree. Codes from getCode are written bit by bit with BitOutputStream and
 * read back as symbols by HuffmanDecoder. The tree's serialised forms, from bytes and from a file,
 * must load back with the same codes, while a serialised Date is refused.
 */
package eu.gardano.cipher.huffman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CodeTreeTest
{
	@TempDir
	File _filTmp;

	// Codes: 0 -> 0, 1 -> 10, 2 -> 11
	private static CodeTree tree()
	{
		return new CodeTree(new InternalNode(new Leaf(0), new InternalNode(new Leaf(1), new Leaf(2))), 3);
	}

	@Test
	void encodedSymbolsDecodeBack() throws Exception
	{
		CodeTree ctr = tree();
		assertEquals(List.of(1, 0), ctr.getCode(1));
		// These seven symbols make 11 0 10 10 0 11 11, twelve bits, which is not a whole number of
		// bytes.
		int[] aiSymbols = { 2, 0, 1, 1, 0, 2, 2 };

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (BitOutputStream bot = new BitOutputStream(bos))
		{
			for (int iSymbol : aiSymbols)
			{
				for (int iBit : ctr.getCode(iSymbol))
				{
					bot.write(iBit);
				}
			}
		}

		HuffmanDecoder hdc = new HuffmanDecoder(new BitInputStream(new ByteArrayInputStream(bos.toByteArray())), ctr);
		List<Integer> lstRead = new ArrayList<Integer>();
		// Exactly seven reads are made, so any fill bits after the last code are never decoded.
		for (int i = 0; i < aiSymbols.length; i++)
		{
			lstRead.add(hdc.read());
		}
		assertEquals(List.of(2, 0, 1, 1, 0, 2, 2), lstRead);
	}

	@Test
	void serialisedFormsLoadBackAndOtherClassesAreRefused() throws Exception
	{
		CodeTree ctr = tree();
		File fil = new File(_filTmp, "tree.bin");
		ctr.serializeToFile(fil);
		for (CodeTree ctrBack : List.of(CodeTree.loadSerializedForm(ctr.serializeToBytesArray()), CodeTree.loadSerializedForm(fil)))
		{
			for (int iSymbol = 0; iSymbol < 3; iSymbol++)
			{
				assertEquals(ctr.getCode(iSymbol), ctrBack.getCode(iSymbol));
			}
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ObjectOutputStream oos = new ObjectOutputStream(bos))
		{
			oos.writeObject(new Date());
		}
		// A valid serialised object of another class is rejected with InvalidClassException.
		assertThrows(InvalidClassException.class, () -> CodeTree.loadSerializedForm(bos.toByteArray()));
	}
}
