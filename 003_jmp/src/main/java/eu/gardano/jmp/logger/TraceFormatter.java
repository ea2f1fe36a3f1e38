package eu.gardano.jmp.logger;

import eu.gardano.jmp.text.Translater;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Locale;

/**
 * Formatteur de traces en chaine de caractères (avec traductions systèmes).
 */
public class TraceFormatter implements ITraceFormatter
{
    
    /**
     * Traductions systèmes.
     */
    private Translater _trn;
    
    /**
     * Constructeur.
     * @param trn Translater, ne doit pas être null.
     */
    public TraceFormatter(Translater trn)
    {
        // The assignment goes through setTranslater so its null check applies. That method is
        // final, so a subclass cannot bypass the check during construction.
        setTranslater(trn);
    }
    
    /**
     * Translater utilisée pour la traduction des chaines 'système'.
     * @return Translater.
     */
    public Translater getTranslater() {
        return _trn;
    }
    
    /**
     * Changement de l'instance de Translater utilisée.
     * @param trn Translater, ne doit pas être null.
     */
    public final void setTranslater(Translater trn)
    {
        if (trn == null) {
            throw new NullPointerException();
        }
        _trn = trn;
    }
    
    /**
     * Formatage d'une trace dans une langue spécifique.
     * @param trc Trace à formatter.
     * @param loc Locale à utiliser pour les traductions des mots-clefs (date, etc).
     * @return Trace formatée.
     */
    @Override
    public String formatTrace(Trace trc, Locale loc)
    {
        if (trc == null) {
            throw new NullPointerException();
        }
        if (loc == null) {
            // loc can still be null here, in which case the JVM default locale formats the date
            // and time.
            loc = _trn.getDefaultLocale();
        }
        
        // Date et temps.
        DateFormat dfr;
        if (loc != null) {
            dfr = DateFormat.getDateInstance(DateFormat.SHORT, loc);
        } else {
            dfr = DateFormat.getDateInstance(DateFormat.SHORT);
        }
        String sDate = dfr.format(trc.getTimestamp().getTime());
        if (loc != null) {
            dfr = DateFormat.getTimeInstance(DateFormat.LONG, loc);
        } else {
            dfr = DateFormat.getTimeInstance(DateFormat.LONG);
        }
        String sTime = dfr.format(trc.getTimestamp().getTime());
        // The prefix is the short date, the long time, then epoch milliseconds in brackets, with a
        // trailing space. MessageFormat groups the milliseconds with the default locale's
        // separators.
        String sGdh = MessageFormat.format("{0} {1} [{2}] ", sDate, sTime, trc.getTimestamp().getTimeInMillis());
        
        // Sévérité.
        String sSeverity = trc.getSeverity().translatedName(_trn, loc);
        // translatedName falls back to name(), so "?" is only a guard.
        if (sSeverity == null) {
            sSeverity = "?";
        }
        
        // Context.
        String sDomain = trc.getContext().translatedName(_trn, loc);
        if (sDomain == null) {
            sDomain = "?";
        }
        
        // Message.
        String sMsg = trc.getMessage();
        
        // Tout écrire.
        return MessageFormat.format("{0} > [{1}] [{2}] {3}", sGdh, sSeverity, sDomain, sMsg).trim();
        
    }
    
    /**
     * Formatage d'une trace dans la langue par défaut.
     * @param trc Trace à formatter.
     * @return Trace formatée.
     */
    @Override
    public String formatTrace(Trace trc)
    {
        // A null locale makes the translater's default locale apply.
        return formatTrace(trc, null);
    }
    
}
