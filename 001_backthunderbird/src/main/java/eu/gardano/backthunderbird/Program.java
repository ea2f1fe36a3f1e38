package eu.gardano.backthunderbird;

import eu.gardano.cipher.Engine;
import eu.gardano.jmp.file.FileHelper;
import eu.gardano.jmp.text.Converter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * BackThunderbird
 *
 * Archivage des courriels Thunderbird
 */
public class Program
{
   //
   // Constants
   //
   public static String VERSION = Constants.VERSION;

   /**
    * Commande -summary : Construire le fichier sommaire au besoin
    */
   private boolean _fSummary = false;

   /**
    * Identification du prochain sommaire à ajouter
    */
   private int _iNextID;

   /**
    * Compteur des éléments traités
    */
   private int _iCountRead;

   /**
    * Compteur des éléments du sommaire en course
    */
   private int _iCountAdded;

   /**
    * Répertoire d'extraction/archivage des courriels
    */
   private File _filTarget;

   /**
    * Répertoire source (profil Thunderbird)
    */
   private File _filSource;

   /**
    * Fichier sommaire des courriels archivés
    */
   private File _filSummary;

   /**
    * Sommaire des archives
    */
   private Summary _sum;

   /*****************************************************************************
   ** Program Constructor
   *****************************************************************************/
   protected Program()
   {
      // Nothing to do
   }


   /*****************************************************************************
   ** scanCommandLine
   *****************************************************************************/
   private boolean scanCommandLine(String[] args)
   {
      // Each argument has the form -key=value. Keys are trimmed and lowercased, values are kept as
      // given, and unknown keys are ignored.
      for (String s : args)
      {
         String sKey;
         String sValue;

         //
         // Ici, les paramètres ont tous la forme -Cmd=Val
         //
         int i = s.indexOf("=");
         if (i>=0)
         {
            sKey = s.substring(0, i);
            sKey = sKey.trim().toLowerCase();
            // A trailing "=" gives an empty value, so "-target=" yields new File("").
            sValue = null;
            if (i < s.length()-1)
            {
               sValue = s.substring(i+1);
            }
            if (sValue == null)
            {
               sValue = "";
            }
         }

         else // comme c'est ici, il n'y a pas de signe = trouvé : s'assurer que le paramètre est entièrement défini
         {
            // Without "=", the argument is matched exactly as typed, with no trim or lowercasing.
            sKey = s;
            sValue = "";
         }

         switch(sKey)
         {
            case "-summary":
               _fSummary = true;
               break;

            case "-source":
               _filSource = new File(sValue);
               break;

            case "-target":
               _filTarget = new File(sValue);
               break;
         }
      }

      // A target is required in both modes.
      if (_filTarget == null)
      {
         System.out.println("\nAppel invalide : <-summary |-source={rép. Thunderbird}> <-target={rép. archivage}>\n");
         // exit halts the JVM, so the return below is never reached. Code 1 means no target; code
         // 2 means an unusable directory.
         Runtime.getRuntime().exit(1);
         return false;
      }

      if ((!_filTarget.isDirectory()) || (!_filTarget.canRead()) || (!_filTarget.canWrite()))
      {
         System.out.println(String.format("\nLe répertoire d'archivage %s est invalide\n", _filTarget.toString()));
         Runtime.getRuntime().exit(2);
         return false;
      }

      // A source is needed only when archiving. Summary mode reads only the target.
      if ((!_fSummary) && ((_filSource == null) || (!_filSource.isDirectory()) || (!_filSource.canRead())))
      {
         System.out.println(String.format("\nLe répertoire Thunderbird %s est invalide\n", _filSource));
         Runtime.getRuntime().exit(2);
         return false;
      }

      return true;
   }

   /**
    * Charger le sommaire afin de prévoir le prochain identificateur
    *
    * @return
    */
   private int loadSummary(File filTarget) throws IOException
   {
      // Recharger le sommaire
      String sSummaryFile = String.format("%s%s%s",filTarget.toString(),File.separator,Constants.SUMMARY_NAME);
      // A missing summary file reports length 0 and loads as an empty summary.
      _sum = Summary.loadFrom(new File(sSummaryFile));
      if (_sum.isEmpty())
      {
         return 0;
      }

      Set<Integer> set = _sum.keySet();
      // The next ID is one past the largest key: keys {0, 3, 7} give 8. Gaps are not reused.
      int iMax = -1;
      Iterator<Integer> itr = set.iterator();
      while(itr.hasNext())
      {
         int iCur = itr.next();
         if (iCur>iMax)
         {
            iMax = iCur;
         }
      }
      return iMax+1;
   }

   /**
    * Recréer le fichier sommaire selon le contenu du répertoire d'archivage
    *
    * @param filTarget
    * @throws IOException
    */
   private void rebuildSummary(File filTarget) throws IOException
   {
      System.out.println(String.format("Reconstruction du sommaire des courriels archivés depuis le répertoire %s...",filTarget.toString()));

      List<String> lstArchives = new ArrayList<String>();
      FileHelper.getDirectories(filTarget, lstArchives);

      // Supprimer le fichier sommaire s'il existe
      String sSummaryFile = String.format("%s%s%s",filTarget.toString(),File.separator,Constants.SUMMARY_NAME);
      Path pthSummary = Paths.get(sSummaryFile);
      // The summary is rebuilt from scratch from the .eml files on disk.
      Files.deleteIfExists(pthSummary);

      // Se préparer à créer le sommaire
      _filSummary = new File(sSummaryFile);
      _sum = new Summary();
      // IDs come from the file names below, not from this counter.
      _iNextID = 0;

      lstArchives.forEach((String sDir) ->
      {
         File fil = new File(sDir);
         String[] asFiles = fil.list();

         for (String sEml : asFiles)
         {
            String sEmlFile = String.format("%s%s%s",sDir,File.separator,sEml);
            File filEml = new File(sEmlFile);
            if (!filEml.isFile())
            {
               continue;
            }

            // Every regular file counts as read, even one that is later skipped.
            _iCountRead++;

            // Extraire l'identificateur
            int i = sEml.indexOf(".");
            // The ID is the name up to its first dot, so "12.eml" gives 12.
            if (i == -1)
            {
               continue; // le fichier ne comporte pas de point
            }

            try
            {
               // A non-numeric prefix throws, and the file is skipped without an entry.
               int iID = Integer.parseInt(sEml.substring(0,i));

               try(RandomAccessFile raf = new RandomAccessFile(sEmlFile, "r"))
               {
                  byte[] data = Engine.getSHA256(raf);
                  String sCRC = Converter.toHexaLowerCase(data);
                  SummaryEntry sen = new SummaryEntry(iID, sCRC, sDir);
                  // A second file with the same ID in another directory replaces the earlier
                  // entry.
                  _sum.put(sen.ID, sen);

                  _iCountAdded++;
               }

               catch (IOException ioe)
               {
                  continue;
               }
            }
            catch(Exception exc)
            {
               continue;
            }
         }
      });

      _sum.saveTo(_filSummary);

      System.out.println();
      System.out.println(String.format("Nombre de fichiers existants ...........: %d", _iCountRead));
      System.out.println(String.format("Nombre de courriels du sommaire ........: %d", _iCountAdded));
   }

   /**
    * Trouver tous les fichiers mboxes
    *
    * @param lstDirs Répertoires à explorer
    * @return
    */
   private List<String> lookForMboxFiles(List<String> lstDirs)
   {
      ArrayList<String> als = new ArrayList<String>();
      lstDirs.forEach((String sDir) ->
      {
         File fil = new File(sDir);
         String[] asFiles = fil.list();
         for (String sFile : asFiles)
         {
            File filBox = new File(String.format("%s%s%s",sDir,File.separator,sFile));
            if (!filBox.isFile())
            {
               continue; // s'assurer que c'est un fichier
            }

            // Les fichiers avec extension (.msf, etc.) et les fichiers vides ne sont pas traités
            int i = filBox.getName().lastIndexOf(".");
            // Any dot in the name excludes the file, so "Inbox.msf" is skipped and "Inbox" is
            // kept. Empty files hold no messages.
            if ((i != -1) || (filBox.length() == 0))
            {
               continue;
            }

            als.add(filBox.toString());
         }
      });

      return als;
   }

   /**
    * Traiter le contenu d'un mbox
    *
    * @param filMbx Fichier mbox à traiter
    * @param filTarget Répertoire dans le quel l'archivage sera effectué
    * @throws IOException
    */
   private void archiveMboxContent(File filMbx, File filTarget) throws IOException
   {
      String sEmlFileName;

      System.out.println(String.format("Analyse du fichier %s...",filMbx.toString()));

      // S'assurer de reconstruire l'arborescence
      String sParentDir = filMbx.getParent();
      String sCurrentDir = filMbx.getName();
      // Example: source /p and parent /p/Mail/Inbox.sbd give "Mail/Inbox.sbd", which becomes
      // "Mail/Inbox" once ".sbd" is removed. If the source path does not occur in the parent, the
      // whole parent path is kept.
      int i = sParentDir.indexOf(_filSource.toString());
      if (i != -1) // Les répertoire Box s d'un "sous-répertoire" sont à mettre dans le même répertoire
      {
         if (sParentDir.equals(_filSource.toString())) // Le répertoire parent est le répertoire Thunderbird
         {
            sParentDir = "";
         }
         else
         {
            sParentDir = sParentDir.substring(_filSource.toString().length()+1);
         }
      }
      // Every ".sbd" in the path is removed, so subfolders nest directly under their parent
      // folder's directory.
      sParentDir = sParentDir.replaceAll("\\.sbd", "");

      // Each mbox becomes a directory of its own: mbox Sub under the parent above goes to
      // target/Mail/Inbox/Sub.
      String sTargetDir = String.format("%s%s%s%s%s", filTarget.toString(), File.separator, sParentDir, File.separator, sCurrentDir);
      Path pth = Paths.get(sTargetDir);
      if (!Files.exists(pth)) // Créer le répertoire au besoin
      {
         Files.createDirectories(pth);
      }

      // Charger le contenu du mbox dans la mémoire
      MappedByteBuffer mbb = MboxDecomposer.loadMbox(filMbx);

      // Construire la liste des message indexes
      List<Integer> lstIdx = MboxDecomposer.buildIndexes(mbb);

      // Traiter chaque courriel identifié
      for(int k=0; k<lstIdx.size(); k++)
      {
         _iCountRead++;

         // The file is named with the next ID before its hash is known. The ID is consumed only if
         // the message is new.
         sEmlFileName = String.format("%s%s%d.eml",sTargetDir,File.separator,_iNextID);
         MboxDecomposer.buildEmlFile(mbb, lstIdx, k, sEmlFileName);
         try(RandomAccessFile raf = new RandomAccessFile(sEmlFileName, "rw"))
         {
            try
            {
               byte[] data = Engine.getSHA256(raf);
               String sCRC = Converter.toHexaLowerCase(data);
               // Duplicates are detected by digest across the whole summary, not per folder.
               int iID = _sum.containsCRC(sCRC);
               if (iID>-1) // Le email existait déjà
               {
                  // Le supprimer du répertoire
                  Path pthEml = Paths.get(sEmlFileName);
                  // _iNextID was not advanced, so the next message reuses this deleted file's
                  // name.
                  Files.delete(pthEml);
               }

               else // Ajouter cet item au sommaire
               {
                  SummaryEntry sen = new SummaryEntry(_iNextID++, sCRC, sTargetDir);
                  _sum.put(sen.ID, sen);
                  _iCountAdded++;
               }
            }

            catch(Exception exc)
            {
               // On failure the file stays on disk with no summary entry, and the ID is not
               // advanced.
               System.out.println(String.format("***** Impossible de calculer le code SHA-256 du fichier %s : %s *****", sEmlFileName, exc.getLocalizedMessage()));
            }
         }
      }
   }

   private void execArchiving(File filSource, File filTarget) throws IOException
   {
      System.out.println(String.format("Archivage des courriels depuis le répertoire Thunderbird %s...\n",filSource.toString()));

      // Charger le sommaire si déjà existant
      // Ou construire un sommaire s'il n'existe pas encore
      String sSummaryFile = String.format("%s%s%s",filTarget.toString(),File.separator,Constants.SUMMARY_NAME);
      _filSummary = new File(sSummaryFile);
      // _iNextID was already set in execute by loadSummary, which read this same file.
      if (!_filSummary.exists())
      {
         _sum = new Summary();
      }

      else
      {
         _sum = Summary.loadFrom(_filSummary);
      }

      // Faire la liste de tous les fichier
      List<String> lstSource = new ArrayList<String>();
      FileHelper.getDirectories(filSource, lstSource);

      // Faire la liste des fichier "mbox" comprenant des courriels
      List<String> lstMbox = lookForMboxFiles(lstSource);

      // Archiver le contenu des fichiers identifiés
      lstMbox.forEach((String sMbxFile) ->
      {
         File filMbox = new File(sMbxFile);
         try
         {
            // An unusable mbox is reported and skipped, and the remaining ones are still
            // processed.
            archiveMboxContent(filMbox, filTarget);
         }
         catch(IOException ioe)
         {
            System.out.println(String.format("***** Impossible d'exploiter le fichier %s : %s *****", filMbox.toString(), ioe.getLocalizedMessage()));
         }
      });

      // Conserver le sommaire à date
      _sum.saveTo(_filSummary);

      System.out.println();
      System.out.println(String.format("Nombre de courriels existants ..........: %d", _iCountRead));
      System.out.println(String.format("Nombre de courriels archivés ...........: %d", _iCountAdded));
   }

   /*****************************************************************************
   ** execute
   *****************************************************************************/
   public void execute(String[] args) throws IOException
   {
      System.out.println("+-------------------------------------+");
      System.out.println("| ARCHIVAGE DES COURRIELS THUNDERBIRD |");
      System.out.println("+-------------------------------------+");
      System.out.println(String.format("BackThunderbird v%s,  (c) Atelier Demo 2017.\n",VERSION));

      if (!scanCommandLine(args))
      {
         return;
      }

      // Obtenir le prochain identificateur de courriel
      _iNextID = loadSummary(_filTarget);

      // Actions...
      if (_fSummary)
      {
         // In summary mode, the summary and next ID loaded above are replaced by the rebuild.
         rebuildSummary(_filTarget);
      }

      else
      {
         execArchiving(_filSource, _filTarget);
      }

      System.out.println("\nExécution terminée.\n");
   }


   /*****************************************************************************
   ** Programme Main
   *****************************************************************************/
   public static void main(String[] args)
   {
      try
      {
         //
         // Construire le programme principal
         //
         Program prg = new Program();

         //
         // Exécuter le travail
         //
         prg.execute(args);
      }

      catch(Throwable thw)
      {
         System.err.println(String.format("(%s) %s", thw.getClass().getName(), thw.getLocalizedMessage()));
         thw.printStackTrace(System.err);
         // Any uncaught error ends the run with exit code 100.
         Runtime.getRuntime().exit(100);
      }
   }
}
