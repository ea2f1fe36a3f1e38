package eu.gardano.jmp.logger;

import eu.gardano.jmp.text.Translater;

import java.io.Serializable;
import java.util.Locale;

/**
 * Domaine d'application d'une trace. Permet de classer les traces selon l'intention d'origine:
 *  - Administratif: Trace générique très importante où l'on se limite à un niveau Error et Info.
 *  (configuration des drivers, base de données, vérification des connexions, etc).
 * A noter que les informations ne seront enregistrées que si le niveau de filtre de l'enregistreur de traces le permet.
 *  - Sécurité: Activité à caractère potentiellement malveillantes (injection SQL, etc).
 *  - Technique: Problème technique ou faux paramètres, etc., mais non liés à une opération critique
 *  (problème de communication, etc).
 *  - Fonctionnel: On a un problème sur une opération liée à l'activité de l'application (sur une opération explicite, etc).
 */
public enum TraceContext implements Serializable
{
    /**
     * Codes must stay in step with getValue(int). Adding a value means extending both the
     * constructor list and the switch.
     */
    Undefined(0),
    Security(1),
    Administrative(2),
    Technical(3),
    Functionnal(4),
    Development(5);
    
    /**
     * Nombre dans l'énumération.
     */
    private final int _iCode;
    
    /**
     * Constructeur.
     * @param iCode int.
     */
    TraceContext(int iCode) {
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
            case Undefined:
                s = trs.getString("Undefined", loc);
                break;
            case Security:
                s = trs.getString("Security", loc);
                break;
            case Administrative:
                s = trs.getString("Administrative", loc);
                break;
            case Technical:
                s = trs.getString("Technical", loc);
                break;
            case Functionnal:
                s = trs.getString("Functionnal", loc);
                break;
            default:
                // The default branch covers Development.
                s = trs.getString("Development", loc);
                break;
        }
        if (s == null) {
            // A missing translation falls back to the constant name, for example "Functionnal".
            return name();
        }
        // Only the first letter is upper-cased, for example "technique" becomes "Technique". A
        // translation must have at least one character for substring(0, 1).
        return String.format("%s%s", s.substring(0, 1).toUpperCase(), s.substring(1));
    }
    
    /**
     * Nom de l'énumération dans la langue par défaut.
     * @param trs Translater.
     * @return String.
     */
    public String translatedName(Translater trs)
    {
        // The null locale is passed as is to Translater.getString.
        return translatedName(trs, null);
    }
    
    /**
     * Retourne la valeur de l'énumération associée à l'identifiant.
     * @param iCode int.
     * @return TraceContext ou null si inconnu.
     */
    public static TraceContext getValue(int iCode)
    {
        switch (iCode) {
            case 0:
                return Undefined;
            case 1:
                return Security;
            case 2:
                return Administrative;
            case 3:
                return Technical;
            case 4:
                return Functionnal;
            case 5:
                return Development;
            default:
                // An unknown code returns null rather than throwing.
                return null;
        }
    }
    
}
