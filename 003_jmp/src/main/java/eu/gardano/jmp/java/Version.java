package eu.gardano.jmp.java;

import eu.gardano.jmp.Strings_en;
import eu.gardano.jmp.Strings_fr;
import eu.gardano.jmp.text.Translater;
import eu.gardano.jmp.text.TranslaterBundle;

import java.util.Locale;

/**
 * Retourne une information sur la version de JmpCommun.
 */
public class Version
{
    /**
     * Programme principal.
     * @param args Si le premier argument est "-l", affiche également le copyright et la version longue.
     */
    public static void main(String[] args)
    {
        // Si pas d'argument, juste le numéro de version.
        if ((args == null) || (args.length <= 0) || (!args[0].equals("-l")))
        {
            System.out.println(Constants.VERSION);
            
        // Version longue: Copyright + version + détail.
        } else {
        
            // Charger les chaines.
            Locale loc = Locale.getDefault();
            // Any language other than French falls back to English, so only the two bundles loaded
            // below are ever looked up.
            if (loc.getLanguage().equals("fr")) {
                loc = Locale.FRENCH;
            } else {
                loc = Locale.ENGLISH;
            }
            Translater trn = Translater.getInstance(loc);
            // Both bundles are registered, so the keys resolve whichever of the two locales was
            // chosen above.
            TranslaterBundle tbn = new Strings_fr().buildBundle();
            trn.addBundle(tbn);
            tbn = new Strings_en().buildBundle();
            trn.addBundle(tbn);
        
            // Construire l'encadré Copyright.
            String sTitle = String.format(trn.getString("Copyright"), Constants.VERSION);
            StringBuilder sbl = new StringBuilder();
            // The dash rule is two characters longer than the title so it spans the "| " and " |"
            // padding. A 10-character title gives 12 dashes and a 14-character box.
            while (sbl.length() < sTitle.length() + 2) {
                sbl.append("-");
            }
            System.out.println(String.format("+%s+", sbl.toString()));
            System.out.println(String.format("| %s |", sTitle));
            System.out.println(String.format("+%s+", sbl.toString()));
            System.out.println();
            
            // Ecrire la version longue.
            System.out.println(String.format(trn.getString("ShortVersion"), Constants.VERSION));
            System.out.println(trn.getString("VersionDetail"));
        }
        
    }
    
}
