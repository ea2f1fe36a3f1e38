package eu.gardano.jmp.net;

import eu.gardano.jmp.text.ArrayHelper;
import eu.gardano.jmp.text.Converter;

import java.lang.instrument.IllegalClassFormatException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * Abstract class representing a message exchanged between subscribers.
 *
 */
public abstract class AbstractMessage {
  //---------------------------------------------------------------------------
  /**
   * Identifier of the message.
   * 
   * <p>
   * A positive value means this message is a command.<br>
   * A negative value means this message is an acknowledgment.
   * </p>
   */
  private int _iID;

  /**
   * Type of the message.
   * 
   * <p>
   * Value should be one of enum EnumExchange.
   * </p>
   */
  protected int _iMessageType;

  /**
   * Initialize a new instance of the class.
   * <p>
   * Default constructor which initialize empty message.
   * </p>
   */
  protected AbstractMessage() {
    //-- Nothing to do.
  }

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
  public AbstractMessage( int iID ) {
    if( iID == 0 )
      throw new IllegalArgumentException();

    _iID = iID;
  }

  //---------------------------------------------------------------------------
  /**
   * Getter for message contents.
   * <p>
   * Specific contents should be registered here.
   * </p>
   * 
   * @return The contents of the message, under map maner (i.e. keyword:object).
   */
  public abstract HashMap<String, Object> getContents();

  /**
   * Serialize the message into a byte array.
   * <p>
   * The returned byte array only contains the message contents, it does NOT
   * contain message's identifier, or message's type.
   * </p>
   * 
   * @return Serialized message of the byte array.
   */
  public abstract byte[] contentsToBytes();

  /**
   * Extract the contents of a bytes array and initialize message contents.
   * 
   * @param ab
   *          Byte array used to fill the message contents.
   */
  public abstract void fromBytes( byte[] ab );

  //---------------------------------------------------------------------------

  /**
   * Getter for message type.
   * <p>
   * As we have a finite number of exchange types, this value can be converted
   * into an {@link EnumExchange} value.
   * </p>
   * 
   * @return The message type.
   */
  public int getMessageType() {
    return _iMessageType;
  }

  /**
   * Indicates if this message contains an error as contents.
   * 
   * <p>
   * A message is an error if it is not a command and its type is 0.
   * </p>
   * 
   * @return {@code true} if the message contains an error, {@code false}
   *         otherwise.
   */
  public boolean isAnErrorMessage() {
    return !isCommand() && (_iMessageType == 0);
  } // _isAnError

  /**
   * Indicates if this message is a command or not.<br>
   * 
   * <b>A message is considered as command if his identifier is greater than
   * 0.</b><br>
   * Otherwise, it is considered as acknowledgment.
   * 
   * @return {@code true} if this message is a command.<br>
   *         {@code false} if this message is an acknowledgment.
   */
  public boolean isCommand() {
    return _iID > 0;
  } // _isCommand

  /**
   * Getter for the identifier of this message.
   * 
   * <p>
   * The value given by {@link AbstractMessage#getExchangeID()} is not affected
   * by the fact the message is an acknowledgment or a command.
   * </p>
   * <p>
   * However, if you store the identifier of this message, you must know in
   * which context this <b>identifier</b> must be understood.
   * </p>
   * 
   * @return This message identifier.
   */
  public int getMessageID() {
    return _iID;
  } // _getMessageID

  /**
   * Getter for the exchange identifier.
   * 
   * This is the absolute value of the Message ID, and is not affected by the
   * fact this message is a command or not.
   * 
   * @return The absolute value of Message ID.
   */
  public int getExchangeID() {
    return Math.abs( _iID );
  } // _getExchangeID

  /**
   * Convert the message into a byte array.
   * 
   * <p>
   * Gather message identifier, message type and message contents in one byte
   * array.
   * </p>
   * 
   * @return Serialized message under byte array.
   * 
   */
  public byte[] toBytes() {
    //-- On récupère le tampon des données du message.
    byte[] ab = contentsToBytes();

    //-- Conversion du type d'échange en tableau d'octets.
    byte[] abType = new byte[1];
    abType[0] = (byte) _iMessageType;

    //-- Conversion de l'identifiant du message en tableau d'octets.
    byte[] abID = Converter.intToBytes( _iID );

    //-- Ajout au tampon de l'identifiant du message.
    byte[] abBuffer = ArrayHelper.concatBytes( abID, abType );

    //-- Si les données du types tirées du message sont non-null,
    // on les concatène au buffer.
    if( (ab != null) && (ab.length > 0) )
      abBuffer = ArrayHelper.concatBytes( abBuffer, ab );

    //-- Préparation de l'envoi.
    return abBuffer;
  } // _toBytes


  //---------------------------------------------------------------------------
  /**
   * Instanciate a new object derived from AbstractMessage class into name
   * space.
   * <p>
   * Purpose of this method is to use reflexion in order to build a new object
   * which derived from AbstractMessage class.<br>
   * This method will search for a non-parameterized constructor.<br>
   * <u>If no such constructor is found, this method will throws
   * <code>IllegalClassFormatException</code>.</u>
   * </p>
   * 
   * @param sClassName
   *          Name of the class to type of the new object, must be reachable
   *          into name space.
   * @return A new object derived from AbstractMessage class.
   * @throws ClassNotFoundException
   *           If no such class can be found into name space.
   * @throws InstantiationException
   *           If class can be found but cannot be instanciated.
   * @throws IllegalAccessException
   *           If class can be found and instanciated but current execution
   *           context is not allowed to use it.
   * @throws java.lang.IllegalArgumentException
   *           Thrown by <code>Constructor.newInstance()</code>.
   * @throws InvocationTargetException
   *           Thrown by <code>Constructor.newInstance()</code>
   * @throws IllegalClassFormatException
   *           If no valid non parameterized constructor can be found.
   */
  public static AbstractMessage instanciateMessageFromReflection( String sClassName )
      throws ClassNotFoundException,
      InstantiationException,
      IllegalAccessException,
      IllegalArgumentException,
      InvocationTargetException,
      IllegalClassFormatException {
    //-- Déclaration du type de l'objet cible.
    Class<?> cls;

    //-- Extraction de la classe. Si la classe n'existe pas, nous quittons.
    cls = Class.forName( sClassName );          //-- Can throw ClassNotFoundException.

    //-- Recherche des constructeurs de cette classe.
    Constructor<?>[] aCns = cls.getDeclaredConstructors();
    
    for( Constructor cns : aCns ) {
      //-- Nombre de paramètres attendus par le constructeur.
      int iCount;
      iCount = cns.getParameterCount();
      
      //-- Test sur le nombre d'arguments, seule condition valide :
      //-- 0 argument.
      if( iCount == 0) {
        //-- On marque le constructeur comme accessible.
        //-- Unsecure !
        cns.setAccessible( true );
        
        //-- On instancie l'objet, sans paramètre.
        AbstractMessage ams;
        ams = (AbstractMessage) cns.newInstance();  //-- Can throw IllegalAccessException, InstantiationException
                                                    //-- InvocationTargetException.
        
        //-- On retourne, l'objet doit être initialisé.
        return ams;
      } // if
    } // for
    
    //-- Aucun constructeur sans paramètre n'a été trouvé.
    throw new IllegalClassFormatException();
  } // _instanciateMessageFromReflection


  //---------------------------------------------------------------------------
  /**
   * Initialize a new instance of the class from the given byte array.
   * <p>
   * This static function should be used in order to extract a message from the
   * byte array in a handy way.
   * </p>
   * 
   * @param sClassName
   *          Name of the class to type of the new object, this name will be
   *          search into name space.<br>
   * @param ab
   *          Byte array which contains the message.
   * @return A initialized object of the class.
   * 
   * @throws IllegalAccessException
   * @throws ClassNotFoundException
   * @throws InstantiationException
   * @throws NoSuchMethodException
   * @throws IllegalArgumentException
   *           If the byte array is shorter than 5 bytes or the class name is
   *           empty.
   * @throws InvocationTargetException
   * @throws IllegalClassFormatException
   */
  public static AbstractMessage fromBytes( String sClassName, byte[] ab )
      throws ClassNotFoundException,
      IllegalAccessException,
      InstantiationException,
      NoSuchMethodException,
      IllegalArgumentException,
      InvocationTargetException,
      IllegalClassFormatException {

    if( (ab == null) || (sClassName == null) )
      throw new NullPointerException();

    if( (ab.length < 5) || sClassName.isEmpty() )
      throw new IllegalArgumentException();

    //-- Lecture de l'identifiant probable du message (4 premiers octets).
    byte[] abID = new byte[4];
    System.arraycopy( ab, 0, abID, 0, 4 );
    int iID = Converter.bytesToInt( abID );

    //-- Nous instancions la classe depuis la réflexion.
    AbstractMessage ams = instanciateMessageFromReflection( sClassName );  //-- Can throw ClassNotFoundException, InstantiationException,
                                                                          //-- IllegalAccessException
                                                                          //-- InvocationTargetException.
    
    //-- Initialisation de l'identifiant.
    ams._iID = iID;

    //-- Ajout du type de message (octet #4).
    ams._iMessageType = ab[4];

    //-- Nous ôtons les 5 premiers octets du tableau d'octets source.
    byte[] abTmp = new byte[ab.length - 4 - 1];
    System.arraycopy( ab, 5, abTmp, 0, abTmp.length );

    //-- Initialisation du message en appelant la méthode fromBytes().
    ams.fromBytes( abTmp );

    //-- Générée depuis la réflexion, la classe doit être initialisée
    // et contenir les bonnes valeurs. Il ne reste plus qu'à quitter.
    return ams;
  } // _fromBytes


} // classe AbstractMessage
