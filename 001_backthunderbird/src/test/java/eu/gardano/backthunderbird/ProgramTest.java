/*
 * Runs Program.main end to end on an mbox profile built in a temporary folder and checks the
 * archive it writes: one .eml file per distinct message, in folders mirroring the mboxes, plus a
 * summary CSV of ID;SHA-256;folder lines. makeProfile builds the source, while readSummary and
 * sha256 rebuild the expected lines from the written files. runInChildJvm starts main in another
 * JVM so its exit code can be read.
 */
package eu.gardano.backthunderbird;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.stream.Collectors;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * BackThunderbird run as main runs it, on a profile made in a temporary folder.
 */
class ProgramTest
{
   @TempDir
   Path _pthTmp;

   // Messages are cut before the newline that precedes the next "From - " line, so the mbox
   // files below join them with one newline.
   private static final String MSG_A = "From - Mon Jan  1 10:00:00 2024\nSubject: First\n\nHello";
   private static final String MSG_B = "From - Tue Jan  2 10:00:00 2024\nSubject: Second\n\nBye";
   private static final String MSG_C = "From - Wed Jan  3 10:00:00 2024\nSubject: Sub\n\nIn a subfolder";
   private static final String MSG_D = "From - Thu Jan  4 10:00:00 2024\nSubject: New\n\nLater";

   /**
    * Inbox holds A, A, B and Inbox.sbd/Sub holds C, so the archive should get ID 0 (A) and 1 (B)
    * in Inbox and 2 (C) in Inbox/Sub, and nothing for the index file or the empty mbox.
    */
   private Path makeProfile() throws IOException
   {
      Path pthFolders = _pthTmp.resolve("profile/Mail/Local Folders");
      Files.createDirectories(pthFolders.resolve("Inbox.sbd"));
      // The second message repeats the first
      Files.writeString(pthFolders.resolve("Inbox"), String.join("\n", MSG_A, MSG_A, MSG_B));
      Files.writeString(pthFolders.resolve("Inbox.msf"), "// index");
      Files.writeString(pthFolders.resolve("Inbox.sbd/Sub"), MSG_C);
      Files.createFile(pthFolders.resolve("Empty"));
      return _pthTmp.resolve("profile");
   }

   /**
    * Lines are sorted as strings because file order is not relied on; with one-digit IDs that is
    * ID order, which the get(3) check below relies on.
    */
   private static List<String> readSummary(Path pthTarget) throws IOException
   {
      return Files.readAllLines(pthTarget.resolve(".thunderbird.csv")).stream().sorted().collect(Collectors.toList());
   }

   private static String sha256(Path pth) throws Exception
   {
      return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(pth)));
   }

   @Test
   void archiveWritesOneEmlPerDistinctMessageAndAddsOnlyNewOnes() throws Exception
   {
      Path pthProfile = makeProfile();
      Path pthTarget = Files.createDirectory(_pthTmp.resolve("archive"));
      Path pthInbox = pthTarget.resolve("Mail/Local Folders/Inbox");
      // A longer leftover file under the first message's name is overwritten whole
      Files.createDirectories(pthInbox);
      // The leftover holds B and C, so writing A over only the start of the file would leave
      // trailing text that the next assertion catches.
      Files.writeString(pthInbox.resolve("0.eml"), MSG_B + "\n" + MSG_C);
      String[] asArgs = { "-source=" + pthProfile, "-target=" + pthTarget };
      Program.main(asArgs);

      assertEquals(MSG_A, Files.readString(pthInbox.resolve("0.eml")));
      Path pthSub = pthInbox.resolve("Sub");
      List<String> lstExpected = new ArrayList<String>();
      // Digests are taken from the written files, so each expected line ties an ID to the exact
      // content main wrote.
      lstExpected.add("0;" + sha256(pthInbox.resolve("0.eml")) + ";" + pthInbox);
      lstExpected.add("1;" + sha256(pthInbox.resolve("1.eml")) + ";" + pthInbox);
      lstExpected.add("2;" + sha256(pthSub.resolve("2.eml")) + ";" + pthSub);
      assertEquals(lstExpected, readSummary(pthTarget));
      assertTrue(Files.readString(pthInbox.resolve("1.eml")).contains("Subject: Second"));
      // Inbox.sbd becomes a plain Sub folder inside the archived Inbox, next to its .eml files.
      assertEquals(List.of("0.eml", "1.eml", "Sub"), Files.list(pthInbox).map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList()));
      assertEquals(List.of("Inbox"), Files.list(pthTarget.resolve("Mail/Local Folders")).map(p -> p.getFileName().toString()).collect(Collectors.toList()));

      // A second run adds nothing
      Program.main(asArgs);
      // A rerun on the same profile reassigns no ID and adds no line.
      assertEquals(lstExpected, readSummary(pthTarget));

      // A new message gets the next ID
      Files.writeString(pthProfile.resolve("Mail/Local Folders/Inbox.sbd/Sub"), "\n" + MSG_D, StandardOpenOption.APPEND);
      Program.main(asArgs);
      List<String> lstSummary = readSummary(pthTarget);
      // D gets ID 3, one past the highest ID 2 even though that one is in another folder, so IDs
      // run across the whole archive.
      assertEquals(4, lstSummary.size());
      assertEquals("3;" + sha256(pthSub.resolve("3.eml")) + ";" + pthSub, lstSummary.get(3));
      assertTrue(Files.readString(pthSub.resolve("3.eml")).contains("Subject: New"));

      // A missing mbox is reported, not created empty
      File filMissing = _pthTmp.resolve("missing").toFile();
      // A missing mbox throws FileNotFoundException and is not created as an empty file.
      assertThrows(FileNotFoundException.class, () -> MboxDecomposer.loadMbox(filMissing));
      assertFalse(filMissing.exists());
   }

   @Test
   void summaryIsRebuiltFromTheEmlFiles() throws Exception
   {
      Path pthTarget = Files.createDirectory(_pthTmp.resolve("archive"));
      Program.main(new String[] { "-source=" + makeProfile(), "-target=" + pthTarget });
      List<String> lstBefore = readSummary(pthTarget);
      // Only -summary and -target are given: the same lines must come back from the .eml files
      // alone.
      Files.delete(pthTarget.resolve(".thunderbird.csv"));

      Program.main(new String[] { "-summary", "-target=" + pthTarget });
      assertEquals(lstBefore, readSummary(pthTarget));

      // Folder names keep their accented letters through a save and a load
      Summary sum = new Summary();
      sum.put(0, new SummaryEntry(0, "ab", pthTarget.resolve("Reçus").toString()));
      File filSummary = pthTarget.resolve(".thunderbird.csv").toFile();
      sum.saveTo(filSummary);
      assertEquals(sum.get(0).DIRECTORY, Summary.loadFrom(filSummary).get(0).DIRECTORY);
   }

   /**
    * A child JVM with this JVM's java binary and class path lets main's exit status be read
    * without ending the test run. Error output is merged into the stream that is read, and waitFor
    * comes first because exitValue throws while the process is still running.
    */
   private Process runInChildJvm(String... asArgs) throws Exception
   {
      List<String> lstCmd = new ArrayList<String>();
      lstCmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
      lstCmd.add("-cp");
      lstCmd.add(System.getProperty("java.class.path"));
      lstCmd.add(Program.class.getName());
      lstCmd.addAll(List.of(asArgs));
      Process prc = new ProcessBuilder(lstCmd).redirectErrorStream(true).start();
      prc.waitFor();
      return prc;
   }

   @Test
   void commandLineErrorsEndWithTheirExitCodes() throws Exception
   {
      // A -source with no -target gives exit code 1 and a message containing Appel invalide.
      Process prc = runInChildJvm("-source=" + _pthTmp);
      assertEquals(1, prc.exitValue());
      assertTrue(new String(prc.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("Appel invalide"));

      Path pthFile = Files.writeString(_pthTmp.resolve("file"), "not a directory");
      // A -target that is a regular file, or a -target with neither -source nor -summary, gives
      // exit code 2.
      assertEquals(2, runInChildJvm("-summary", "-target=" + pthFile).exitValue());
      assertEquals(2, runInChildJvm("-target=" + _pthTmp).exitValue());
   }

   @Test
   void archivedEmlLoadsBackAsMimeMessage() throws Exception
   {
      Path pthTarget = Files.createDirectory(_pthTmp.resolve("archive"));
      Program.main(new String[] { "-source=" + makeProfile(), "-target=" + pthTarget });

      MimeMessage msg = MboxDecomposer.loadMessageFromEml(pthTarget.resolve("Mail/Local Folders/Inbox/Sub/2.eml").toFile());
      assertEquals("Sub", msg.getSubject());
   }
}
