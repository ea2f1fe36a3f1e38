package eu.gardano.jmp.net;

import eu.gardano.jmp.crypt.Encrypter;
import eu.gardano.jmp.logger.ILogger;
import eu.gardano.jmp.logger.TraceContext;
import eu.gardano.jmp.text.ArrayHelper;
import eu.gardano.jmp.text.Converter;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPrivateKey;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Represents a connection channel between the client and server.
 * <p>
 * All data transiting via a channel are encoded and decoded using AES 256-bits
 * algorithm.
 * </p>
 *
 */
public class Channel implements Closeable {
  //---------------------------------------------------------------------------
  /**
   * Socket read timeout used while a message is being received (60000 ms, 1 minute).
   * <p>
   * Must be expressed in milliseconds.
   * </p>
   */
  public static final int RCV_TIMEOUT = 60000;

  /**
   * Largest message size, 4 size bytes included, that a read accepts (16 MiB).
   */
  public static final int MAX_MSG_SIZE = 16 * 1024 * 1024;


  //---------------------------------------------------------------------------
  /**
   * Socket used by this channel.
   */
  private final Socket _sck;

  /**
   * Stream pointing on the input of the channel.
   */
  private final InputStream _istSocketIn;

  /**
   * Stream pointing on the output of the channel.
   */
  private final OutputStream _ostSocketOut;

  /**
   * Secret key used to encrypt and decrypt every message into this channel.
   */
  private SecretKey _sky;

  /**
   * Initial vector used with the secret key to encrypt and decrypt every
   * message into this channel.
   */
  private byte[] _abIV;

  /**
   * Internal buffer to hold data when socket input is searched for data.
   * <p>
   * First 4 bytes of this buffer should contains message size (expressed in
   * number of bytes).
   * </p>
   */
  private byte[] _abBuffer;
  
  /**
   * Logger used for debug traces, may be {@code null}.
   */
  protected ILogger _log;


  //---------------------------------------------------------------------------
  /**
   * Initialize a new instance of the class.
   * 
   * @param sck
   *          Socket used by this channel to send and receive data.
   * 
   * @throws IOException
   *           whenever socket stream returns an read/write error.
   */
  public Channel( Socket sck )
      throws IOException {
    if( sck == null )
      throw new NullPointerException();

    _sck = sck;
    _istSocketIn = _sck.getInputStream();
    _ostSocketOut = _sck.getOutputStream();
  }


  //---------------------------------------------------------------------------
  /**
   * Getter for initial vector.
   * 
   * @return IV used by this channel.
   */
  public byte[] getIV() {
    return _abIV;
  }

  /**
   * Getter for secret key in use for this channel.
   * 
   * @return Secret key used by this channel.
   */
  public SecretKey getSecretKey() {
    return _sky;
  }

  /**
   * Set symetric keys.
   * 
   * @param sky
   *          New secret key to use for this channel.
   * @param abIV
   *          Initialisation vector to use for this channel.
   */
  public void setSymetricKeys( SecretKey sky, byte[] abIV ) {
    _sky = sky;
    _abIV = abIV;
  }

  //---------------------------------------------------------------------------
  /**
   * Enable logging capability.
   */
  public void setLogger( ILogger log ) {
    _log = log;
  } // setLogger
  
  /**
   * If logger is set and valid, print this message into the log. Otherwise,
   * this message will be wasted.
   */
  public void log( String sMessage ) {
    if( _log == null )
      return;
    
    _log.debug( sMessage, TraceContext.Development );
  } // log
  
  
  //---------------------------------------------------------------------------
  /**
   * Encrypt the given buffer and write it into the socket output stream.
   * <p>
   * Automatically prepends message size before message content.
   * </p>
   * 
   * @param ab
   *          Buffer to send.
   * 
   * @throws IllegalArgumentException
   *           if buffer is null or length = 0.
   * @throws IOException
   *           whenever socket stream returns an reading error.
   */
  public synchronized void write( byte[] ab )
      throws IOException {
    if( (ab == null) || (ab.length == 0) )
      throw new IllegalArgumentException();

    //-- Always, but ALWAYS crypt any content written...
    ab = Encrypter.symmetricCipher( ab, _sky, _abIV );

    if( _log != null ) {
      //-- Cette contraction permet d'éviter les messages trop long.
      String sContent;
      if( ab.length <= 32 ) {
        sContent = Converter.toHexaLowerCase( ab );
      }
      else {
        byte[] abTmp = new byte[16];
        System.arraycopy( ab, 0, abTmp, 0, 16 );
        sContent = Converter.toHexaLowerCase( abTmp ) + "...";
        System.arraycopy( ab, (ab.length - 16), abTmp, 0, 16 );
        sContent += Converter.toHexaLowerCase( abTmp );
      }
      log( String.format( "Channel.write> Taille du tampon \u00e0 \u00e9mettre (sans overhead) = %d [%s]", ab.length, sContent ) );
    } // if

    //-- Add message length before message, consumes 4 bytes from message size.
    int iLength = ab.length + 4;
    byte[] abLength = Converter.intToBytes( iLength );
    ab = ArrayHelper.concatBytes( abLength, ab );

    //-- Envoi du message.
    _ostSocketOut.write( ab );
    _ostSocketOut.flush();
  } // write

  /**
   * Read socket input stream until a full message is available.
   * <p>
   * The first 4 bytes of a message give its total size. Once enough bytes are
   * buffered, the message content is returned without those 4 size bytes; any
   * extra bytes already received are kept in the internal buffer for the next
   * call.
   * </p>
   * 
   * @return Content of the incoming message, but without size information.
   * @param iMaxWaiting
   *          Maximum possible waiting time for the start of an incoming
   *          message, used as socket read timeout (0 means no timeout).
   * 
   * @throws IOException
   *           whenever socket stream returns an reading error.
   * @throws SocketTimeoutException
   *           whenever current reading operation on input stream triggers the
   *           channel read timeout.
   * @throws ProtocolException
   *           whenever the message size is below 4 or above MAX_MSG_SIZE.
   */
  private byte[] readSocket( int iMaxWaiting )
      throws IOException {
    try {
      //-- Cette méthode commence toujours par lire le flux de réception du socket.
      byte[] ab = new byte[512];
      int i = -1;

      //-- Flag de sortie de boucle, ici.
      boolean fEnd;

      //-- Première série de données à récupérer :
      //-- Les 32 premiers bits (4 octets) contiennent la taille du message.
      //-- S'il n'y a pas assez d'octets pour avoir 4 octets, _abBuffer est null,
      //-- ou _abBuffer.length < 4.
      fEnd = ((_abBuffer != null) && (_abBuffer.length >= 4));

      //-- Mise à jour du délai d'attente sur la lecture du socket en cours.
      if( (!fEnd) && (_sck.getSoTimeout() != iMaxWaiting) )
        _sck.setSoTimeout( iMaxWaiting );

      while( !fEnd ) {
        //-- Lecture des octets fournis par le réseau.
        i = _istSocketIn.read( ab, 0, ab.length );  //-- Can throw SocketTimeoutException
                                                    //-- if delay expired.

        //-- Réinitialisation du timeout.
        _sck.setSoTimeout( Channel.RCV_TIMEOUT );

        //-- Connexion fermée par l'hôte distant.
        if( i < 0 )
          throw new EOFException();

        if( i > 0 ) {
          //-- On doit stocker les données reçues dans notre buffer.
          //-- Si le buffer n'existe pas, on le crée.
          if( _abBuffer == null ) {
            //-- Le buffer prend autant d'octets que la source.
            //-- On y injecte ensuite les octets.
            _abBuffer = new byte[i];
            System.arraycopy( ab, 0, _abBuffer, 0, i );
          } // if
          else {
            //-- On ajoute les nouveaux octets.
            //-- Nous obtenons un nouveau tampon _abBuffer
            //-- qui contient le nouvel ensemble de données (ancien + nouveau). 
            _abBuffer = ArrayHelper.concatBytes( _abBuffer, ab, i );
          } // else

          //-- Si nous avons reçu 4 octets ou plus, nous marquons la sortie d'attente
          //-- de données à injecter au tampon.
          fEnd = (_abBuffer.length >= 4);
        } // if
      } // while #1 (lecture forcée des 4 octets indiquant la taille)

      //-- Nous pouvons récupérer la taille de tampon attendue pour ce message.
      int iMsgSize = Converter.bytesToInt( _abBuffer );
      this.log( String.format( "Channel.readSocket> Taille de tampon attendu = %d", iMsgSize ) );

      //-- Une taille hors limites désynchronise le flux : la lecture est refusée.
      if( (iMsgSize < 4) || (iMsgSize > MAX_MSG_SIZE) )
        throw new ProtocolException( String.format( "Channel.readSocket> Taille de message invalide = %d", iMsgSize ) );

      //-- Si nous avons assez d'octets en mémoire, alors on renvoie directement 
      //-- des données copiées à partir de l'offset 4 du buffer.
      fEnd = (_abBuffer != null) && (_abBuffer.length >= iMsgSize);

      //-- Mise à jour du délai d'attente sur la lecture du socket en cours.
      if( (!fEnd) && (_sck.getSoTimeout() <= 0) )
        _sck.setSoTimeout( Channel.RCV_TIMEOUT );

      while( !fEnd ) {
        //-- Attente de nouveaux octets.
        i = -1;
        try {
          i = _istSocketIn.read( ab, 0, ab.length );
        }
        catch( SocketTimeoutException ste ) {
          int iBufferSize = 0;
          if( _abBuffer != null )
            iBufferSize = _abBuffer.length;

          this.log( String.format( "Channel.readSocket> D\u00e9lai d'attente de lecture du socket d\u00e9pass\u00e9 (taille actuelle du tapon : %d)", iBufferSize ) );
          throw ste;
        }

        if( i < 0 )
          throw new EOFException();

        if( i > 0 ) {
          _abBuffer = ArrayHelper.concatBytes( _abBuffer, ab, i );
          fEnd = (_abBuffer.length >= iMsgSize);
        } // if i > 0
      } // while #2 (lecture forcée des octets dont le nombre est indiqué en début de _abBuffer)

      //-- Copie des données utiles.
      ab = new byte[iMsgSize - 4];       //-- 4 octets correspondant au masque donnant la taille sont enlevés.
      System.arraycopy( _abBuffer, 4, ab, 0, ab.length );

      //-- Il reste peut être des données non encore traitées dans _abBuffer, on les garde !
      int iRemains = _abBuffer.length - iMsgSize;

      //-- Les prochains paragraphes ont pour but de garder les octets suivants ceux
      //-- utilisés pas le message, et les intégrer dans le buffer.
      //-- Ceci permet d'appeler plusieurs fois readSocket() sans perdre de données
      //-- et ainsi repartir sur une base propre.
      if( iRemains <= 0 ) {
        //-- Nous devons vider le buffer.
        _abBuffer = null;
      } // if remains <= 0
      else {
        //-- Nous devons conserver quelques octets, et nous le faisons :
        byte[] abTmp = _abBuffer;

        _abBuffer = new byte[iRemains];
        System.arraycopy( abTmp, iMsgSize, _abBuffer, 0, iRemains );
      } // else (remains > 0)
      
      //-- Et la fonction peut s'arrêter en retournant le message copié dans ab.
      return ab;
    } // try
    finally {
      _sck.setSoTimeout( iMaxWaiting );
    } // finally
  } // _readSocket
  
  /**
   * @see Channel#readSocket(int)
   * @return
   * @throws IOException
   */
  private byte[] readSocket()
      throws IOException {
    return readSocket( 0 );
  } // _readSocket


  /**
   * Read a message from the socket and decrypt it using shared (symmetric)secret
   * key.
   * 
   * @param iMaxWaiting
   *          Maximum time waiting for message receipt.<br>
   *          If message is not received in the specific delay, a
   *          SocketTimeoutException is thrown.
   * @return Message content, without keys and IV.
   * @throws IOException
   *           With the following cases:
   *           <ul>
   *           <li>Error during data reading from the Socket byte stream;
   *           <li>Error during message decryption;
   *           <li>Socket processing errors.
   *           </ul>
   */
  public byte[] read( int iMaxWaiting ) throws IOException {
    byte[] ab = readSocket( iMaxWaiting );
    if( ab == null )
      return null;
    
    if( ab.length == 0 )
      return new byte[0];
    
    ab = Encrypter.symmetricDecipher( ab, _sky, _abIV );
    
    return ab;
  } // read

  /**
   * @see Channel#read(int)
   * @return
   * @throws IOException
   */
  public byte[] read()
      throws IOException {
    return read( 0 );
  } // read
  

  

  //---------------------------------------------------------------------------
  /**
   * Write client certificate DN on the socket in asymmetric crypted mode.
   * 
   * @throws IOException
   */
  public void writeCertificateDN( String sCertDN, Certificate crtServer )
      throws IOException {
    //-- Récupération des octets UTF-8.
    byte[] ab = sCertDN.getBytes( Charset.forName( "UTF8" ) );
    ab = Encrypter.asymmetricCipher( ab, crtServer );

    //-- On ajoute la taille correspondant au message en préfixe.
    int iLength = ab.length + 4;
    byte[] abLength = Converter.intToBytes( iLength );
    ab = ArrayHelper.concatBytes( abLength, ab );

    _ostSocketOut.write( ab );
  } // writeCertificateDN
  
  /**
   * Auto-generate a new secret key, and send it using asymmetric crypting
   * method, by using given public certificate.
   * <p>
   * The secret key and the initial vector are randomly generated using
   * {@link SecureRandom}.
   * </p>
   * 
   * @param crtClient
   *          Public certificate of the client which needs to receive secret
   *          key.
   * @throws IOException
   *           if crypter got an error, or if output stream throw IO execption.
   */
  public void writeSecretKey( Certificate crtClient )
      throws IOException {
    //-- Générateur aléatoire pour le vecteur d'initialisation et la clef.
    SecureRandom srn = new SecureRandom();

    //-- Création d'un nouveau vecteur d'initialisation.
    _abIV = new byte[16];
    srn.nextBytes( _abIV );


    //-- Création d'une clef de chiffrage randomisée.
    byte[] ab = new byte[32];
    srn.nextBytes( ab );

    //-- Nous créons la clef secrète qui sera utilisée dans ce contexte de chiffrage.
    _sky = new SecretKeySpec( ab, "AES" );

    //-- Nous joignons le vecteur d'initialisation à la clef pour realiser
    // l'échange de manière coordonnée.    
    ab = ArrayHelper.concatBytes( ab, _abIV );

    ab = Encrypter.asymmetricCipher( ab, crtClient );

    //-- Ajout de la taille du message en début de tampon.
    int iLength = ab.length + 4;
    byte[] abLength = Converter.intToBytes( iLength );
    ab = ArrayHelper.concatBytes( abLength, ab );

    _ostSocketOut.write( ab );
  } // writeSecretKey
  
  
  //---------------------------------------------------------------------------
  /**
   * Read a client certificate name, and decrypt it by the asymmetric decipher
   * method associated with the given RSA private key.
   * 
   * @return Certificate name used by client.
   */
  public String readClientCertificateName( int iMaxWaiting, RSAPrivateKey pvkServer )
      throws IOException {
    //-- Lecture du socket.
    byte[] ab = readSocket( iMaxWaiting );

    //-- Déchiffrement par la clef privée jointe.
    ab = Encrypter.asymetricDecipher( ab, pvkServer );

    //-- Nous construisont la chaine de caractères décodée grâces aux octets UTF-8.
    return new String( ab, Charset.forName( "UTF8" ) );
  } // readClientCertificateName
  

  //---------------------------------------------------------------------------
  /**
   * Read secret key from remote host, and return the secret key and the IV
   * together.
   * 
   * @param iMaxWaiting
   *          Maximum waiting time for the socket.
   * @param pvkClient
   *          RSA private key of the client's certificate.
   * 
   * @return Secret key and the IV in the same byte array.
   */
  public byte[] readSecretKey( int iMaxWaiting, RSAPrivateKey pvkClient )
      throws IOException {
    //-- Lecture du socket.
    byte[] ab = readSocket( iMaxWaiting );

    //-- Nous tentons de déchiffrer le fragment reçu avec la clef privée.
    return Encrypter.asymetricDecipher( ab, pvkClient );
  } // readSecretKey



  //---------------------------------------------------------------------------
  /**
   * Indicates if this channel is closed, by notyfing if the socket supporting
   * the channel is closed or not.
   * 
   * @return {@code true} if the channel supporting socket is closed or if the
   *         socket channel is null.
   */
  public boolean isClosed() {
    return ((_sck == null) || _sck.isClosed());
  } // isClosed


  //---------------------------------------------------------------------------
  /**
   * {@inheritDoc}
   * 
   * @throws IOException
   */
  @Override
  public void close()
      throws IOException {
    if( (_sck != null) && !_sck.isClosed() ) {
      try {
        if( !_sck.isOutputShutdown() )
          _sck.shutdownOutput();
      }
      catch( IOException e ) {
        //-- Nothing to do.
        //  Technically, the shutdownOutput MIGHT return an java.io.IOException: Socket is not connected.
      } // catch

      try {
        if( !_sck.isInputShutdown() )
          _sck.shutdownInput();
      }
      catch( IOException e ) {
        //-- Nothing to do.
        //  Technically, the shutdownInput MIGHT return an java.io.IOException: Socket is not connected.
      } // catch

      _sck.close();
    } // if 
  } // close


  //---------------------------------------------------------------------------
  /**
   * Extract the secret key from the given buffer.
   * <p>
   * In normal operation (as used for socket), secret key is embedded with the
   * IV using asymetric encryption process.
   * </p>
   * 
   * @return The secret key extracted from the array.
   */
  public static SecretKey extractSecretKey( byte[] ab ) {
    if( ab == null )
      throw new NullPointerException();
    
    if( ab.length < 48 )
      throw new IllegalArgumentException();
    
    byte[] abKey = new byte[32];    //-- Longueur de la clef en octets = 256 bits.
    System.arraycopy( ab, 0, abKey, 0, 32 );
    
    return new SecretKeySpec( abKey, "AES" );
  } // extractSecretKey
  
  /**
   * Extract the initial vector from the given buffer.
   * <p>
   * In normal operation (as used for socket), secret key is embedded with the
   * IV using asymetric encryption process.
   * </p>
   * 
   * @return The IV extracted from the array.
   */
  public static byte[] extractIV( byte[] ab ) {
    if( ab == null )
      throw new NullPointerException();
    
    if( ab.length < 48 ) 
      throw new IllegalArgumentException();
    
    //-- On extrait le vecteur d'initialisation.
    byte[] abIV = new byte[16];         //-- Longueur du vecteur d'initialisation = 128 bits.
    System.arraycopy( ab, 32, abIV, 0, 16 );
    
    return abIV;
  } // extractIV
  
  
  //---------------------------------------------------------------------------
  public static int getMessageType( byte[] ab ) {
    if( (ab == null) || (ab.length < 5) )
      throw new IllegalArgumentException();
    
    return ab[4];
  } // getMessageType
  
  //---------------------------------------------------------------------------
  /**
   * Getter for remote host address.
   * 
   * @return Remote socket address and port under "[address:port]" format.
   */
  public static String getRemoteHost( Socket sck ) {
    return String.format( "[%s:%d]", sck.getInetAddress().getHostAddress(), sck.getPort() );
  } // getRemoteHost



} // class Channel
