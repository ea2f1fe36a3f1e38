package eu.gardano.jmp.net;

import eu.gardano.jmp.logger.Trace;
import eu.gardano.jmp.logger.TraceContext;
import eu.gardano.jmp.logger.TraceSeverity;

import java.util.HashMap;

/**
 * Message used to push a trace instance through the network.
 *
 */
public class AckError
extends AbstractMessage {

  //---------------------------------------------------------------------------
  /**
   * Stored trace.
   */
  private Trace _trc;

  
  
  //---------------------------------------------------------------------------
  /**
   * Initialize a new instance of the class.
   * <p>
   * Default constructor which initialize empty message.
   * </p>
   */
  protected AckError() {
    super();
    
    //-- Creating placeholder trace, so that getTrace() never returns null
    //-- before the real contents are loaded.
    _trc = new Trace( "<?>" );
    
    _iMessageType = EnumExchange.Error.getExchangeCode();
  } // AckError
  
  /**
   * Initialize a new instance of the class.
   * 
   * @param sMessage
   *          Message to effectively store.
   */
  public AckError( String sMessage ) {
    if( sMessage == null )
      throw new NullPointerException();

    _trc = new Trace( sMessage );
    
    _iMessageType = EnumExchange.Error.getExchangeCode();
  } // AckError

  /**
   * Initialize a new instance of the class.
   * <p>
   * Trace will hold serialized/formatted stack trace for the given throwable
   * object.
   * </p>
   * 
   * @param thw
   *          Throwable object to load in the trace.
   */
  public AckError( Throwable thw ) {
    if( thw == null )
      throw new NullPointerException();

    _trc = new Trace( thw );
    
    _iMessageType = EnumExchange.Error.getExchangeCode();
  } // AckError
  
  /**
   * Initialize a new instance of the class.
   * 
   * @param sMessage
   *          Message to effectively store. Cannot be {@code null}.
   * @param sDetails
   *          User details. Cannot be {@code null}.
   */
  public AckError( String sMessage, String sDetails ) {
    if( (sMessage == null) || (sDetails == null) )
      throw new NullPointerException();

    _trc = new Trace( sMessage, sDetails );
    
    _iMessageType = EnumExchange.Error.getExchangeCode();
  } // AckError

  //---------------------------------------------------------------------------
  /**
   * Initialize a new instance of the class.
   * 
   * @param sMessage
   *          Message to effectively store.
   * @param tsv
   *          Severity of the error.
   */
  public AckError( String sMessage, TraceSeverity tsv ) {
    if( (sMessage == null) || (tsv == null) )
      throw new NullPointerException();

    _trc = new Trace( sMessage, tsv );
    
    _iMessageType = EnumExchange.Error.getExchangeCode();
  } // AckError

  /**
   * Initialize a new instance of the class.
   * 
   * @param sMessage
   *          Message to effectively store.
   * @param sDetails
   *          User details. Cannot be {@code null}.
   * @param tsv
   *          Severity of the error.
   */
  public AckError( String sMessage, String sDetails, TraceSeverity tsv ) {
    if( (sMessage == null) || (sDetails == null) || (tsv == null) )
      throw new NullPointerException();

    _trc = new Trace( sMessage, sDetails, tsv );

    _iMessageType = EnumExchange.Error.getExchangeCode();
  } // AckError

  /**
   * Initialize a new instance of the class.
   * <p>
   * Trace will hold serialized/formatted stack trace for the given throwable
   * object.
   * </p>
   * 
   * @param thw
   *          Throwable object to load in the trace.
   * @param tsv
   *          Severity of the error.
   */
  public AckError( Throwable thw, TraceSeverity tsv ) {
    if( (thw == null) || (tsv == null) )
      throw new NullPointerException();

    _trc = new Trace( thw, tsv );
    
    _iMessageType = EnumExchange.Error.getExchangeCode();
  } // AckError
  
  /**
   * Initialize a new instance of the class.
   * 
   * @param sMessage
   *          Message to effectively store.
   * @param tsv
   *          Severity of the error.
   * @param tcn
   *          Context of the error.
   */
  public AckError( String sMessage, TraceSeverity tsv, TraceContext tcn ) {
    if( (sMessage == null) || (tsv == null) || (tcn == null) )
      throw new NullPointerException();

    _trc = new Trace( sMessage, tsv, tcn );
    
    _iMessageType = EnumExchange.Error.getExchangeCode();
  } // AckError
  
  /**
   * Initialize a new instance of the class.
   * <p>
   * Trace will hold serialized/formatted stack trace for the given throwable
   * object.
   * </p>
   * 
   * @param thw
   *          Throwable object to load in the trace.
   * @param tsv
   *          Severity of the error.
   * @param tcn
   *          Context of the error.
   */
  public AckError( Throwable thw, TraceSeverity tsv, TraceContext tcn ) {
    if( (thw == null) || (tsv == null) || (tcn == null) )
      throw new NullPointerException();

    _trc = new Trace( thw, tsv, tcn );
    
    _iMessageType = EnumExchange.Error.getExchangeCode();
  } // AckError
  
  /**
   * Initialize a new instance of the class.
   * 
   * @param sMessage
   *          Message to effectively store.
   * @param sDetails
   *          Additional information from user.
   * @param tsv
   *          Severity of the error.
   * @param tcn
   *          Context of the error.
   */
  public AckError( String sMessage, String sDetails, TraceSeverity tsv, TraceContext tcn ) {
    if( (sMessage == null) || (sDetails == null) || (tsv == null) || (tcn == null) )
      throw new NullPointerException();

    _trc = new Trace( sMessage, sDetails, tsv, tcn );
    
    _iMessageType = EnumExchange.Error.getExchangeCode();
  } // AckError
  
  
  //---------------------------------------------------------------------------
  public Trace getTrace() {
    return _trc;
  } // getTrace
  
  /**
   * Getter for message contents.
   * <p>
   * Specific contents should be registered here.
   * </p>
   * 
   * @return The contents of the message, under map maner (i.e. keyword:object).
   */
  @Override
  public HashMap<String, Object> getContents() {
    HashMap<String, Object> hmp = new HashMap<>();
    hmp.put( "trace", getTrace() );
    
    return hmp;
  } // getContents

  /**
   * Serialize the message into a byte array.
   * <p>
   * The returned byte array only contains the message contents, it does NOT
   * contain message's identifier, or message's type.
   * </p>
   * 
   * @return Serialized message of the byte array.
   */
  @Override
  public byte[] contentsToBytes() {
    //--Construction directe de la chaine d'octets pour le message.
    //-- Le séparateur choisi est le point-virgule.
    //-- Si un point-virgule appraît dans la chaine message ou la chaine détails,
    // il est remplacé par une virgule.
    //-- Si la chaine de détails est null, nous y écrivons "null".

    //-- Préparation de l'horodatage.
    String sTimestamp = String.format( "%d", _trc.getTimestamp().getTimeInMillis() );

    //-- Préparation de la sévérité.
    String sSeverity = "null";
    if( _trc.getSeverity() != null )
      sSeverity = String.format( "%d", _trc.getSeverity().getCode() );

    //-- Préparation du contexte.
    String sContext = "null";
    if( _trc.getContext() != null )
      sContext = String.format( "%d", _trc.getContext().getCode() );

    //-- Préparation du message.
    String sMessage = _trc.getMessage().replaceAll( ";", "," );

    //-- Préparation des détails.
    String sDetails = "null";
    if( _trc.getDetails() != null ) {
      sDetails = _trc.getDetails().replaceAll( ";", "," );
    } // if

    //-- Et la somme des valeurs.
    String s = String.format( "%s;%s;%s;%s;%s", sTimestamp, sSeverity, sContext, sMessage, sDetails );
    return s.getBytes();
  } // contentsToBytes

  /**
   * Extract the contents of a bytes array and initialize message contents.
   * 
   * @param ab
   *          Byte array used to fill the message contents.
   */
  @Override
  public void fromBytes( byte[] ab ) {
    String s = new String( ab );
    //-- La limite négative conserve les champs vides en fin de chaine.
    String[] asFields = s.split( ";", -1 );
    
    //-- Si le nombre de champs est inférieur à 5, nous ne pouvons pas continuer.
    if( asFields.length < 5 )
      throw new IllegalArgumentException();
    
    //-- Horodatage.
    long lTimestamp = Long.parseLong( asFields[0].trim() );  //-- Can throw NumberFormatException.
    
    //-- Sévérité.
    s = asFields[1];
    TraceSeverity tsv = null;
    if( !s.toLowerCase().trim().equals( "null" ) ) {
      int iCode = Integer.parseInt( s );    //-- Can throw NumberFormatException.
      tsv = TraceSeverity.getValue( iCode );
    } // if
    
    //-- Contexte.
    s = asFields[2];
    TraceContext tcn = null;
    if( !s.toLowerCase().trim().equals( "null" ) ) {
      int iCode = Integer.parseInt( s );    //-- Can throw NumberFormatException.
      tcn = TraceContext.getValue( iCode );
    } // if
    
    //-- Messages.
    String sMessage = asFields[3];
    String sDetails = null;
    if( !asFields[4].trim().toLowerCase().equals( "null" ) )
      sDetails = asFields[4];
    
    //-- Finalement, nous pouvons générer la trace.
    _trc = new Trace( sMessage, sDetails, tsv, tcn );
    //-- La trace porte l'horodatage émis, et non celui de la lecture.
    _trc.getTimestamp().setTimeInMillis( lTimestamp );
  } // fromBytes


} // classe AckError
