package eu.gardano.jmp.logger;

/**
 * Abstraction d'un enregistreur de traces.
 */
public interface ILogger
{
    /**
     * Positionne le formatteur de trace pour l'écriture dans le fichier. Par défaut, la classe de formattage par défaut.
     * est utilisée.
     * @param tfr ITraceFormatter à utiliser.
     */
    public void setTraceFormatter(ITraceFormatter tfr);
    
    /**
     * Niveau de filtre des traces. Par défaut, WARNING. Les traces plus léger que ce niveau ne seront pas enregistrées.
     * @return TraceSeverity.
     */
    public TraceSeverity getTraceFilterLevel();
    
    /**
     * Définit le niveau de sévérité en-dessous duquel les traces ne seront pas enregistrées.
     * @param tsv TraceSeverity.
     */
    public void setTraceFilterLevel(TraceSeverity tsv);
    
    /**
     * Ecriture d'une trace.
     * @param trc Trace.
     */
    public void writeTrace(Trace trc);
    
    /**
     * Ecriture d'un titre (utilisé au lancement de l'application).
     * On n'applique pas le filtrage des traces, et ce message apparait en mode 'Administrative'.
     * @param sTitle Titre à inscrire.
     */
    public void stampTitle(String sTitle);
    
    /**
     * Enregistre une erreur pour le domaine donné.
     * @param sMessage Message d'erreur.
     * @param tcn Domaine.
     */
    public void error(String sMessage, TraceContext tcn);
    
    /**
     * Enregistre une erreur pour le domaine de traces par défaut.
     * @param sMessage Message d'erreur.
     */
    public void error(String sMessage);
    
    /**
     * Enregistre une erreur avec l'exception lancée pour le domaine donné.
     * @param thw Throwable.
     * @param tcn Domaine.
     */
    public void error(Throwable thw, TraceContext tcn);
    
    /**
     * Enregistre une erreur avec l'exception lancée pour le domaine de traces par défaut.
     * @param thw Throwable.
     */
    public void error(Throwable thw);
    
    /**
     * Enregistre un évènement.
     * @param sMessage Message d'erreur.
     * @param tcn Domaine.
     */
    public void warning(String sMessage, TraceContext tcn);
    
    /**
     * Enregistre un évènement.
     * @param sMessage Message d'erreur.
     */
    public void warning(String sMessage);
    
    /**
     * Enregistre un évènement avec l'exception lancée pour le domaine donné.
     * @param thw Throwable.
     * @param tcn Domaine.
     */
    public void warning(Throwable thw, TraceContext tcn);
    
    /**
     * Enregistre un évènement avec l'exception lancée pour le domaine de traces par défaut.
     * @param thw Throwable.
     */
    public void warning(Throwable thw);
    
    /**
     * Enregistre une info de routine, non routinière (opération...).
     * @param sMessage Info.
     * @param tcn Domaine.
     */
    public void info(String sMessage, TraceContext tcn);
    
    /**
     * Enregistre une info de routine, non routinière (opération...).
     * @param sMessage Info.
     */
    public void info(String sMessage);
    
    /**
     * Enregistre une trace DEBUG.
     * @param sMessage Info.
     * @param tcn Domaine.
     */
    public void debug(String sMessage, TraceContext tcn);
    
    /**
     * Enregistre une trace DEBUG.
     * @param sMessage Info.
     */
    public void debug(String sMessage);
    
}
