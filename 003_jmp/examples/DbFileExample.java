import eu.gardano.jmp.file.CloneableString;
import eu.gardano.jmp.file.DbFile;

import java.io.File;
import java.nio.file.Files;

/**
 * Example: put a record in a DbFile and read it back. Each record is "key=value", and the key
 * builder reads the key back from it.
 */
public class DbFileExample
{
    public static void main(String[] args) throws Exception
    {
        File filDir = Files.createTempDirectory("dbfile").toFile();
        DbFile dbf = DbFile.loadOrCreate(null, null, filDir, "people",
                ab -> new CloneableString(new String(ab).split("=")[0]));

        dbf.putData(new CloneableString("ada"), "ada=Ada Lovelace".getBytes());
        System.out.println(new String(dbf.getData(new CloneableString("ada"))));
        System.out.println(String.format("%d record(s) in %s", dbf.count(), filDir));
    }
}
