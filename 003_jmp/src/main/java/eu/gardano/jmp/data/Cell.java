package eu.gardano.jmp.data;

import java.io.Serializable;

/**
 * Single cell of the table.
 */
public class Cell implements Serializable
{

  private Serializable _srl;
  private ICellContentValidator _ccv;

  /**
   * Build a <code>Cell</code> instance with <code>null</code> content.
   */
  public Cell()
  {
  }

  /**
   * Constructor
   *
   * @param srl Serializable object to set.
   */
  public Cell(Serializable srl)
  {
    _srl = srl;
  }

  /**
   * Constructor
   *
   * @param srl Serializable object to set.
   * @param ccv Validator.
   */
  public Cell(Serializable srl, ICellContentValidator ccv)
  {
    _ccv = ccv;
    // The validator is checked against the initial content, so a refused value throws and no Cell
    // is built; without a validator any value, null included, is accepted.
    if (_ccv != null && !_ccv.isDataCompliant(srl))
      throw new IllegalArgumentException("Cell(Serializable, ICellContentValidator) : Serializable");

    _srl = srl;
  }

  /**
   * Get content.
   *
   * @return Current content.
   */
  public Serializable get()
  {
    return _srl;
  }

  /**
   * Set content.
   *
   * @param srl Content to set.
   */
  public void set(Serializable srl)
  {
    if (_ccv != null && !_ccv.isDataCompliant(srl))
      throw new IllegalArgumentException("set(Serializable) : Serializable");

    _srl = srl;
  }

  /**
   * Get <code>Cell</code>'s validator.
   *
   * @return Validator or <code>null</code>.
   */
  public ICellContentValidator getValidator()
  {
    return _ccv;
  }

  /**
   * Set <code>Cell</code>'s validator.
   *
   * @param ccv Validator or <code>null</code> to remove it.
   */
  public void setValidator(ICellContentValidator ccv)
  {
    // The current content must pass the new validator first; if it fails, the old validator stays
    // in place. Null removes validation.
    if (ccv != null && !ccv.isDataCompliant(_srl))
      throw new IllegalArgumentException("setValidator(ICellContentValidator) : ICellContentValidator");

    _ccv = ccv;
  }
}
