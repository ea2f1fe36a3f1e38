package eu.gardano.jmp.logger;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Calendar;

/**
 * Trace générique.
 */
public class Trace implements Serializable
{
    
    /**
     * Sévérité de la trace.
     */
    private final TraceSeverity _tsv;
    
    /**
     * Domaine de la trace.
     */
    private final TraceContext _tcn;
    
    /**
     * Heure système au moment de l'écriture de la trace.
     */
    private final Calendar _cln;
    
    /**
     * Message de la trace.
     */
    private final String _sMessage;
    
    /**
     * Détails de la trace.
     */
    private final String _sDetails;
    
    /**
     * Constructeur.
     * @param sMessage Message.
     * @param sDetails Détails de la trace.
     * @param tsv Sévérité de la trace.
     * @param tcn Domaine de la trace.
     */
    public Trace(String sMessage, String sDetails, TraceSeverity tsv, TraceContext tcn)
    {
        // The timestamp is taken when the Trace is built, not when it is written.
        _cln = Calendar.getInstance();
        if (tsv == null) {
            // A null severity becomes Debug, the least severe level and the first to be filtered
            // out.
            _tsv = TraceSeverity.Debug;
        } else {
            _tsv = tsv;
        }
        if (tcn == null) {
            _tcn = TraceContext.Undefined;
        } else {
            _tcn = tcn;
        }
        if (sMessage == null) {
            // A null message becomes "?", so the message-based constructors never leave
            // getMessage() null.
            _sMessage = "?";
        } else {
            _sMessage = sMessage;
        }
        // Details may stay null. Writers check for null before using them.
        _sDetails = sDetails;
    }
    
    /**
     * Constructeur.
     * @param sMessage Message.
     * @param sDetails Détails de la trace.
     * @param tsv Sévérité de la trace.
     */
    public Trace(String sMessage, String sDetails, TraceSeverity tsv)
    {
        _cln = Calendar.getInstance();
        if (tsv == null) {
            _tsv = TraceSeverity.Debug;
        } else {
            _tsv = tsv;
        }
        _tcn = TraceContext.Undefined;
        if (sMessage == null) {
            _sMessage = "?";
        } else {
            _sMessage = sMessage;
        }
        _sDetails = sDetails;
    }
    
    /**
     * Constructeur.
     * @param sMessage Message.
     * @param sDetails Détails de la trace.
     */
    public Trace(String sMessage, String sDetails)
    {
        _cln = Calendar.getInstance();
        _tsv = TraceSeverity.Debug;
        _tcn = TraceContext.Undefined;
        if (sMessage == null) {
            _sMessage = "?";
        } else {
            _sMessage = sMessage;
        }
        _sDetails = sDetails;
    }
    
    /**
     * Constructeur.
     * @param sMessage Message.
     */
    public Trace(String sMessage)
    {
        _cln = Calendar.getInstance();
        _tsv = TraceSeverity.Debug;
        _tcn = TraceContext.Undefined;
        if (sMessage == null) {
            _sMessage = "?";
        } else {
            _sMessage = sMessage;
        }
        _sDetails = null;
    }
    
    /**
     * Constructeur.
     * @param sMessage Message.
     * @param tsv Sévérité de la trace.
     */
    public Trace(String sMessage, TraceSeverity tsv)
    {
        _cln = Calendar.getInstance();
        if (tsv == null) {
            _tsv = TraceSeverity.Debug;
        } else {
            _tsv = tsv;
        }
        _tcn = TraceContext.Undefined;
        if (sMessage == null) {
            _sMessage = "?";
        } else {
            _sMessage = sMessage;
        }
        _sDetails = null;
    }
    
    /**
     * Constructeur.
     * @param sMessage Message.
     * @param tsv Sévérité de la trace.
     * @param tcn Domaine de la trace.
     */
    public Trace(String sMessage, TraceSeverity tsv, TraceContext tcn)
    {
        _cln = Calendar.getInstance();
        if (tsv == null) {
            _tsv = TraceSeverity.Debug;
        } else {
            _tsv = tsv;
        }
        if (tcn == null) {
            _tcn = TraceContext.Undefined;
        } else {
            _tcn = tcn;
        }
        if (sMessage == null) {
            _sMessage = "?";
        } else {
            _sMessage = sMessage;
        }
        _sDetails = null;
    }
    
    /**
     * Constructeur pour une trace venant d'une exception non attendue, arrivée au cours d'un programme, capturée, et
     * enregistrée automatiquement dans les détails de trace.
     * @param thw Throwable.
     */
    public Trace(Throwable thw)
    {
        _cln = Calendar.getInstance();
        // A Throwable alone is always recorded as Error in the Development context.
        _tsv = TraceSeverity.Error;
        _tcn = TraceContext.Development;
        // thw must not be null: readStackTrace calls printStackTrace on it.
        _sMessage = readEmbeddedExceptions(thw);
        _sDetails = readStackTrace(thw);
    }
    
    /**
     * Constructeur pour une trace venant d'une exception non attendue, arrivée au cours d'un programme, capturée, et
     * enregistrée automatiquement dans les détails de trace. On spécifie la sévérité.
     * @param thw Throwable.
     * @param tsv TraceSeverity.
     */
    public Trace(Throwable thw, TraceSeverity tsv)
    {
        _cln = Calendar.getInstance();
        if (tsv == null) {
            _tsv = TraceSeverity.Debug;
        } else {
            _tsv = tsv;
        }
        // The severity is chosen by the caller, but the context is fixed to Development.
        _tcn = TraceContext.Development;
        _sMessage = readEmbeddedExceptions(thw);
        _sDetails = readStackTrace(thw);
    }
    
    /**
     * Constructeur pour une trace venant d'une exception non attendue, arrivée au cours d'un programme, capturée, et
     * enregistrée automatiquement dans les détails de trace. On spécifie la sévérité et le domaine.
     * @param thw Throwable.
     * @param tsv TraceSeverity.
     * @param tcn TraceContext.
     */
    public Trace(Throwable thw, TraceSeverity tsv, TraceContext tcn)
    {
        _cln = Calendar.getInstance();
        if (tsv == null) {
            _tsv = TraceSeverity.Debug;
        } else {
            _tsv = tsv;
        }
        if (tcn == null) {
            // Here a null context becomes Undefined, unlike the two-argument form, which always
            // uses Development.
            _tcn = TraceContext.Undefined;
        } else {
            _tcn = tcn;
        }
        _sMessage = readEmbeddedExceptions(thw);
        _sDetails = readStackTrace(thw);
    }
    
    /**
     * Lecture récursive des exceptions.
     * @param thw Throwable.
     * @return Séquence des exceptions.
     */
    public static String readEmbeddedExceptions(Throwable thw)
    {
        if (thw == null) {
            // Null in gives null out.
            return null;
        }
        String s = thw.getLocalizedMessage();
        if (s == null) {
            s = "";
        }
        StringBuilder sbl = new StringBuilder();
        // trim() drops the trailing space when the message is empty, for example
        // "(java.io.IOException)".
        sbl.append(String.format("(%s) %s", thw.getClass().getName(), s).trim());
        
        // Lire les exceptions embarquées.
        Throwable thwEmbedded = thw.getCause();
        String sBlank = "  ";
        boolean fEnd = (thwEmbedded == null);
        while (!fEnd) {
            s = thwEmbedded.getLocalizedMessage();
            if (s == null) {
                s = "";
            }
            // Each cause goes on a new line indented two more spaces. For example: "(A) top\n  <--
            // (B) mid\n    <-- (C) root".
            sbl.append("\n").append(sBlank).append(String.format("<-- (%s) %s",
                    thwEmbedded.getClass().getName(), s).trim());
            sBlank += "  ";
            
            // Chercher une autre exception embarquée.
            thwEmbedded = thwEmbedded.getCause();
            fEnd = (thwEmbedded == null);
        }
        
        // Retourner la séquence.
        return sbl.toString();
        
    }
    
    /**
     * Lecture de la pile d'appel. Permets de lire toute la pile dans une seule chaine pour une trace.
     * @param thw Throwable.
     * @return Pile d'appel.
     */
    public static String readStackTrace(Throwable thw)
    {
        // 512 is only the initial buffer capacity; the writer grows as needed.
        StringWriter swr = new StringWriter(512);
        PrintWriter pwr = new PrintWriter(swr);
        // printStackTrace also prints the "Caused by" sections of the cause chain.
        thw.printStackTrace(pwr);
        return swr.toString();
    }
    
    /**
     * Date de construction de la trace.
     * @return Calendar.
     */
    public Calendar getTimestamp() {
        // This returns the stored Calendar itself, so changing it changes the trace's time.
        return _cln;
    }
    
    /**
     * Retourne la sévérité de la trace.
     * @return TraceSeverity.
     */
    public TraceSeverity getSeverity() {
        return _tsv;
    }
    
    /**
     * Retourne le domaine de la trace.
     * @return TraceContext.
     */
    public TraceContext getContext() {
        return _tcn;
    }
    
    /**
     * Message de la trace.
     * Ne doit jamais être nul.
     * @return String.
     */
    public String getMessage() {
        return _sMessage;
    }
    
    /**
     * Retourne les détails ou non de la trace (information, stack, complément).
     * @return String.
     */
    public String getDetails() {
        return _sDetails;
    }
    
}
