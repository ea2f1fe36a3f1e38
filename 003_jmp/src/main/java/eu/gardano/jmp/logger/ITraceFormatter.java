package eu.gardano.jmp.logger;

import java.util.Locale;

/**
 * Formatage des traces DJmp.
 */
public interface ITraceFormatter
{
    /**
     * Formatage d'une trace dans une langue spécifique.
     * @param trc Trace à formatter.
     * @param loc Locale à utiliser pour les traductions des mots-clefs (date, etc).
     * @return Trace formatée.
     */
    public String formatTrace(Trace trc, Locale loc);
    
    /**
     * Formatage d'une trace dans la langue par défaut.
     * @param trc Trace à formatter.
     * @return Trace formatée.
     */
    public String formatTrace(Trace trc);
    
}
