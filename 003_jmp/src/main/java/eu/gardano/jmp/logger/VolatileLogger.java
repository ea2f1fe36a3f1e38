package eu.gardano.jmp.logger;

import java.util.Locale;

/**
 * Represents a logger which keeps nothing persistent.
 * 
 * <p>
 * Traces are only written to the standard error stream, when the console is
 * enabled.
 * </p>
 */
public class VolatileLogger
extends AbstractLogger {

  
  
  /**
   * Indicates if console is enabled or not.
   */
  private boolean _fConsole;

  /**
   * Initialize a new instance of the class.
   * 
   * @param loc
   *          Locale used by the logger.
   * @param fConsole
   *          Indicate if traces must be sent to standard error or not.
   */
  public VolatileLogger( Locale loc, boolean fConsole ) {
    super( loc );
    _fConsole = fConsole;
  }

  /**
   * Indicates if the console is actually activated or not.
   * @return {@code true} if traces are sent to standard error.
   */
  public boolean isConsoleOn() {
    return _fConsole;
  }
  
  /**
   * Disable the console.
   */
  private void disableConsole() {
    _fConsole = false;
  }
  
  /**
   * Enable the console.
   */
  private void enableConsole() {
    _fConsole = true;
  }
  
  
  /**
   * Format the given trace and write it in the logging output.
   * <p>
   * This method allow this class to be used by abstract class {@link AbstractLogger}.
   * </p>
   * 
   * @param trc
   *          Trace to write.
   */
  @Override
  public void writeTrace( Trace trc ) {
    if( !_fConsole || (trc == null) )
      return;
    
    if( (trc.getSeverity().getCode() > _tsvFilterLevel.getCode()) )
      return;
    
    String s = String.format( "%s\n", _tfr.formatTrace( trc ) );
    
    System.err.print( s );
  }

  
  /**
   * {@inheritDoc}
   */
  @Override
  public synchronized void stampTitle( String sTitle ) {
    if( sTitle == null )
      throw new NullPointerException();

    //-- On conserve le niveau de filtre actuel.
    TraceSeverity tsv = _tsvFilterLevel;

    //-- Et on passe en débug.
    _tsvFilterLevel = TraceSeverity.Debug;

    //-- Préparation du cadre (pour avoir une somme de caractères cohérente avec la chaine).
    String sLine = "";
    while( sLine.length() < (sTitle.length() + 2) )
      sLine += "-";
    sLine = String.format( "+%s+", sLine );

    //-- Impression de l'entête.
    info( "", TraceContext.Functionnal );
    info( sLine, TraceContext.Functionnal );
    info( String.format( "| %s |", sTitle ), TraceContext.Functionnal );
    info( sLine, TraceContext.Functionnal );
    info( "(c) Example Software 2016", TraceContext.Functionnal );

    //-- Nous rétablissons le niveau de filtre précédent.
    _tsvFilterLevel = tsv;
  }


}
