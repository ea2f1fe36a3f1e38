/*
 * Resolves a certificate identifier to a PEM file in one folder and loads it as an X509
 * certificate. The constructor validates the folder and stores its canonical path, and
 * loadAndControlCertificate returns null for any file outside that folder or not a readable
 * regular file.
 */
package eu.gardano.jmp.net;

import eu.gardano.jmp.crypt.Encrypter;

import java.io.File;
import java.io.IOException;
import java.security.cert.X509Certificate;

/**
 * Default certificate controller.
 *
 */
public class DefaultCertificateController
implements ICertificateController {

  /**
   * Folder where are stored certificates.
   */
  private String _sCertsPath;
  
  
  public DefaultCertificateController( String sCertsPath )
      throws IOException {
    if( sCertsPath == null )
      throw new NullPointerException();
    
    if( sCertsPath.isEmpty() )
      throw new IllegalArgumentException();
    
    File fil = new File( sCertsPath );
    if( !fil.exists() || !fil.canRead() ) 
      throw new IllegalArgumentException();
    
    // The canonical form matters because isInsideCertificatesPath compares it with the file's
    // canonical path.
    _sCertsPath = fil.getCanonicalPath();
  } // DefaultCertificateController
  
  
  public String getCertificatesPath() {
    return _sCertsPath;
  } // getCertificatesPath
  
  
  /**
   * {@inheritDoc}
   */
  @Override
  public X509Certificate loadAndControlCertificate( String sCertID ) {
    //-- Preparing local file path.
    String sFile = String.format( "%s%s%s.pem", _sCertsPath, File.separator, sCertID );
    
    //-- Explore ...
    File fil = new File( sFile );
    // An identifier holding ".." or separators can resolve outside the folder, so containment is
    // checked first.
    if( !isInsideCertificatesPath( fil ) )
      return null;
    
    if( !fil.exists() || !fil.canRead() || !fil.isFile() )
      return null;
    
    //-- Result.
    return (X509Certificate) Encrypter.loadCertificateFromPEMFormat( fil );
  } // loadAndControlCertificate
  
  
  /**
   * Indicates if the given file is located inside the certificates folder.
   */
  private boolean isInsideCertificatesPath( File fil ) {
    // The trailing separator stops a sibling like "/certs2/a.pem" matching base "/certs".
    String sBase = _sCertsPath.endsWith( File.separator ) ? _sCertsPath : _sCertsPath + File.separator;
    try {
      return fil.getCanonicalPath().startsWith( sBase );
    }
    catch( IOException e ) {
      // An unresolvable path counts as outside, so the certificate is refused.
      return false;
    } // catch
  } // isInsideCertificatesPath


} // class DefaultCertificateController
