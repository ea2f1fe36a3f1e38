package eu.gardano.jmp.logger;

import eu.gardano.jmp.Strings_en;
import eu.gardano.jmp.Strings_fr;
import eu.gardano.jmp.text.Translater;

import java.util.Locale;

/**
 * Abstraction d'un enregistreur de trace (pattern singleton).
 */
public abstract class AbstractLogger implements ILogger
{
    
    /**
     * Niveau de sévérité de filtrage des traces.
     */
    protected TraceSeverity _tsvFilterLevel;
    
    /**
     * Formattage des traces.
     */
    protected ITraceFormatter _tfr;
    
    /**
     * Traductions.
     */
    protected Translater _trn;
    
    /**
     * Constructeur.
     * @param loc Locale (si null, utilise la valeur par défaut).
     */
    public AbstractLogger(Locale loc)
    {
        
        // Langue.
        if (loc == null) {
            // The default locale is narrowed to a bare language: any French variant becomes
            // FRENCH, and everything else becomes ENGLISH.
            loc = Locale.getDefault();
            if (loc.getLanguage().equals("fr")) {
                loc = Locale.FRENCH;
            } else {
                loc = Locale.ENGLISH;
            }
        }
        // The formatter below is built from this translater, so it must be obtained first.
        _trn = Translater.getInstance(loc);
        _trn.addBundle(new Strings_fr().buildBundle());
        _trn.addBundle(new Strings_en().buildBundle());
        
        // Formateur.
        _tfr = new TraceFormatter(_trn);
        
        // Niveau de filtre.
        _tsvFilterLevel = TraceSeverity.Warning;
    }
    
    /**
     * Sévérité minimum de filtrage des traces (défaut = TraceSeverity.Warning);
     * @return TraceSeverity.
     */
    @Override
    public TraceSeverity getTraceFilterLevel() {
        // Codes run from Error 0 to Debug 3. TeeFileLogger drops traces whose code is above this
        // level, so the Warning default keeps only Error and Warning.
        return _tsvFilterLevel;
    }
    
    /**
     * Formatteur de Trace à utiliser pour l'écriture dans le fichier d'enregistrement.
     * @param tfr ITraceFormatter.
     */
    @Override
    public void setTraceFormatter(ITraceFormatter tfr) {
        // Null is refused here, so a later writeTrace never formats through a missing formatter.
        if (tfr == null) {
            throw new java.lang.NullPointerException();
        }
        _tfr = tfr;
    }
    
    /**
     * Définition du niveau de filtre des traces.
     * @param tsv TraceSeverity.
     */
    @Override
    public void setTraceFilterLevel(TraceSeverity tsv) {
        // Null is refused here because the level is read through getCode() on every write.
        if (tsv == null) {
            throw new java.lang.NullPointerException();
        }
        _tsvFilterLevel = tsv;
    }
    
    /**
     * Ecriture d'une trace.
     * @param trc Trace.
     */
    @Override
    abstract public void writeTrace(Trace trc);
    
    /**
     * Enregistre une erreur pour le domaine donné.
     * @param sMessage Message d'erreur.
     * @param tcn Domaine.
     */
    @Override
    public void error(String sMessage, TraceContext tcn) {
        // These helpers only build the Trace. Filtering and output are left entirely to the
        // subclass's writeTrace.
        Trace trc = new Trace(sMessage, TraceSeverity.Error, tcn);
        writeTrace(trc);
    }
    
    /**
     * Enregistre une erreur pour le domaine de traces par défaut (Undefined).
     * @param sMessage Message d'erreur.
     */
    @Override
    public void error(String sMessage) {
        // Without a context, Trace records Undefined.
        Trace trc = new Trace(sMessage, TraceSeverity.Error);
        writeTrace(trc);
    }
    
    /**
     * Enregistre une erreur avec l'exception lancée pour le domaine donné.
     * @param thw Throwable.
     * @param tcn Domaine.
     */
    @Override
    public void error(Throwable thw, TraceContext tcn) {
        Trace trc = new Trace(thw, TraceSeverity.Error, tcn);
        writeTrace(trc);
    }
    
    /**
     * Enregistre une erreur avec l'exception lancée pour le domaine de traces par défaut (Development).
     * @param thw Throwable.
     */
    @Override
    public void error(Throwable thw) {
        // A Throwable without a context gets Development from Trace. The message becomes the cause
        // chain and the details become the stack trace.
        Trace trc = new Trace(thw, TraceSeverity.Error);
        writeTrace(trc);
    }
    
    /**
     * Enregistre un évènement.
     * @param sMessage Message d'erreur.
     * @param tcn Domaine.
     */
    @Override
    public void warning(String sMessage, TraceContext tcn) {
        Trace trc = new Trace(sMessage, TraceSeverity.Warning, tcn);
        writeTrace(trc);
    }
    
    /**
     * Enregistre un évènement.
     * @param sMessage Message d'erreur.
     */
    @Override
    public void warning(String sMessage) {
        Trace trc = new Trace(sMessage, TraceSeverity.Warning);
        writeTrace(trc);
    }
    
    /**
     * Enregistre un évènement avec l'exception lancée pour le domaine donné.
     * @param thw Throwable.
     * @param tcn Domaine.
     */
    @Override
    public void warning(Throwable thw, TraceContext tcn) {
        Trace trc = new Trace(thw, TraceSeverity.Warning, tcn);
        writeTrace(trc);
    }
    
    /**
     * Enregistre un évènement avec l'exception lancée pour le domaine de traces par défaut (Development).
     * @param thw Throwable.
     */
    @Override
    public void warning(Throwable thw) {
        Trace trc = new Trace(thw, TraceSeverity.Warning);
        writeTrace(trc);
    }
    
    /**
     * Enregistre une info très importante.
     * @param sMessage Info.
     * @param tcn Domaine.
     */
    @Override
    public void info(String sMessage, TraceContext tcn) {
        Trace trc = new Trace(sMessage, TraceSeverity.Info, tcn);
        writeTrace(trc);
    }
    
    /**
     * Enregistre une info très importante.
     * @param sMessage Info.
     */
    @Override
    public void info(String sMessage) {
        Trace trc = new Trace(sMessage, TraceSeverity.Info);
        writeTrace(trc);
    }
    
    /**
     * Enregistre une trace DEBUG.
     * @param sMessage Info.
     * @param tcn Domaine.
     */
    @Override
    public void debug(String sMessage, TraceContext tcn) {
        Trace trc = new Trace(sMessage, TraceSeverity.Debug, tcn);
        writeTrace(trc);
    }
    
    /**
     * Enregistre une trace DEBUG.
     * @param sMessage Info.
     */
    @Override
    public void debug(String sMessage) {
        Trace trc = new Trace(sMessage, TraceSeverity.Debug);
        writeTrace(trc);
    }
    
    /**
     * Instance unique de l'enregistreur de traces.
     */
    protected static AbstractLogger _tfl;
    
    /**
     * Retourne l'instance unique de cet enregistreur de trace.
     * @return Instance de l'enregistreur, qui doit avoir été chargée auparavant.
     */
    public static AbstractLogger getInstance()
    {
        // _tfl is only set by a subclass loader such as TeeFileLogger.loadInstance. Before that,
        // this throws rather than returning null.
        if (_tfl == null) {
            throw new java.lang.IllegalStateException();
        }
        return _tfl;
    }
    
}
