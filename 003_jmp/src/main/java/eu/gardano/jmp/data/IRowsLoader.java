package eu.gardano.jmp.data;

import java.io.Serializable;

/**
 * Loader or writer of rows from an external data source. Large data tables
 * must have a buffer that will dispatch the operations between physical data
 * source and memory. Updates are set on the buffer but must be stored in
 * physical data source.<br>
 * Object must implement this interface to set the loader or writer by filling
 * {@link SerializableTable} <code>set(int, int, Serializable)</code> methods
 * and by storing it using
 * {@link IRowsLoader#writeRow(SerializableTable, int, Row, Object)}
 * .<br>
 */
public interface IRowsLoader
{

  /**
   * Insert some rows after <i>iFirstLine</i> row Id in the table.
   *
   * @param stl Format of the table insertions.
   * @param iFirstLine ID of the first line to insert (0-based).
   * @param objMapping Conversion object from a row store to another.
   *
   * @return Last index inserted.
   */
  public int readRows(SerializableTable stl, int iFirstLine, Object objMapping);

  /**
   * Write a whole row to any source. Row must be written without calling any
   * method of specified SerializableTable.
   *
   * @param stl Table that ask to update the physical source with the new line.
   * @param iLineId ID of the line to be rewritten <b>in the physical source</b>
   * @param rw New line to replace in the source. May not be kept for any
   * later use.
   * @param objMapping Conversion object from a row store to another.
   *
   * @return Is write correctly done.
   *
   * @see SerializableTable
   */
  public boolean writeRow(SerializableTable stl, int iLineId, Row rw, Object objMapping);

  /**
   * Write a single cell to any source. Row must be written without calling any
   * method of specified SerializableTable.
   *
   * @param stl Table that ask to update the physical source with the new line.
   * @param iLineId ID of the line to be rewritten <b>in the physical source</b>
   * @param iColumnId ID of the column to write.
   * @param srl New content of cell to write.
   * @param objMapping Conversion object from a row store to another.
   *
   * @return Is write correctly done.
   *
   * @see SerializableTable
   */
  public boolean writeRow(SerializableTable stl, int iLineId, int iColumnId, Serializable srl, Object objMapping);
}
