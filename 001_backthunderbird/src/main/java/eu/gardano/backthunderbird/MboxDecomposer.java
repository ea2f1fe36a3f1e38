package eu.gardano.backthunderbird;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

/**
 * MboxDecomposer
 */
public class MboxDecomposer
{
   /**
    * Charge un fichier MBOX dans un map de bytes
    *
    * @param fil Fichier à traiter
    * @return
    * @throws IOException
    */
   public static MappedByteBuffer loadMbox(File fil) throws IOException
   {
      long lSize = fil.length();
      // Opened read-only: a missing mbox throws instead of being created empty.
      try(RandomAccessFile raf = new RandomAccessFile(fil, "r"))
      {
         // A mapping stays valid after its channel is closed, so returning it from inside the try
         // block works. map rejects files larger than Integer.MAX_VALUE bytes.
         return raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, lSize);
      }
   }

   /**
    * Construire la liste des positions de début des courriels exploitables
    *
    * @param mbb Contenu du fichier MBOX
    * @return
    */
   public static List<Integer> buildIndexes(MappedByteBuffer mbb)
   {
      ArrayList<Integer> lst = new ArrayList<Integer>();
      // At least eight bytes always remain ahead, so the up to seven reads below cannot run past
      // the limit.
      while(mbb.position()<mbb.limit()-7)
      {
         byte b = mbb.get();
         if (b != 'F')
         {
            continue;
         }
         // This is the offset of the 'F' just read. A marker at the very start of the file gives
         // 0.
         int iPos = mbb.position()-1;
         b = mbb.get();
         if (b != 'r')
         {
            continue;
         }
         b = mbb.get();
         if (b != 'o')
         {
            continue;
         }
         b = mbb.get();
         if (b != 'm')
         {
            continue;
         }
         b = mbb.get();
         if (b != ' ')
         {
            continue;
         }
         b = mbb.get();
         if (b != '-')
         {
            continue;
         }
         b = mbb.get();
         if (b != ' ')
         {
            continue;
         }
         // Only the seven-byte marker "From - " is matched. A plain "From " line is not indexed.
         lst.add(iPos);
      }

      return lst;
   }

   /**
    * Écriture du fichier eml
    *
    * @param mbb Contenu du MBOX
    * @param lstIdx Liste des emplacements de début
    * @param sFileName Nom du fichier à créer
    */
   public static void buildEmlFile(MappedByteBuffer mbb, List<Integer> lstIdx, int iIndex, String sFileName)
      throws IOException
   {
      int iMin = lstIdx.get(iIndex);
      // The last message runs to the end of the buffer.
      int iMax = mbb.limit();
      if (iIndex<lstIdx.size()-1)
      {
         iMax = lstIdx.get(iIndex+1) - 1; // aller jusqu'à l'avant dernier byte
      }
      // With indexes [0, 500] and iIndex 0, this copies bytes 0 to 498, 499 bytes in all.
      byte[] data = new byte[iMax-iMin];
      try(RandomAccessFile raf = new RandomAccessFile(sFileName, "rw"))
      {
         // This moves the shared buffer's position, so callers must not rely on it afterwards.
         mbb.position(iMin);
         mbb.get(data, 0, data.length);
         raf.write(data);
         // "rw" does not truncate: cut what a longer earlier file leaves past the new message.
         raf.setLength(data.length);
      }
   }

   /**
    * Charger dans un message mime le contenu d'un fichier EML
    *
    * @param filEml
    * @return
    * @throws IOException
    * @throws MessagingException
    */
   public static MimeMessage loadMessageFromEml(File filEml) throws IOException, MessagingException
   {
      try (InputStream ins = new FileInputStream(filEml))
      {
         javax.mail.Session session = null;
         // The constructor parses the whole stream, so closing it on return is fine.
         return new MimeMessage(session, ins);
      }
   }
}
