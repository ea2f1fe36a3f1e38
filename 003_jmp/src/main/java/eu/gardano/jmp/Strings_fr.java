/*
 * Supplies the French texts for the same 64 keys that Strings_en fills, so a lookup by key finds a
 * text in either language. The constructor hands Locale.FRENCH to AbstractStrings and then fills
 * the inherited _hmp through fillDictionary. Each text keeps the %s and %d placeholders of its
 * English counterpart, in the same order, so callers can pass one argument list whatever the
 * locale.
 */
package eu.gardano.jmp;

import eu.gardano.jmp.text.AbstractStrings;

import java.util.Locale;

/**
 * Les descriptions et messages, en français, d'erreur ou d'information.
 *
 */
public class Strings_fr extends AbstractStrings {

    public Strings_fr() {
        // The locale goes to the superclass before the dictionary is filled, because the super
        // call must come first.
        super(Locale.FRENCH);
        // Because the dictionary is filled in the constructor, no separate initialisation call is
        // needed before lookups.
        fillDictionary();
    }
    
    /**
     * Initialisation du dictionnaire.
     */
    @Override
    public final void fillDictionary() {
        
        /**
         * Libellés et messages.
         */
        _hmp.put("Administrative", "Administratif");
        _hmp.put("CannotCreate", "La creation du fichier %s a échoué.");
        _hmp.put("CannotRead", "Le fichier %s ne peut pas être lu.");
        // %s takes the DbFile name and %d the offset, as in English. Swapping them would make a
        // String.format call throw, because a String cannot fill %d.
        _hmp.put("CannotReadDbFileData", "Il n'est pas possible de lire dans le DbFile %s à l'offset %d");
        _hmp.put("CannotReadOrWrite", "Le fichier %s ne peut pas être lu ou modifié.");
        _hmp.put("CannotWrite", "Le fichier %s ne peut pas être modifié.");
        // "N°" replaces the English "#", but %d still takes the dialog number first and %s the
        // file name second.
        _hmp.put("ClientCertFileName", "Dlg N° %d> Nom du fichier contenant le certificat client : %s");
        _hmp.put("ClientCertLoaded", "Dlg N° %d> Certificat du client chargé.");
        _hmp.put("ClientCertNotLoaded", "Certificat identifié par [%s] non chargé (inexistant ou invalide).");
        _hmp.put("Copyright", "BasicLib v%s, (c) Examplesoft 2015-2016");      
        _hmp.put("DayAbrev", "jour");
        // DbFileLost and DbFileBusy are put in the opposite order to the English file, as are
        // FileExists and FileDeletionError. The two files are paired by key, not by position.
        _hmp.put("DbFileLost", "DbFile perdu : veuillez le restaurer manuellement à partir des fichiers (.new).");
        _hmp.put("DbFileBusy", "Le DbFile est verrouillé en écriture.");
        _hmp.put("DbFileMaxKey", "Plus grande valeur de la clef d'index atteinte.");
        _hmp.put("Debug", "Mise au point");
        _hmp.put("Development", "Développement");        
        _hmp.put("DialogExchangeFailure", "Echec d'un échange lors du dialogue");
        _hmp.put("DialogTaskCompleted", "Tâche de dialogue N° %d achevée.");
        _hmp.put("DialogTaskFailure", "Echec du lancement de la tâche de dialogue.");
        _hmp.put("DialogTaskStarted", "Tâche de dialogue N° %d lancée."); 
        _hmp.put("DirectoryNotEmpty", "Le répertoire %s n'est pas vide."); 
        _hmp.put("EastLetter", "E");
        _hmp.put("EmptyString", "La chaîne de caractères %s est vide (interdit ici).");
        _hmp.put("EndOfAuthentication", "Dlg N° %d> Authentification achevée : attente de réception des commandes.");
        _hmp.put("Error", "Erreur");
        _hmp.put("False", "faux");        
        _hmp.put("FileExists", "Le fichier %s existe déjà.");
        _hmp.put("FileDeletionError", "Echec de la suppression du fichier %s");        
        _hmp.put("FileNotFound", "Fichier %s inexistant.");
        _hmp.put("Functionnal", "Fonctionnel");
        // HourAbrev is "h" here, against "hr" in English, and DayAbrev is "jour".
        _hmp.put("HourAbrev", "h");
        // The port range 1025 to 65535 is stated as inclusive, matching the English text.
        _hmp.put("IllegalPortNumber", "Numéro de port invalide (il doit être compris entre 1025 et 65535 valeurs inclues)).");
        _hmp.put("IndexCorrupted", "Fichier index corrompu.");
        _hmp.put("Info", "Information");
        _hmp.put("InvalidParameter", "Le paramètre %s est invalide.");
        _hmp.put("KeyExists", "La clef %s existe déjà.");
        _hmp.put("ListenerCompleted", "Ecoute (serveur) terminée.");
        _hmp.put("ListenerSocketCreated", "Connecteur réseau d'écoute créé.");
        _hmp.put("ListenerStarted", "Ecoute (serveur) démarrée...");
        _hmp.put("MillisecondAbrev", "ms");
        _hmp.put("MinuteAbrev", "mn");
        _hmp.put("NoDbFileInit", "Il n'est pas possible de créer ou de charger le DbFile %s");    
        _hmp.put("NodeIdAlreadyExists", "Le noeud d'identfiant [%d] existe déjà."); 
        _hmp.put("NonAccessibleFile", "Le fichier [%s] n'existe pas ou le compte utilisé n'a pas les droits suffisants pour y accéder.");     
        _hmp.put("NorthLetter", "N");
        _hmp.put("NotDbFileIndex", "Le fichier %s n'est pas un fichier d'index DbFile.");        
        _hmp.put("NotDirectory", "Le fichier %s n'est pas un répertoire.");
        _hmp.put("NotRegularFile", "Le fichier %s n'est pas un fichier régulier."); 
        _hmp.put("NullParameter", "La paramètre %s est un objet nul (interdit ici).");    
        _hmp.put("RemoteHostConnected", "Hôte distant %s connecté.");      
        _hmp.put("RequestForStoppingReceived", "Demande d'arrêt de l'écoute (serveur) reçue.");        
        _hmp.put("SecondAbrev", "s");
        _hmp.put("Security", "Sécurité");
        _hmp.put("ShortVersion", "BasicLib version %s");        
        _hmp.put("SocketShudownFailure", "Echec de la fermeture du connecteur réseau.");
        _hmp.put("SouthLetter", "S");
        // The placeholder order is the same as in English: the dialog number, then two strings.
        _hmp.put("SymetricKeySent", "Dlg N° %d> Clef de chiffrement symétrique émise : %s / %s.");         
        _hmp.put("Technical", "Technique");
        // True and False give the lower-case words "vrai" and "faux", matching the lower-case
        // English "true" and "false".
        _hmp.put("True", "vrai");
        _hmp.put("Undefined", "Indéfini");
        _hmp.put("UnsupportedCommand", "Commande non supportée (code=%d).");
        _hmp.put("VersionDetail", "Librairie \"socle\" compatible Java et Android. Cette librairie est conçue et maintenue par l'équipe Examplesoft.");             
        _hmp.put("Warning", "Avertissement");
        // WestLetter is "O" in French, the only compass letter that differs from the English "W".
        _hmp.put("WestLetter", "O");
    
    }

}
