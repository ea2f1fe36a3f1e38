package eu.gardano.jmp.logger;

import eu.gardano.jmp.text.Translater;

import java.io.Serializable;
import java.util.Locale;

/**
 * Niveau de gravité d'une trace.
 */
public enum TraceSeverity implements Serializable
{
    
    /**
     * Message d'erreur important.
     * Cette erreur doit être résolue rapidement, et a des répercussions sur le programme (pas d'arrêt du programme par défaut).
     */
     Error(0),
    
    /**
     * Message d'alerte bénin.
     * L'application peut continuer et n'est pas sérieusement atteinte (pas d'arrêt du programme).
     */
    Warning(1),
    
    /**
     * Info globale technique, ne permettant pas une action immédiate.
     * Utile pour identifier les actions connues (connexion des drivers, pool de connexions SQL, etc). En enregistrer peu.
     */
    Info(2),
    
    /**
     * Message détaillé.
     * Utile pour la construction de l'application et pour le support technique et client, sous certaines conditions.
     * Optionnel.
     */
    Debug(3);
    
    /**
     * Nombre dans l'énumération.
     */
    private final int _iCode;
    
    /**
     * Constructeur.
     * @param iCode int.
     */
    TraceSeverity(int iCode) {
        // Codes order severity from Error 0 down to Debug 3. TeeFileLogger keeps a trace when its
        // code is not greater than the filter's code, so renumbering changes what gets filtered.
        _iCode = iCode;
    }
    
    /**
     * Retourne le nombre associé.
     * @return int.
     */
    public int getCode() {
        return _iCode;
    }
    
    /**
     * Nom de l'énumération dans la langue donnée.
     * @param trs Translater.
     * @param loc Locale.
     * @return String.
     */
    public String translatedName(Translater trs, Locale loc)
    {
        String s;
        switch (this) {
            case Error:
                s = trs.getString("Error", loc);
                break;
            case Warning:
                s = trs.getString("Warning", loc);
                break;
            case Info:
                s = trs.getString("Info", loc);
                break;
            default:
                // The default branch covers Debug.
                s = trs.getString("Debug", loc);
                break;
        }
        if (s == null) {
            // A missing translation falls back to the constant name.
            return name();
        }
        // A translation must have at least one character for substring(0, 1).
        return String.format("%s%s", s.substring(0, 1).toUpperCase(), s.substring(1));
    }
    
    /**
     * Nom de l'énumération dans la langue par défaut.
     * @param trs Translater.
     * @return String.
     */
    public String translatedName(Translater trs)
    {
        return translatedName(trs, null);
    }
    
    /**
     * Retourne la valeur de l'énumération associée à l'identifiant.
     * @param iCode int.
     * @return TraceSeverity ou null si inconnu.
     */
    public static TraceSeverity getValue(int iCode)
    {
        switch (iCode) {
            case 0:
                return Error;
            case 1:
                return Warning;
            case 2:
                return Info;
            case 3:
                return Debug;
            default:
                // An unknown code returns null rather than throwing.
                return null;
        }
    }
    
    /**
     * Retourne la valeur de l'énumération associée à la chaine.
     * @param s String ('Error', 'Warning', 'Information'/'Info', 'Debug'/'All').
     * @return TraceSeverity ou null si chaine vide, non reconnue ou nulle.
     */
    public static TraceSeverity getValue(String s)
    {
        // A string of spaces passes this check, but after trim it matches no case and also returns
        // null.
        if ((s == null) || (s.isEmpty())) {
            return null;
        }
        // Matching ignores case and surrounding spaces. "Information" is an alias of Info, and
        // "All" maps to Debug because Debug as the filter lets every severity through.
        switch (s.trim().toLowerCase()) {
            case "error":
                return Error;
            case "warning":
                return Warning;
            case "info":
                return Info;
            case "information":
                return Info;
            case "all":
                return Debug;
            case "debug":
                return Debug;
            default:
                return null;
        }
    }
    
}
