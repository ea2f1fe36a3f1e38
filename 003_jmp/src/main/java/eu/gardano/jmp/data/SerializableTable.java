package eu.gardano.jmp.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Table of <code>Serializable</code> cells. <br>
 * <br>
 * Table can be full (entire in memory) or the use of
 * <code>IRowsLoader</code> can be used to work in real-time with external
 * databases or sources (do not load it entirely if not necessary).
 *
 * @see IRowsLoader
 */
public class SerializableTable implements Serializable
{

  private int _iColumns;
  private ArrayList<Row> _alsRows;
  private boolean _fFull;
  private int _iFirstRowLoaded;
  private int _iLastRowLoaded;

  /**
   * Default constructor for a buffered table. Number of columns is fixed, rows
   * load ahead is limited to avoid overhead.
   *
   * @param iCols Number of columns and row initial size.
   * @param iBufferRowsSize Buffer size of rows (a row is an arrays of cells).
   * @param iFirstLine ID of the first line to load in the physical source.
   * Lines are loaded ahead from the first loaded when needed.
   * @param rld Loader object to fill loaded rows and store them.
   * @param objMapping Conversion object from a row store to another.
   *
   * @see IRowsLoader
   */
  public SerializableTable(int iCols, int iBufferRowsSize, int iFirstLine, IRowsLoader rld, Object objMapping)
  {
    if (rld == null)
      throw new NullPointerException("BufferedTable(int, int, int, IRowsLoader) : IRowsLoader");

    _iColumns = iCols;
    // The buffer slot of a row depends only on iRow modulo the buffer size, not on iFirstLine.
    _iFirstRowLoaded = iFirstLine;
    _alsRows = new ArrayList<>();
    _fFull = false;

    // Create rows
    for (int iRow = 0; iRow < iBufferRowsSize; iRow++)
    {
      // Buffer rows must exist before readRows runs, as the loader fills them by slot through
      // setBufferedRow during construction.
      Row row = new Row(iCols);
      _alsRows.add(row);
    }

    // Load table
    _iLastRowLoaded = rld.readRows(this, _iFirstRowLoaded, objMapping);
  }

  /**
   * Full-memory table construction. Content of this table is loaded in program
   * execution. This method is fast for little tables or limited column count.
   * For large tables prefer
   * {@link #SerializableTable(int, int, int, eu.gardano.jmp.data.IRowsLoader, java.lang.Object)}
   * that uses {@link IRowsLoader} to load rows on demand.
   *
   * @param iRows Number of rows in table.
   * @param iCols Number of columns in table.
   *
   * @see
   * #SerializableTable(int, int, int, eu.gardano.jmp.data.IRowsLoader,
   * java.lang.Object)
   */
  public SerializableTable(int iRows, int iCols)
  {
    _iColumns = iCols;
    // Create rows
    _alsRows = new ArrayList<>();
    for (int iRow = 0; iRow < iRows; iRow++)
    {
      Row row = new Row(iCols);
      _alsRows.add(row);
    }
    _fFull = true;
    _iFirstRowLoaded = 0;
    // Range checks treat _iLastRowLoaded as inclusive; with zero rows it becomes -1 and every row
    // index is refused.
    _iLastRowLoaded = iRows - 1;
  }

  /**
   * Get the number of columns of the table.
   *
   * @return Number of columns.
   */
  public int getColumns()
  {
    return _iColumns;
  }

  /**
   * Get the number of rows currently loaded in memory.
   *
   * @return Number of loaded rows.
   */
  public int getBufferRows()
  {
    // For a full table this is the total row count.
    return _alsRows.size();
  }

  /**
   * Tell whether the whole table is held in memory.
   *
   * @return <code>true</code> for a full-memory table, <code>false</code> if
   * rows are loaded through an <code>IRowsLoader</code>.
   */
  public boolean isFull()
  {
    return _fFull;
  }

  /**
   * Compute of desired row in buffer as not all physical rows are loaded in
   * memory. Buffer hold rows from <code>_iFirstRowLoaded</code> to
   * <code>_iFirstRowLoaded + _alsRows.size() - 1</code>.
   *
   * @param iRow Physical row.
   *
   * @return Row ID in buffer if the row is already loaded.
   */
  private int getBufferedRow(int iRow)
  {
    if (_fFull)
      return iRow;
    // Integer division makes this iRow modulo the buffer size for non-negative rows: 250 - (250 /
    // 100 * 100) = 50. An empty buffer throws ArithmeticException.
    return iRow - (iRow / _alsRows.size() * _alsRows.size());
  }

  /**
   * Load missing rows to memory.
   *
   * @param iRow Row that must be loaded from source.
   * @param rld Reader/Writer.
   * @param objMapping Conversion object from a row store to another.
   */
  private void updateBuffer(int iRow, IRowsLoader rld, Object objMapping)
  {
    if (_fFull)
      return;
    if (iRow >= _iFirstRowLoaded && iRow <= _iLastRowLoaded)
      return;
    // Load ahead the _alsRows.size() - 1 next rows in table.
    // It allows to load only one time the whole table if sequentially used.
    int iPage = iRow / _alsRows.size();
    // Pages start at multiples of the buffer size, which keeps getBufferedRow's modulo mapping
    // valid. With a 100-row buffer, row 250 loads page 2 starting at row 200 and sits in slot 50.
    _iFirstRowLoaded = iPage * _alsRows.size();
    // The loader refills the whole buffer from the page start; its result bounds the rows later
    // treated as loaded.
    _iLastRowLoaded = rld.readRows(this, _iFirstRowLoaded, objMapping);
  }

  /**
   * Get serialized value of a cell. Table is automatically loaded if necessary.
   *
   * @param iRow Row number (0-based).
   * @param iCol Column number (0-based).
   * @param rld Loader/Writer to update physical source.
   * @param objMapping Conversion object from a row store to another.
   *
   * @return Serializable object.
   */
  // User hold the loader/writer for the table to have as much flexibility of
  // the implementations as possible.
  public Serializable get(int iRow, int iCol, IRowsLoader rld, Object objMapping)
  {
    // The buffer must be refreshed before mapping, otherwise the slot may still hold a row of
    // another page. For a full table updateBuffer does nothing.
    updateBuffer(iRow, rld, objMapping);
    return _alsRows.get(getBufferedRow(iRow)).get(iCol);
  }

  /**
   * Get serialized value of a cell in a full-memory table.
   *
   * @param iRow Row number (0-based).
   * @param iCol Column number (0-based).
   *
   * @return Serializable object.
   */
  public Serializable get(int iRow, int iCol)
  {
    // Without a loader nothing can be fetched, so only full tables are accepted here.
    if (!_fFull)
      throw new IllegalStateException("Serializable get(int iRow, int iCol) : _fFull=false");
    return _alsRows.get(iRow).get(iCol);
  }

  /**
   * Set value of a cell. The value is written through the loader and updated
   * in the buffer if the row is currently loaded.
   *
   * @param iRow Row number (0-based).
   * @param iCol Column number (0-based).
   * @param srl New Serializable object stored.
   * @param rld Loader/Writer to update physical source.
   * @param objMapping Conversion object from a row store to another.
   */
  // User hold the loader/writer for the table to have as much flexibility of
  // the implementations as possible.
  public void set(int iRow, int iCol, Serializable srl, IRowsLoader rld, Object objMapping)
  {
    // The source is written whatever the buffer holds; rows outside the loaded range are left
    // alone in memory and will be read back from the source on the next load. A write the loader
    // reports as failed leaves the buffer as the source is.
    if (!rld.writeRow(this, iRow, iCol, srl, objMapping))
      return;
    if (iRow < _iFirstRowLoaded || iRow > _iLastRowLoaded)
      return; // Not in buffer.
    final int iBufRow = getBufferedRow(iRow);
    _alsRows.get(iBufRow).getCellAt(iCol).set(srl);
  }

  /**
   * Set value of a cell in a full-memory table.
   *
   * @param iRow Row number (0-based).
   * @param iCol Column number (0-based).
   * @param srl New Serializable object stored.
   */
  public void set(int iRow, int iCol, Serializable srl)
  {
    if (!_fFull)
      throw new IllegalStateException("void set(int iRow, int iCol) : _fFull=false");
    if (iRow < _iFirstRowLoaded || iRow > _iLastRowLoaded)
      throw new IllegalArgumentException("void set(int iRow, int iCol) : iRow");

    Row row = _alsRows.get(getBufferedRow(iRow));
    Cell cll = row.getCellAt(iCol);
    cll.set(srl);
  }

  /**
   * Get a <code>Cell</code> instance at desired coordinates. Described
   * <code>Cell</code> instance may not be synchronized with a physical row if
   * no updates have been made. Automatic loading is done if necessary.
   *
   * @param iRow Row Id (0-based).
   * @param iCol Column Id (0-based).
   * @param rld Any row loader/writer.
   * @param objMapping Conversion object from a row store to another.
   *
   * @return <code>Cell</code> instance.
   */
  // User hold the loader/writer for the table to have as much flexibility of
  // the implementations as possible.
  public Cell getCellAt(int iRow, int iCol, IRowsLoader rld, Object objMapping)
  {
    updateBuffer(iRow, rld, objMapping);
    return _alsRows.get(getBufferedRow(iRow)).getCellAt(iCol);
  }

  /**
   * Get <code>Cell</code> instance at desired coordinates. Described
   * <code>Cell</code> instance may not be synchronized with a physical row if
   * no updates have been made.
   *
   * @param iRow Row Id (0-based).
   * @param iCol Column Id (0-based).
   *
   * @return <code>Cell</code> instance.
   */
  public Cell getCellAt(int iRow, int iCol)
  {
    // No loading happens here: only rows in the current range are reachable, for buffered tables
    // as well.
    if (iRow < _iFirstRowLoaded || iRow > _iLastRowLoaded)
      throw new IllegalArgumentException("Cell getCellAt(int iRow, int iCol) : iRow");
    return _alsRows.get(getBufferedRow(iRow)).getCellAt(iCol);
  }

  /**
   * Clear table and set all <code>Cell</code>'s content to <code>null</code>.
   * Original row width is conserved.
   */
  public void clearBuffer()
  {
    if (!_fFull)
      throw new IllegalStateException("void clearBuffer() : _fFull=false");
    // Clearing goes through each cell's validator, so one that refuses null throws with earlier
    // cells already cleared.
    _alsRows.stream().forEach((row) ->
    {
      for (int j = 0; j < row.size(); j++)
      {
        Cell cll = row.getCellAt(j);
        cll.set(null);
      }
    });
  }

  /**
   * Replace a whole row
   *
   * @param iRow Row to replace.
   * @param row Row whose content is copied.
   */
  public void setRow(final int iRow, Row row)
  {
    if (row == null)
      throw new NullPointerException("void setRow(int iRow, Row row) : row");
    // This overload changes only memory, never the source.
    if (iRow < _iFirstRowLoaded || iRow > _iLastRowLoaded)
      throw new IllegalArgumentException(String.format("void setRow(int iRow, Row row) : iRow=%d", iRow));
    final int iBufRow = getBufferedRow(iRow);

    // Replace content else.
    for (int k = 0; k < row.size() && k < _iColumns; k++)
    {
      // Values are copied, so the table's cells keep their own validators. Example with 5 columns:
      // a 3-cell row nulls columns 3 and 4; a 7-cell row has its cells 5 and 6 ignored.
      Serializable srl = row.get(k);
      _alsRows.get(iBufRow).getCellAt(k).set(srl);
    }
    // Reset remaining cells if the table is wider.
    if (row.size() < _iColumns)
      for (int k = row.size(); k < _iColumns; k++)
      {
        _alsRows.get(iBufRow).getCellAt(k).set(null);
      }
  }

  /**
   * Replace a whole row. The row is written through the loader and copied to
   * the buffer if it is currently loaded.
   *
   * @param iRow Row to replace.
   * @param row Row whose content is copied.
   * @param rld Loader/Writer.
   * @param objMapping Conversion object from a row store to another.
   */
  public void setRow(final int iRow, Row row, IRowsLoader rld, Object objMapping)
  {
    if (row == null)
      throw new NullPointerException("void setRow(int iRow, Row row) : row");
    // The source is written before the buffer, and even when the row is not loaded. A failed
    // write leaves the buffer unchanged.
    if (!rld.writeRow(this, iRow, row, objMapping))
      return;
    if (iRow < _iFirstRowLoaded || iRow > _iLastRowLoaded)
      return;
    final int iBufRow = getBufferedRow(iRow);

    // Replace content else.
    for (int k = 0; k < row.size() && k < _iColumns; k++)
    {
      Serializable srl = row.get(k);
      _alsRows.get(iBufRow).getCellAt(k).set(srl);
    }
    // Reset remaining cells if the table is wider.
    if (row.size() < _iColumns)
    {
      for (int k = row.size(); k < _iColumns; k++)
        _alsRows.get(iBufRow).getCellAt(k).set(null);
    }
  }

  /**
   * Fill row of a specified position.
   *
   * @param iBufferedRow Buffered row position.
   * @param row <code>Row</code> to fill (copy data to buffer).
   */
  public void setBufferedRow(int iBufferedRow, Row row)
  {
    // The index is a buffer slot, not a physical row, so no page mapping is done; a null row
    // throws NullPointerException from row.size().
    if (iBufferedRow < 0 || iBufferedRow >= _alsRows.size())
      throw new IllegalArgumentException("void setBufferedRow(int iBufferedRow, Row row) : iBufferedRow");
    // Replace content else.
    for (int k = 0; k < row.size() && k < _iColumns; k++)
    {
      Serializable srl = row.get(k);
      _alsRows.get(iBufferedRow).getCellAt(k).set(srl);
    }
    // Reset remaining cells if the table is wider.
    if (row.size() < _iColumns)
    {
      for (int k = row.size(); k < _iColumns; k++)
        _alsRows.get(iBufferedRow).getCellAt(k).set(null);
    }
  }
}
