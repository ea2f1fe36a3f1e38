/*
 * Static file and platform helpers: UTF-8 key=value property files are read into and written from
 * a HashMap, file names are rewritten into a portable form, and directories are emptied or walked
 * recursively. cleanDirectory and getDirectories each give the shared Translater instance a
 * default locale if it has none (French when the system language is French, otherwise English).
 * They also register the French and English string bundles before checking their arguments, so
 * their error messages come from those bundles. Both call themselves once per subdirectory they
 * find. The other methods stand alone and query the OS name, the default file system or a path, or
 * change the process environment.
 */
package eu.gardano.jmp.file;

import eu.gardano.jmp.Strings_en;
import eu.gardano.jmp.Strings_fr;
import eu.gardano.jmp.text.Translater;
import eu.gardano.jmp.text.TranslaterBundle;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class FileHelper {

	/**
	 * Reads the file line by line as UTF-8 and keeps only lines that start with a letter and
	 * contain '='. The key is everything before the first '=' and the value is everything after
	 * it, with no trimming. For example "name=a=b" gives key "name" and value "a=b", while "# x=1"
	 * and " x=1" are skipped. A later duplicate key overwrites the earlier one.
	 */
	public static HashMap<String, String> loadUtf8Properties(File fil) throws IOException {
		if(fil==null) {
			throw new NullPointerException();
		}
		if( !fil.exists() ) {
			throw new IllegalArgumentException();
		}
		if( !fil.canRead() ) {
			throw new IllegalArgumentException();
		}

		HashMap<String, String> hmp = new HashMap<>();
		String sKey;
		String sValue;
		FileInputStream fis = new FileInputStream(fil);
		InputStreamReader isr = new InputStreamReader(fis, Charset.forName("UTF8"));
		BufferedReader brd = new BufferedReader(isr);

		String sRow =brd.readLine();
		while(sRow!=null){
			if( sRow.isEmpty() ){
				sRow =brd.readLine();
				continue;
			}

			char ch = sRow.charAt(0);
			if( !Character.isLetter(ch) ){
				sRow =brd.readLine();
				continue;
			}

			int i=sRow.indexOf("=");
			if(i==-1){
				sRow =brd.readLine();
				continue;
			}

			sKey=sRow.substring(0,i);
			sValue="";

			// This is always true once '=' was found, since i is an index inside the row. For a
			// row ending in '=', the substring is empty, so the value stays empty.
			if(i<sRow.length()){
				sValue=sRow.substring(i+1);
			}

			hmp.put(sKey,sValue);
			sRow =brd.readLine();
		}

		brd.close();

		return hmp;
	}


	/**
	 * Replaces the file with one key=value line per map entry, in the map's iteration order,
	 * joined by "\n" with no newline after the last line. Null values are written as empty text. A
	 * key that does not start with a letter, or that contains '=', will not read back the same
	 * through loadUtf8Properties.
	 */
	public static void saveUtf8Properties(File fil,HashMap<String,String> hmp)throws IOException{
		if(fil==null) {
			throw new NullPointerException();
		}
		if(fil.exists()){
			Files.delete(fil.toPath());
		}

		String sKey;
		String sValue;
		FileOutputStream fos = new FileOutputStream(fil);
		OutputStreamWriter osr = new OutputStreamWriter(fos, Charset.forName("UTF8"));
		BufferedWriter brw = new BufferedWriter(osr);


		Set<String> set = hmp.keySet();
		Iterator<String> itr = set.iterator();
		boolean fFirst = true;

		while(itr.hasNext()){
			sKey=itr.next();
			sValue=hmp.get(sKey);
			if(sValue==null){
				sValue="";
			}
			if(!fFirst){
				brw.write("\n");
			} else {
				fFirst=false;
			}
			brw.write(String.format("%s=%s", sKey,sValue));
		}

		brw.close();
	}

	public static String getOSName(){
		return System.getProperty("os.name");
	}

	public static boolean isWindows(){
		return getOSName().startsWith("Windows");
	}

	public static boolean isLinux(){
		return getOSName().startsWith("Linux");
	}

	public static boolean isSymbolicLink(File fil)throws IOException{
		if(fil==null) {
			throw new NullPointerException();
		}

		File filCanonic;

		// Only the parent path is made canonical, so links earlier in the path are resolved away.
		// After that, only the last name can make the canonical and absolute forms differ.
		if (fil.getParent() == null) {
			filCanonic = fil;
		} else {
			File canonDir = fil.getParentFile().getCanonicalFile();
			filCanonic = new File(canonDir, fil.getName());
		}

		return !filCanonic.getCanonicalFile().equals(filCanonic.getAbsoluteFile());
	}

	/**
	 * True when the default file system supports the "posix" file attribute view.
	 */
	public static boolean isPosix(){
		return FileSystems.getDefault()
				.supportedFileAttributeViews()
				.contains("posix");
	}

	public static void setEnv(Map<String, String> mapNew) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException
	{
		// Writes into the JDK's internal environment maps through reflection, so later
		// System.getenv calls see the new values. If theCaseInsensitiveEnvironment is missing, the
		// lookup throws before theEnvironment is updated, and the fallback below runs.
		try {
			Class<?> clsProcessEnvironmentClass = Class.forName("java.lang.ProcessEnvironment");
			Field fld = clsProcessEnvironmentClass.getDeclaredField("theEnvironment");
			Map<String,String> mapEnv;
			fld.setAccessible(true);
			// Both fields are static, so get(null) reads them without an instance.
			mapEnv = (Map<String,String>) fld.get(null);
			fld = clsProcessEnvironmentClass.getDeclaredField("theCaseInsensitiveEnvironment");
			mapEnv.putAll(mapNew);
			fld.setAccessible(true);
			Map<String,String> mapCienv = (Map<String,String>)     fld.get(null);
			mapCienv.putAll(mapNew);
		} catch (NoSuchFieldException nse) {
			// The fallback merges mapNew into the map behind System.getenv; the other variables
			// stay.
			Class[] acls = Collections.class.getDeclaredClasses();
			Map<String,String> mapEnv = System.getenv();
			for (Class cls : acls) {
				if ("java.util.Collections$UnmodifiableMap".equals(cls.getName())) {
					Field field = cls.getDeclaredField("m");
					field.setAccessible(true);
					Object obj = field.get(mapEnv);
					Map<String,String> map = (Map<String,String>) obj;
					map.putAll(mapNew);
				}
			}
		}
	}

	/**
	 * Rewrites characters that are awkward or not allowed in file names, then collapses each run
	 * of two or more whitespace characters into one space and cuts the result to 255 characters.
	 * For example "a & b" first becomes "a  et  b" and then "a et b"; "50%" becomes "50pc". Null
	 * and empty input are returned as given.
	 */
	public static String filterFileName(String sValue) {
		if(sValue==null || sValue.isEmpty()) {
			return sValue;
		}
		
		String s="";
		
		for(int k=0;k<sValue.length();k++) {
			char ch = sValue.charAt(k);
					
			switch(ch) {
			case '%':
				s+="pc";
				break;
			// The default branch sits among the cases but runs only for characters that no case
			// names; its position does not change which branch matches.
			default:
				s+=ch;
				break;			
			case '\\':
			case '/':
			case ':':
				s+="-";
				break;
			case '*':
			case '?':
			case '#':
				s+="_";
				break;
			case '"':
				s+='\'';
				break;
			case '<':
				s+="(";
				break;
			case '>':
				s+=")";
				break;
			case '|':
				s+="+";
				break;
			case ';':
				s+=",";
				break;
			case '&':
				s+=" et ";
				break;			
			}			
		}
		
		s=s.replaceAll("\\s{2,}", " ");
				
		if(s.length()>255) {
			return s.substring(0, 255);
		} else {
			return s;
		}
	}

   /**
    * Deletes every entry inside fil but never fil itself. With fForceIfNonEmpty false, the call
    * only succeeds on a directory that is already empty. With true, it empties subdirectories
    * recursively and then deletes them.
    */
   public static void cleanDirectory(File fil,boolean fForceIfNonEmpty) throws IOException{
      Translater trn = Translater.getInstance();
            
      if( trn.getDefaultLocale()==null ) {
			Locale loc = Locale.getDefault();			
			if( loc.getLanguage().equals("fr") ){
				loc = Locale.FRENCH;
			} else {
				loc = Locale.ENGLISH;
			}
			trn.setDefaultLocale(loc);
      }      
      
      TranslaterBundle tbn = new Strings_fr().buildBundle();
		trn.addBundle(tbn);
		tbn = new Strings_en().buildBundle();
		trn.addBundle(tbn);            
      
      if(fil==null){
         throw new NullPointerException(String.format(trn.getString("NullParameter"), "fil : File"));
      }

      if( !fil.exists() ){
         throw new IllegalArgumentException(String.format(trn.getString("FileNotFound"), fil.getAbsolutePath()));
      }
      if( !fil.isDirectory() ){
         throw new IllegalArgumentException(String.format(trn.getString("NotDirectory"), fil.getAbsolutePath()));
      }
      if( !fil.canRead() ){
         throw new IllegalArgumentException(String.format(trn.getString("CannotRead"), fil.getAbsolutePath()));
      }
      if( !fil.canWrite() ){
         throw new IllegalArgumentException(String.format(trn.getString("CannotWrite"), fil.getAbsolutePath()));
      }

      DirectoryStream<Path> dst = null;
      List<File> lst;
      try{
         Path pth = FileSystems.getDefault().getPath(fil.getAbsolutePath());
         dst = Files.newDirectoryStream(pth);
         lst = new ArrayList<>();
         File filRead;
         for(Path pthRead : dst) {
            filRead = pthRead.toFile();
            // Each entry is made writable while the directory is listed, which is before the
            // non-empty check below, so this happens even when that check then throws.
            filRead.setWritable(true);
            if( !filRead.isFile() && isWindows() && (!isWindows() || filRead.getName().equals(".") || filRead.getName().equals("..")) ){
               continue;
            }
            lst.add(filRead);
         }
         // Closing the stream and setting it to null here keeps the finally block from closing it
         // a second time; the finally block closes it only when listing threw.
         dst.close();
         dst=null;
      } finally {
         if(dst!=null){
            dst.close();
         }
      }


      if( !fForceIfNonEmpty && lst.size()>0){
         throw new IllegalArgumentException(String.format(trn.getString("DirectoryNotEmpty"), fil.getAbsolutePath()));
      }

      Path pth;
      
      for(File filRead: lst){
         pth = filRead.toPath();

         // A subdirectory is emptied first because Files.delete fails on a non-empty directory.
         // A link to a directory is deleted as a link: what it points to is left alone.
         if(filRead.isDirectory() && !Files.isSymbolicLink(pth)){
            cleanDirectory(filRead,fForceIfNonEmpty);
         }

         Files.delete(pth);
      }
   }
   
   /**
    * Appends to lstResult the path of every directory below filRoot at any depth, not counting
    * filRoot itself. All directories of one level are added before the method recurses into each
    * of them in turn. For example, a root holding a/ and b/, where a holds c/, yields a, b, then
    * a/c.
    */
   public static void getDirectories(File filRoot, List<String> lstResult) throws IOException{
     
      Translater trn = Translater.getInstance();
            
      if( trn.getDefaultLocale()==null ) {
			Locale loc = Locale.getDefault();			
			if( loc.getLanguage().equals("fr") ){
				loc = Locale.FRENCH;
			} else {
				loc = Locale.ENGLISH;
			}
			trn.setDefaultLocale(loc);
      }      
      
      TranslaterBundle tbn = new Strings_fr().buildBundle();
		trn.addBundle(tbn);
		tbn = new Strings_en().buildBundle();
		trn.addBundle(tbn);            
      
      if(lstResult==null){
         throw new NullPointerException(String.format(trn.getString("NullParameter"), "lstResult : List<String>"));
      }

      if(filRoot==null){
         throw new NullPointerException(String.format(trn.getString("NullParameter"), "fil : File"));
      }

      if( !filRoot.exists() ){
         throw new IllegalArgumentException(String.format(trn.getString("FileNotFound"), filRoot.getAbsolutePath()));
      }
      if( !filRoot.isDirectory() ){
         throw new IllegalArgumentException(String.format(trn.getString("NotDirectory"), filRoot.getAbsolutePath()));
      }
      if( !filRoot.canRead() ){
         throw new IllegalArgumentException(String.format(trn.getString("CannotRead"), filRoot.getAbsolutePath()));
      }      

      DirectoryStream<Path> dst = null;
      List<String> lst = null;
      try{
         Path pth = FileSystems.getDefault().getPath(filRoot.getAbsolutePath());
         dst = Files.newDirectoryStream(pth);
         lst = new ArrayList<>();
         File filRead;
         for(Path pthRead : dst) {
            filRead = pthRead.toFile();
            if( filRead.isDirectory() && !filRead.toString().equals(".") && !filRead.toString().equals("..") ){
               lst.add(filRead.toString());
            }
         }
         
         lstResult.addAll(lst);
         dst.close();
         dst=null;
      } finally {
         if(dst!=null){
            dst.close();
         }
      }      
      
      if(lst!=null){
         for(String sRead : lst){
            getDirectories(new File(sRead),lstResult);
         }
      }
   }

}
