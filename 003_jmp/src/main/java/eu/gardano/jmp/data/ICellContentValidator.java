package eu.gardano.jmp.data;

import java.io.Serializable;

/**
 * Validator for <code>Cell</code>'s content. Implement it if values are
 * controlled in a row.
 */
public interface ICellContentValidator
{

  /**
   * Verify if <code>Serializable</code> object is compliant to the
   * implemented algorithm.
   *
   * @param srl Object to test.
   *
   * @return Is object compliant.
   */
  boolean isDataCompliant(Serializable srl);
}
