/*
 * Tests SerializableTable in two modes: an in-memory table of fixed size, and a paged table whose
 * rows are fetched and stored through an IRowsLoader. ArrayLoader plays that source over an array
 * and can be switched to refuse cell writes, so the paged test can check what the buffer holds
 * after a refused write and after an edit made only in memory. The last test checks that a
 * validator set on a cell gates set.
 */
package eu.gardano.jmp.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.Serializable;

import org.junit.jupiter.api.Test;

class SerializableTableTest
{
	// A source of 10 rows of 2 columns, read by pages of the table's buffer size
	private static class ArrayLoader implements IRowsLoader
	{
		final Serializable[][] _asrl = new Serializable[10][2];
		/**
		 * When false, the cell writer leaves the array unchanged and reports the refusal to the
		 * table.
		 */
		boolean _fWrites = true;

		ArrayLoader()
		{
			for (int i = 0; i < _asrl.length; i++)
			{
				_asrl[i][0] = "row" + i;
				// Row i holds "row" + i and i * 10; row 6, for example, is ("row6", 60).
				_asrl[i][1] = i * 10;
			}
		}

		public int readRows(SerializableTable stl, int iFirstLine, Object objMapping)
		{
			int iLast = iFirstLine - 1;
			for (int k = 0; k < stl.getBufferRows() && iFirstLine + k < _asrl.length; k++)
			{
				Row row = new Row(2);
				row.set(0, _asrl[iFirstLine + k][0]);
				row.set(1, _asrl[iFirstLine + k][1]);
				stl.setBufferedRow(k, row);
				iLast = iFirstLine + k;
			}
			return iLast;
		}

		public boolean writeRow(SerializableTable stl, int iLineId, Row rw, Object objMapping)
		{
			// Row writes always succeed and copy both columns into the array.
			_asrl[iLineId][0] = rw.get(0);
			_asrl[iLineId][1] = rw.get(1);
			return true;
		}

		public boolean writeRow(SerializableTable stl, int iLineId, int iColumnId, Serializable srl, Object objMapping)
		{
			if (_fWrites)
				_asrl[iLineId][iColumnId] = srl;
			return _fWrites;
		}
	}

	@Test
	void inMemoryTableSetsAndGetsCells()
	{
		SerializableTable stl = new SerializableTable(3, 2);
		stl.set(2, 1, "last");
		assertEquals("last", stl.get(2, 1));
		// Row index 3 is past the last row of this table and is refused.
		assertThrows(IllegalArgumentException.class, () -> stl.set(3, 0, "out"));
	}

	@Test
	void pagedTableReadsThroughItsLoader()
	{
		ArrayLoader rld = new ArrayLoader();
		// Each get below passes the loader, so the table can load the page that holds the asked
		// row.
		SerializableTable stl = new SerializableTable(2, 4, 0, rld, null);
		assertEquals("row1", stl.get(1, 0, rld, null));
		// A memory-only edit of the page's last row is not reloaded away
		Row row = new Row(2);
		row.set(0, "three");
		stl.setRow(3, row);
		assertEquals("three", stl.get(3, 0, rld, null));
		// 60 is 6 × 10 from the loader's array.
		assertEquals(60, stl.get(6, 1, rld, null));
		assertEquals("row9", stl.get(9, 0, rld, null));

		// A set through the loader reaches the source array as well as the buffer.
		stl.set(9, 0, "nine", rld, null);
		assertEquals("nine", rld._asrl[9][0]);
		assertEquals("nine", stl.get(9, 0, rld, null));
		// A write the loader refuses leaves the buffer as the source is
		rld._fWrites = false;
		stl.set(9, 0, "refused", rld, null);
		assertEquals("nine", stl.get(9, 0, rld, null));
		// Row 0 still reads as the source value after the later rows were visited.
		assertEquals("row0", stl.get(0, 0, rld, null));
	}

	@Test
	void validatorThatRefusesStopsSet()
	{
		SerializableTable stl = new SerializableTable(1, 1);
		stl.set(0, 0, 5);
		// The validator accepts only non-negative Integers; -1 is refused with an exception and 5
		// stays.
		stl.getCellAt(0, 0).setValidator(srl -> srl instanceof Integer && (Integer) srl >= 0);
		assertThrows(IllegalArgumentException.class, () -> stl.set(0, 0, -1));
		assertEquals(5, stl.get(0, 0));
		stl.set(0, 0, 7);
		assertEquals(7, stl.get(0, 0));
	}
}
