package eu.gardano.jmp.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Single row of the table.
 */
public class Row implements Serializable
{

  private final ArrayList<Cell> _als;

  /**
   * Constructor
   *
   * @param iCells Initial row size.
   */
  public Row(int iCells)
  {
    // Cells are created without validators; an iCells of zero or less gives an empty row. Width is
    // fixed afterwards, as no method adds or removes cells.
    _als = new ArrayList<>();
    for (int k = 0; k < iCells; k++)
      _als.add(new Cell());
  }

  /**
   * Constructor
   *
   * @param iCells Initial row size.
   * @param srlDefaultValue Default value of each cell.
   */
  public Row(int iCells, Serializable srlDefaultValue)
  {
    _als = new ArrayList<>();
    // Every cell receives the same default object reference, so a mutable default is shared by all
    // cells of the row.
    for (int k = 0; k < iCells; k++)
      _als.add(new Cell(srlDefaultValue));
  }

  /**
   * Get <code>Cell</code> instance.
   *
   * @param iCol Column Id/Index.
   *
   * @return <code>Cell</code> instance.
   */
  public Cell getCellAt(int iCol)
  {
    return _als.get(iCol);
  }

  /**
   * Get <code>Cell</code> content.
   *
   * @param iCol Column ID/Index.
   *
   * @return <code>Cell</code> content.
   */
  public Serializable get(int iCol)
  {
    return getCellAt(iCol).get();
  }

  /**
   * Set a <code>Cell</code> content.
   *
   * @param iCol Column ID/Index.
   * @param srl New <code>Cell</code> content.
   */
  public void set(int iCol, Serializable srl)
  {
    Cell cll = _als.get(iCol);
    // The value passes through the cell's validator and may throw IllegalArgumentException; an
    // out-of-range iCol throws IndexOutOfBoundsException.
    cll.set(srl);
  }

  /**
   * Get <code>Cell</code>'s validator.
   *
   * @param iCol Column Id/Index.
   *
   * @return Validator or <code>null</code>.
   *
   * @see Cell#getValidator()
   */
  public ICellContentValidator getCellValidator(int iCol)
  {
    return _als.get(iCol).getValidator();
  }

  /**
   * Set validator to a <code>Cell</code>.
   *
   * @param iCol Column Id/Index.
   * @param ccv New validator.
   *
   * @see Cell#setValidator(eu.gardano.jmp.data.ICellContentValidator)
   */
  public void setCellValidator(int iCol, ICellContentValidator ccv)
  {
    _als.get(iCol).setValidator(ccv);
  }

  /**
   * Get row size.
   *
   * @return Columns count.
   */
  public int size()
  {
    if (_als == null)
      return 0;
    return _als.size();
  }
}
