/*
 * Supplies the English texts for the library's labels, error messages and information messages,
 * each stored under a fixed key. The constructor passes Locale.ENGLISH to AbstractStrings and then
 * calls fillDictionary. fillDictionary puts every key and text pair into the inherited _hmp, so
 * the dictionary is full as soon as the object exists. The 64 keys are the same as those filled in
 * Strings_fr. Texts containing %s or %d take their arguments in the order the placeholders appear.
 */
package eu.gardano.jmp;

import eu.gardano.jmp.text.AbstractStrings;

import java.util.Locale;

/**
 * Les descriptions et messages, en anglais, d'erreur ou d'information.
 *
 */
public class Strings_en extends AbstractStrings {

    public Strings_en() {
        // The locale must reach the superclass first, since Java requires the super call before
        // any other statement; fillDictionary then runs on an object whose superclass part is
        // already built.
        super(Locale.ENGLISH);
        // fillDictionary is final, so no subclass can change what this constructor call fills in.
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
        
        _hmp.put("Administrative", "Administrative");
        // Keys are matched as exact strings, so callers must use the spellings shown here, such as
        // Functionnal or SocketShudownFailure.
        _hmp.put("CannotCreate", "The creation of the file %s failed.");
        _hmp.put("CannotRead", "File %s cannot be read.");
        // Arguments fill the placeholders in order: first a DbFile name for %s, then an integer
        // offset for %d. In String.format syntax, passing "data.db" and 512 gives "...in the
        // DbFile data.db from the offset 512".
        _hmp.put("CannotReadDbFileData", "It is not possible to read in the DbFile %s from the offset %d");
        _hmp.put("CannotReadOrWrite", "File %s cannot be read or written.");
        _hmp.put("CannotWrite", "File %s cannot be witten.");
        // %d takes the dialog number and %s the file name. The French text keeps the same order,
        // so one argument list serves both languages.
        _hmp.put("ClientCertFileName", "Dlg #%d> Name of file recording the X.509 client certificat: %s");
        _hmp.put("ClientCertLoaded", "Dlg #%d> X.509 client certificate loaded.");            
        _hmp.put("ClientCertNotLoaded", "Certificate identified by [%s] not loaded (not found or illegal).");            
        _hmp.put("Copyright", "BasicLib v%s, (c) Examplesoft 2015-2016");
        _hmp.put("DayAbrev", "day");
        _hmp.put("DbFileBusy", "The DbFile is locked for writing.");
        _hmp.put("DbFileLost", "DbFile lost: please manually restore it from (.new) files.");
        _hmp.put("DbFileMaxKey", "Greater index key reached.");
        _hmp.put("Debug", "Debug");
        _hmp.put("Development", "Development");
        _hmp.put("DialogExchangeFailure", "Exchange failure during a dialog");
        _hmp.put("DialogTaskCompleted", "Dialog task #%d completed.");
        _hmp.put("DialogTaskFailure", "Dialog task launching failure.");
        _hmp.put("DialogTaskStarted", "Dialog task #%d started.");
        _hmp.put("DirectoryNotEmpty", "The directory %s isn't empty.");
        // The compass letters are single-letter labels, and only WestLetter differs in French.
        _hmp.put("EastLetter", "E");
        _hmp.put("EmptyString", "The string %s is empty (not allowed).");
        _hmp.put("EndOfAuthentication", "Dlg #%d> End of authentication: waiting for commands.");
        _hmp.put("Error", "Error");
        _hmp.put("False", "false");
        _hmp.put("FileDeletionError", "Failure when deleting the file %s");
        _hmp.put("FileExists", "The file %s already exists.");
        _hmp.put("FileNotFound", "File %s not found.");
        _hmp.put("Functionnal", "Functional");
        // HourAbrev is "hr" here but "h" in French, and DayAbrev is "day" against "jour". The
        // minute, second and millisecond abbreviations read the same in both languages.
        _hmp.put("HourAbrev", "hr");
        // The bounds 1025 and 65535 appear here only as text. Both language versions state them as
        // inclusive, so the two texts must be changed together.
        _hmp.put("IllegalPortNumber", "Illegal port number (it must be in the range [1025..65535]).");
        _hmp.put("IndexCorrupted", "Index file corrupted.");
        _hmp.put("Info", "Information");
        _hmp.put("InvalidParameter", "The parameter %s is invalid.");
        _hmp.put("KeyExists", "The key %s already exists.");
        _hmp.put("ListenerCompleted", "Listener completed.");
        _hmp.put("ListenerSocketCreated", "Listener socket created.");
        _hmp.put("ListenerStarted", "Listener started...");
        _hmp.put("MillisecondAbrev", "ms");
        _hmp.put("MinuteAbrev", "mn");
        _hmp.put("NoDbFileInit", "It is not possible to load or to create the DbFile %s");
        _hmp.put("NodeIdAlreadyExists", "The node [%d] already exists.");
        _hmp.put("NonAccessibleFile", "The file [%s] doesn't exist or the account's rights are insufficient to access it.");
        _hmp.put("NorthLetter", "N");
        _hmp.put("NotDbFileIndex", "The file %s isn't a DbFile index."); 
        _hmp.put("NotDirectory", "The file %s isn't a directory.");   
        _hmp.put("NotRegularFile", "The file %s isn't a regular file.");  
        _hmp.put("NullParameter", "The parameter %s is a null object (not allowed here).");        
        _hmp.put("RemoteHostConnected", "Remote host %s connected.");            
        _hmp.put("RequestForStoppingReceived", "Request for listener stopping received.");      
        _hmp.put("SecondAbrev", "s");
        _hmp.put("Security", "Security");
        _hmp.put("ShortVersion", "BasicLib version %s");        
        _hmp.put("SocketShudownFailure", "Socket shutdown failure.");  
        _hmp.put("SouthLetter", "S");
        // %d is the dialog number, and the two %s take two further values in that order.
        _hmp.put("SymetricKeySent", "Dlg #%d> Symetric key send: %s / %s.");   
        _hmp.put("Technical", "Technical");
        _hmp.put("True", "true");
        _hmp.put("Undefined", "Undefined");
        _hmp.put("UnsupportedCommand", "Unsupported command (code=%d).");   
        _hmp.put("VersionDetail", "Basic library for Java and Android. It is designed and maintained by the Examplesoft team.");             
        _hmp.put("Warning", "Warning");
        _hmp.put("WestLetter", "W");

    
    }

}
