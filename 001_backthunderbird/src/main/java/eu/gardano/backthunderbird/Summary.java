/*
 * Keeps the archive summary as a map from message ID to entry, stored on disk as one UTF-8 line
 * per entry in the form ID;hash;directory. loadFrom reads the whole file and parses each line,
 * saveTo rewrites the file from the current map, and containsCRC looks up an ID by its hash so
 * that messages already archived can be found.
 */
package eu.gardano.backthunderbird;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Summary
 */
public class Summary extends HashMap<Integer, SummaryEntry>
{
   /**
    * Constructor
    *
    * @param iInitialCapacity
    * @param fLoadFactor
    */
   public Summary(int iInitialCapacity, float fLoadFactor)
   {
      super(iInitialCapacity, fLoadFactor);
   }

   /**
    * Constructor
    *
    * @param iInitialCapacity
    */
   public Summary(int iInitialCapacity)
   {
      super(iInitialCapacity);
   }

   /**
    * Constructor
    */
   public Summary()
   {
      super();
   }

   /**
    * Constructor
    *
    * @param map
    */
   public Summary(Map<? extends Integer,? extends SummaryEntry> map)
   {
      super(map);
   }

   /**
    * Chercher un identificateur de courriel à partir de son CRC de contrôle
    *
    * @param sCRC
    * @return -1 si le courriel n'est pas encore archivé
    */
   public int containsCRC(String sCRC)
   {
      // Linear scan over all entries, done once per extracted message; if several entries share a
      // hash, the one returned is whichever HashMap iteration reaches first.
      Optional<Entry<Integer, SummaryEntry>> opt = entrySet().stream().filter((Map.Entry<Integer, SummaryEntry> ent) -> ent.getValue().CRC.equals(sCRC)).findFirst();
      if (opt.isPresent())
      {
         return opt.get().getKey();
      }

      return -1;
   }

   /**
    * Sauvegarder le sommaire dans un fichier texte
    *
    * @param fil
    * @throws IOException
    */
   public void saveTo(File fil) throws IOException
   {
      // Deleting first is needed because mode "rw" does not truncate, so a shorter summary would
      // otherwise keep the old file's trailing lines.
      if (fil.exists())
      {
         Path pth = fil.toPath();
         Files.delete(pth);
      }
      try(RandomAccessFile raf = new RandomAccessFile(fil, "rw"))
      {
         Set<Integer> kst = keySet();
         // The lambda cannot reassign captured locals, so these holders collect write failures;
         // every entry is still attempted, then one IOException carries all messages.
         AtomicBoolean ablError = new AtomicBoolean(false);
         StringBuilder sbl = new StringBuilder();
         kst.stream().forEach((Integer iID) ->
         {
            SummaryEntry sen = get(iID);
            String sCSV = sen.toCSV().concat("\n");
            try
            {
               raf.write(sCSV.getBytes(StandardCharsets.UTF_8));
            }
            catch(IOException ioe)
            {
               ablError.set(true);
               if (sbl.length() > 0)
               {
                  sbl.append("\n");
               }
               sbl.append(ioe.getLocalizedMessage());
            }
         });

         if (ablError.get())
         {
            throw new IOException(sbl.toString());
         }
      }
   }

   /**
    * Charger le sommaire du disque à partir du fichier sommaire
    *
    * @param fil
    * @return
    * @throws IOException
    */
   public static Summary loadFrom(File fil) throws IOException
   {
      Summary sum = new Summary();

      int iSize = (int)fil.length();
      // File.length gives 0 for a missing file, so an absent summary loads as an empty map instead
      // of failing.
      if (iSize == 0)
      {
         return sum;
      }

      byte[] data = new byte[iSize];
      try(RandomAccessFile raf = new RandomAccessFile(fil, "r"))
      {
         raf.read(data);
      }

      String sLines = new String(data, StandardCharsets.UTF_8);
      // split drops trailing empty strings, so "0;ab;/t\n1;cd;/t\n" gives two lines; a blank line
      // in the middle gives "", which loadFromCSVFormat rejects.
      String[] asLines = sLines.split("\n");
      for (String sLine : asLines)
      {
         SummaryEntry sen = SummaryEntry.loadFromCSVFormat(sLine);
         // A repeated ID keeps the later line.
         sum.put(sen.ID, sen);
      }

      return sum;
   }
}
