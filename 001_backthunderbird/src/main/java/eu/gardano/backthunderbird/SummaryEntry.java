package eu.gardano.backthunderbird;

import java.io.File;

/**
 * SummaryEntry
 */
public class SummaryEntry
{
   public int ID;
   public String DIRECTORY;
   /**
    * Summary.containsCRC compares this digest string to detect duplicates.
    */
   public String CRC;

   /**
    * Constructor
    */
   public SummaryEntry()
   {
      // Nothing to do
   }

   /**
    * Constructor
    *
    * @param iID
    * @param sCRC
    * @param sDir
    */
   public SummaryEntry(int iID, String sCRC, String sDir)
   {
      ID = iID;
      CRC = sCRC;
      DIRECTORY = sDir;
   }

   /**
    * Imprimer le contenu d'un SummaryEntry
    * @return
    */
   @Override
   public String toString()
   {
      return String.format("ID=%d, DIR=%s, CRC=%s", ID, DIRECTORY, CRC);
   }

   /**
    * Obtenir le nom du fichier eml archivé
    *
    * @return
    */
   public String getArchiveFileName()
   {
      // DIRECTORY "/t/Inbox" with ID 5 gives "/t/Inbox/5.eml", the name archiveMboxContent
      // writes.
      return String.format("%s%s%s.eml", DIRECTORY, File.separator, ID);
   }

   /**
    * Convertir l'entrée en ligne CSV
    *
    * @return
    */
   public String toCSV()
   {
      // Fields must not contain ';' or a newline, or the line will not load back.
      return String.format("%d;%s;%s", ID, CRC, DIRECTORY);
   }

   /**
    * Charger le contenu du SummaryEntry à partir du format CSV
    *
    * @param sCSV Données
    * @return
    */
   public static SummaryEntry loadFromCSVFormat(String sCSV)
   {
      String[] asFields = sCSV.split(";");
      // split drops trailing empty fields, so "5;ab;" has only two fields and is rejected.
      if (asFields.length != 3)
      {
         throw new IllegalArgumentException("La chaîne transmise n'est pas conforme (nombre de champs)");
      }

      // A non-numeric ID throws NumberFormatException.
      int iID = Integer.parseInt(asFields[0]);
      return new SummaryEntry(iID, asFields[1], asFields[2]);
   }
}
