package eu.gardano.jmp.net;

import java.util.HashMap;

/**
 * Message of type Close, without contents.
 *
 */
public class CmdClose
extends AbstractMessage {

  //---------------------------------------------------------------------------
  protected CmdClose() {
    super();
    _iMessageType = EnumExchange.Close.getExchangeCode();
  } // CmdClose
  
  /**
   * Initialize a new instance of the class.
   * 
   * <p>
   * Only the identifier of the message is given in parameter.
   * </p>
   * 
   * @param iID
   *          Identifier of the message, should be <b>greater than 0</b> if this
   *          message is a direct command, or <b>lesser than 0</b> if this
   *          message is an acknowledgment.
   */
  public CmdClose( int iID ) {
    super( iID );
    _iMessageType = EnumExchange.Close.getExchangeCode();
  } // CmdClose

  //---------------------------------------------------------------------------
  /**
   * Getter for message contents.
   * 
   * @return Always {@code null}, this message has no contents.
   */
  @Override
  public HashMap<String, Object> getContents() {
    return null;
  } // getContents

  /**
   * Serialize the message into a byte array.
   * 
   * @return Always {@code null}, this message has no contents.
   */
  @Override
  public byte[] contentsToBytes() {
    return null;
  } // contentsToBytes

  /**
   * Extract the contents of a bytes array and initialize message contents.
   * 
   * @param ab
   *          Byte array used to fill the message contents.
   */
  @Override
  public void fromBytes( byte[] ab ) {
    //-- Nothing to do.
  } // fromBytes



} // classe CmdClose
