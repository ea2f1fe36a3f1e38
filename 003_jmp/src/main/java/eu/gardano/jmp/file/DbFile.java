package eu.gardano.jmp.file;

import eu.gardano.jmp.Strings_en;
import eu.gardano.jmp.Strings_fr;
import eu.gardano.jmp.logger.ILogger;
import eu.gardano.jmp.logger.VolatileLogger;
import eu.gardano.jmp.text.Translater;
import eu.gardano.jmp.text.TranslaterBundle;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Indexed and persistent database system using a file structure. The original
 * intention of this system is to store and enumerate small objects. This class
 * is optimized to minimize the need for heavy resources during execution. By
 * default, the indices are loaded into memory while the database file remains
 * on a disk. Objects wishing to be classified must implement the IDbKey
 * interface.
 * 
 * @see java.io.RandomAccessFile
 */
public class DbFile {

	/**
	 * The index file version. This is used to make sure the file is readable.
	 */
	public static String SIGNATURE = "DbFile 1.0.0.";
	// Using another version of this code can create some compatibility
	// problems.
	/**
	 * The running Translater.
	 */
	private final Translater _trn;
	/**
	 * The running ILogger.
	 */
	private final ILogger _log;

	/**
	 * The database name.
	 */
	private final String _sName;
	/**
	 * The index file path.
	 */
	private final File _filIndex;
	/**
	 * The data file path.
	 */
	private final File _filData;
	/**
	 * The temporary index map. Used to speed-up all object retrieval.
	 */
	private final TreeMap<IDbKey, DbFileEntry> _tmpIndex;
	/**
	 * The running IKeyBuilder.
	 */
	private final IKeyBuilder _kbl;
	/**
	 * Random access data file.
	 */
	private RandomAccessFile _rafData;
	/**
	 * Random access index file.
	 */
	private RandomAccessFile _rafIndex;

	/**
	 * Indicates if the DbFile buiness is in progress. This flag should prevent
	 * concurrent access problems. Not certain.
	 */
	private boolean _fBusy;

	/**
	 * Constructor of a DbFile object. The KeyBuilder is required. If a creation
	 * is asked, a filename cannot be already defined. If not created, a
	 * filename must be defined in order to load it.
	 * 
	 * @param trn
	 *            The running Translater.
	 * @param log
	 *            The running ILogger.
	 * @param filPath
	 *            The DbFile path.
	 * @param sName
	 *            The DbFile name.
	 * @param kbl
	 *            The running IKeyBuilder.
	 * @param fCreation
	 *            True if the DbFile goal is to create a new instance, or false
	 *            to load an existing one.
	 * @see java.io.File#exists()
	 * @see java.io.RandomAccessFile#RandomAccessFile(File, String)
	 * @see java.io.RandomAccessFile#read(byte[])
	 * @see java.io.RandomAccessFile#write(byte[])
	 * @see java.io.RandomAccessFile#close()
	 * @see eu.gardano.jmp.file.DbFile#readData(long, int)
	 * @see eu.gardano.jmp.file.DbFileEntry#deserialize(Translater, ILogger, byte[])
	 * @see eu.gardano.jmp.file.IKeyBuilder#buildKey(byte[])
	 * @see eu.gardano.jmp.text.Translater
	 * @see eu.gardano.jmp.Strings_fr
	 * @see eu.gardano.jmp.Strings_en
	 */
	protected DbFile(Translater trn, ILogger log, File filPath, String sName,
	                 IKeyBuilder kbl, boolean fCreation) {
		// The key builder is checked first, so a null builder fails with a bare
		// NullPointerException before any Translater is set up.
		if (kbl == null)
			throw new NullPointerException();

		/*
		 * Assert the availability of the running IKeyBuilder and initialize the
		 * TreeMap.
		 */
		_kbl = kbl;
		_tmpIndex = new TreeMap<>();

		/*
		 * If no Translater object has been passed, get a new one and add the
		 * two known languages.
		 */
		if (trn == null) {

			/*
			 * If the default system language is French, picks it. If not, picks
			 * the English language by default.
			 */
			Locale loc = Locale.getDefault();
			// Any French variant, such as fr_CA, selects Locale.FRENCH. Every other language falls
			// back to English.
			if (loc.getLanguage().equals("fr")) {
				loc = Locale.FRENCH;
			} else {
				loc = Locale.ENGLISH;
			}

			_trn = Translater.getInstance(loc);
		} else {
			_trn = trn;
		}

		/*
		 * Adds the known bundles.
		 */
		TranslaterBundle tbn = new Strings_fr().buildBundle();
		// The French bundle is added before the English one. Both are added even when the caller
		// supplied the Translater.
		_trn.addBundle(tbn);
		tbn = new Strings_en().buildBundle();
		_trn.addBundle(tbn);

		/*
		 * If not specified, prepares a basic and volatile ILogger.
		 */
		if (log == null)
			_log = new VolatileLogger(_trn.getDefaultLocale(), false);
		else
			_log = log;

		/*
		 * Verifies the not null.
		 */
		if (filPath == null)
			throw new NullPointerException(String.format(
					_trn.getString("NullParameter"), "filPath"));
		if (sName == null)
			throw new NullPointerException(String.format(
					_trn.getString("NullParameter"), "sName"));
		// An empty name would produce files named only ".idx" and ".dta".
		if (sName.isEmpty())
			throw new IllegalArgumentException(String.format(
					_trn.getString("EmptyString"), "sName"));

		/*
		 * Make sure the received path is valid.
		 */
		if (!filPath.isDirectory())
			throw new IllegalArgumentException(String.format(
					_trn.getString("NotDirectory"), "filPath"));
		// Both files are created or rewritten inside this directory, so it must be writable as
		// well as readable.
		if (!filPath.canRead() || !filPath.canWrite())
			throw new IllegalArgumentException(String.format(
					_trn.getString("CannotReadOrWrite"), "filPath"));

		/*
		 * Extract the database name.
		 */
		_sName = sName;

		/*
		 * Prepare the index file object and the data file object.
		 */
		_filIndex = new File(String.format("%s%s%s.idx", filPath.toString(),
		                                   File.separator, sName));
		// With directory "/data" and name "books", the files are "/data/books.idx" and
		// "/data/books.dta".
		_filData = new File(String.format("%s%s%s.dta", filPath.toString(),
		                                  File.separator, sName));

		/*
		 * If a creation is asked, prepare the files. If a load is requested,
		 * prepare these files and build the indices.
		 */
		if (fCreation) {

			try {
				/*
				 * Verifies that these files do not already exist first.
				 */
				if (_filIndex.exists())
					throw new IllegalArgumentException(String.format(
							_trn.getString("FileExists"),
							_filIndex.toString()));
				// If either file exists the creation stops, and neither file is opened or changed.
				if (_filData.exists())
					throw new IllegalArgumentException(String.format(
							_trn.getString("FileExists"), _filData.toString()));

				/*
				 * Prepares the RAF objects.
				 */
				_rafData = new RandomAccessFile(_filData, "rw");
				_rafIndex = new RandomAccessFile(_filIndex, "rw");

				/*
				 * Writes the signature at the top of the index file.
				 */
				byte ab[] = SIGNATURE.getBytes();
				_rafIndex.write(ab);

				// Flushes the signature to the device before the constructor returns.
				_rafIndex.getFD().sync();
			} catch (Throwable thw) {
				/*
				 * Closes the associated files. Prepares a RuntimeException
				 * object and throws it back.
				 */

				closeFiles();

				// Every failure in this branch, including the FileExists checks above, reaches the
				// caller as an IllegalStateException wrapping the original exception, after both
				// files are closed.
				throw new IllegalStateException(thw);
			}

		} else { // fLoad

			/*
			 * Make sure both files exists.
			 */
			if (!_filIndex.exists()) {
				// closeFiles only closes RAF fields that are not null, and none is open yet at
				// this point.
				closeFiles();
				throw new IllegalArgumentException(String.format(
						_trn.getString("FileNotFound"), _filIndex.toString()));
			}
			if (!_filData.exists()) {
				closeFiles();
				throw new IllegalArgumentException(String.format(
						_trn.getString("FileNotFound"), _filData.toString()));
			}

			try {
				/*
				 * Prepares the RAF objects.
				 */
				_rafData = new RandomAccessFile(_filData, "rw");
				_rafIndex = new RandomAccessFile(_filIndex, "rw");

				/*
				 * Verifies if the first block of the index file is well
				 * formated.
				 */
				byte ab[] = new byte[DbFileEntry.DBFILE_ENTRY_SIZE];
				// A file shorter than one block cannot hold the signature.
				int i = _rafIndex.read(ab);
				if (i != DbFileEntry.DBFILE_ENTRY_SIZE) {
					closeFiles();
					throw new IllegalArgumentException(String.format(
							_trn.getString("NotDbFileIndex"),
							_filIndex.toString()));
				}
				// The comparison only passes when DBFILE_ENTRY_SIZE equals the byte length of
				// SIGNATURE, because the whole first block is turned into a string. Both this
				// conversion and getBytes() at creation use the platform default charset.
				String s = new String(ab);
				if (!SIGNATURE.equals(s)) {
					closeFiles();
					throw new IllegalArgumentException(String.format(
							_trn.getString("NotDbFileIndex"),
							_filIndex.toString()));
				}

				/*
				 * Prepares a loop objectives to discover all entries.
				 */
				boolean fEnd = false;

				while (!fEnd) {
					i = _rafIndex.read(ab);
					// A partial trailing block, shorter than DBFILE_ENTRY_SIZE, ends the scan and
					// is ignored like end of file.
					if (i != DbFileEntry.DBFILE_ENTRY_SIZE) {
						fEnd = true;
					} else {

						DbFileEntry dfe = DbFileEntry.deserialize(_trn, _log,
						                                          ab);

						/*
						 * If this object has not been flagged as deleted,
						 * prepare the keys and populate the TreeMap.
						 */
						if (!dfe.isDeleted()) {
							// Blocks flagged as deleted never enter the map. Every live entry
							// costs one data read while loading.
							byte[] abData = readData(dfe.getDataOffset(),
							                         dfe.getDataSize());
							// The key is rebuilt from the stored bytes, so the IKeyBuilder must
							// derive the same key from the data it was saved with. If two live
							// blocks yield the same key, the later block replaces the earlier one
							// in the map.
							IDbKey objKey = _kbl.buildKey(abData);

							/*
							 * Persist the index offset;
							 */
							dfe.setIndexOffset(
									_rafIndex.getFilePointer() - DbFileEntry.DBFILE_ENTRY_SIZE);

							_tmpIndex.put(objKey, dfe);
						}

					}
				}

			} catch (Throwable thw) {
				/*
				 * Closes the associated files. Prepares a RuntimeException
				 * object and throws it back.
				 */

				closeFiles();

				// Same wrapping: a short first block, a wrong signature or a short data read
				// surfaces as an IllegalStateException with the original exception as its cause.
				throw new IllegalStateException(thw);
			}

		}

	}

	@Override
	protected void finalize() throws Throwable {
		try {
			// Errors are swallowed so that super.finalize() still runs.
			closeFiles();
		} catch (Throwable thw) {
		}
		super.finalize();
	}

	/**
	 * Get the DB File activity flag.
	 * 
	 * @return True if a file and buffer operation is in progress.
	 */
	public boolean isBusy() {
		return _fBusy;
	}

	/**
	 * Close the associated files.
	 * 
	 * @see java.io.RandomAccessFile#close()
	 */
	private void closeFiles() {
		// The flag is raised during closing, so the guarded methods refuse to run against
		// half-closed files.
		_fBusy = true;

		if (_rafData != null) {
			try {
				_rafData.close();
			} catch (IOException ioe) {
				_log.error(ioe);
			}
		}
		if (_rafIndex != null) {
			try {
				_rafIndex.close();
			} catch (IOException ioe) {
				_log.error(ioe);
			}
		}

		_fBusy = false;
	}

	/**
	 * Create a new DbFile database object. The specified database cannot exists
	 * yet in the specified directory.
	 * 
	 * @param trn
	 *            The running Translater.
	 * @param log
	 *            The running ILogger.
	 * @param filPath
	 *            The directory where this database must be created.
	 * @param sName
	 *            The new database name.
	 * @param kbl
	 *            The running IKeyBuilder.
	 * @return The new database object. An exception is thrown if a problem
	 *         occurs.
	 */
	public static DbFile createDbFile(Translater trn, ILogger log, File filPath,
	                                  String sName, IKeyBuilder kbl) {
		return new DbFile(trn, log, filPath, sName, kbl, true);
	}

	/**
	 * Load an existant DbFile database, if it is valid.
	 * 
	 * @param trn
	 *            The running Translater.
	 * @param log
	 *            The running ILogger.
	 * @param filPath
	 *            The directory where this database must be.
	 * @param sName
	 *            The database name to be loaded.
	 * @param kbl
	 *            The running IKeyBuilder.
	 * @return The loaded database object. An exception is thrown if a problem
	 *         occurs.
	 */
	public static DbFile loadDbFile(Translater trn, ILogger log, File filPath,
	                                String sName, IKeyBuilder kbl) {
		return new DbFile(trn, log, filPath, sName, kbl, false);
	}

	/**
	 * Either the load or automatically create the specified DbFile database.
	 * This function will verifies if the database exists. If both database
	 * files exist, this method will load it. If no database file exists, this
	 * method will create the database files. If only one of them exists, an
	 * exception is thrown.
	 * 
	 * @param trn
	 *            The running Translater.
	 * @param log
	 *            The running ILogger.
	 * @param filPath
	 *            The directory where this job must be run.
	 * @param sName
	 *            The database name.
	 * @param kbl
	 *            The running IKeyBuilder.
	 * @return The DbFile instance.
	 */
	public static DbFile loadOrCreate(Translater trn, ILogger log,
	                                  File filPath, String sName,
	                                  IKeyBuilder kbl) {

		/*
		 * If no Translater object has been passed, get a new one and add the
		 * two known languages.
		 */
		if (trn == null) {

			/*
			 * If the default system language is French, picks it. If not, picks
			 * the English language by default.
			 */
			Locale loc = Locale.getDefault();
			if (loc.getLanguage().equals("fr")) {
				loc = Locale.FRENCH;
			} else {
				loc = Locale.ENGLISH;
			}

			trn = Translater.getInstance(loc);
		}

		/*
		 * Adds the known bundles.
		 */
		TranslaterBundle tbn = new Strings_fr().buildBundle();
		// These checks repeat the constructor's so that their messages are already localized here.
		// The constructor adds the same bundles to this Translater again.
		trn.addBundle(tbn);
		tbn = new Strings_en().buildBundle();
		trn.addBundle(tbn);

		/*
		 * If not specified, prepares a basic and volatile ILogger.
		 */
		if (log == null)
			log = new VolatileLogger(trn.getDefaultLocale(), false);

		/*
		 * Verifies the not null.
		 */
		if (filPath == null)
			throw new NullPointerException(String.format(
					trn.getString("NullParameter"), "filPath"));
		if (sName == null)
			throw new NullPointerException(String.format(
					trn.getString("NullParameter"), "sName"));
		if (sName.isEmpty())
			throw new IllegalArgumentException(String.format(
					trn.getString("EmptyString"), "sName"));

		/*
		 * Make sure the received path is valid.
		 */
		if (!filPath.isDirectory())
			throw new IllegalArgumentException(String.format(
					trn.getString("NotDirectory"), "filPath"));
		if (!filPath.canRead() || !filPath.canWrite())
			throw new IllegalArgumentException(String.format(
					trn.getString("CannotReadOrWrite"), "filPath"));

		/*
		 * Prepare the index file object and the data file object.
		 */
		File filIndex = new File(String.format("%s%s%s.idx", filPath.toString(),
		                                       File.separator, sName));
		File filData = new File(String.format("%s%s%s.dta", filPath.toString(),
		                                      File.separator, sName));

		/*
		 * Verifies if both database files exist.
		 */
		boolean fIndex = filIndex.exists();
		boolean fData = filData.exists();
		// Both files present loads the database, and neither present creates it. Exactly one
		// present throws NoDbFileInit rather than overwriting or ignoring the other file.
		boolean f = fIndex & fData;
		if (f)
			return loadDbFile(trn, log, filPath, sName, kbl); // Database files
		// exist.

		f = fIndex | fData;
		if (!f)
			return createDbFile(trn, log, filPath, sName, kbl); // No database
		// file exists.

		/*
		 * One of the database objects exists. Preventing future accidental
		 * database objects corruption, this case will lead to a failure.
		 */

		throw new IllegalArgumentException(String.format(
				trn.getString("NoDbFileInit"), sName));
	}

	/**
	 * Verify if the DbFile database exists. Be careful, all activity on the
	 * disk is very costly.
	 * 
	 * @param sPath
	 *            The database directory path.
	 * @param sName
	 *            The database name.
	 * @return True if the database exists, ready for all operations.
	 */
	public static boolean existDBFile(String sPath, String sName) {

		if (sPath == null || sName == null)
			throw new NullPointerException();
		if (sName.isEmpty())
			throw new IllegalArgumentException();

		// Valide the data file.
		String s = String.format("%s%s%s.dta", sPath, File.separator, sName);
		File fil = new File(s);

		// Only existence and permissions are checked, and the signature is not read. A database
		// passing here can still fail in loadDbFile.
		if (!fil.exists() || !fil.canRead() || !fil.canWrite())
			return false;

		// Valide the index file.
		s = String.format("%s%s%s.idx", sPath, File.separator, sName);
		fil = new File(s);

		// To exist, being readable and writable.
		return fil.exists() && fil.canRead() && fil.canWrite();
	}

	/**
	 * Read data located in the file DB file starting at the specified offset.
	 * The function does not change of place the RAF cursor of the index file.
	 * 
	 * @param lOffset
	 *            The data file offset.
	 * @param iSize
	 *            The expected size to read.
	 * @return The data read.
	 * @throws IOException
	 *             If an I/O error occurs or the expected size cannot be read.
	 * @see java.io.RandomAccessFile#seek(long)
	 * @see java.io.RandomAccessFile#read(byte[])
	 * @see eu.gardano.jmp.file.DbFile#getData(IDbKey)
	 * @see eu.gardano.jmp.file.DbFile#writeData(long, byte[])
	 */
	private byte[] readData(long lOffset, int iSize) throws IOException {
		_rafData.seek(lOffset);
		byte[] ab = new byte[iSize];
		// read(byte[]) may return fewer bytes than requested, or -1 at end of file. Either case
		// becomes an IOException naming the database and the offset.
		int i = _rafData.read(ab);
		if (i != iSize)
			throw new IOException(String.format(
					_trn.getString("CannotReadDbFileData"), _sName, lOffset));
		return ab;
	}

	/**
	 * Get the data attached to the specified objKey. If the object does not
	 * exist in the index, or it is flagged as deleted, this method returns null
	 * (not an exception).
	 * 
	 * @param objKey
	 *            The object key.
	 * @return The data record.
	 * @throws IOException
	 *             If a problem occurs during the reading.
	 * @see java.util.TreeMap#get(Object)
	 */
	public byte[] getData(IDbKey objKey) throws IOException {
		DbFileEntry dfe = _tmpIndex.get(objKey);
		if (dfe == null || dfe.isDeleted())
			return null;
		return readData(dfe.getDataOffset(), dfe.getDataSize());
	}

	public boolean dataExists(IDbKey objKey) {
		// Answers from the in-memory map only, with no disk access and without the deleted check
		// that getData makes.
		return _tmpIndex.containsKey(objKey);
	}

	/**
	 * Write the specified data at the specified offset of the data file. This
	 * method does not change the RAF cursor of the index file and this should
	 * be done elsewhere.
	 * 
	 * @param lOffset
	 *            The data file offset.
	 * @param ab
	 *            The data to be written.
	 * @throws IOException
	 *             If an I/O error occurs.
	 * @see #readData(long, int)
	 * @see #getData(IDbKey)
	 * @see java.io.RandomAccessFile#seek(long)
	 * @see java.io.RandomAccessFile#write(byte[])
	 */
	private synchronized void writeData(long lOffset, byte[] ab)
	throws IOException {
		if (ab == null)
			throw new NullPointerException(String.format(
					_trn.getString("NullParameter"), "ab"));
		// A concurrent call fails at once instead of waiting. The finally block clears the flag
		// even when the write throws.
		if (_fBusy)
			throw new IllegalStateException(_trn.getString("DbFileBusy"));

		_fBusy = true;
		try {
			_rafData.seek(lOffset);
			_rafData.write(ab);
		} finally {
			_fBusy = false;
		}

	}

	/**
	 * Update the existing entry index. The data size may be different that
	 * before.
	 * 
	 * @param objKey
	 *            The object key that was passed.
	 * @param ab
	 *            The data to be written.
	 * @throws IOException
	 *             If a problem occurs.
	 * @see java.util.TreeMap#get(Object)
	 * @see java.io.RandomAccessFile#seek(long)
	 */
	public void updateData(Object objKey, byte[] ab)
	throws IOException {

		if (ab == null)
			throw new NullPointerException(String.format(
					_trn.getString("NullParameter"), "ab"));
		if (objKey == null)
			throw new NullPointerException(String.format(
					_trn.getString("NullParameter"), "objKey"));

		DbFileEntry dfe = _tmpIndex.get(objKey);
		if (dfe == null)
			throw new IllegalArgumentException(String.format(
					_trn.getString("InvalidParameter"), "objKey"));

		long lOffset = _rafData.length();

		/*
		 * Verify the index offset before to update the index.
		 */
		long lIndexOffset = dfe.getIndexOffset();
		// An index offset below DBFILE_ENTRY_SIZE - 1 would place the rewritten entry over the
		// signature block. It is refused before anything is written.
		if (lIndexOffset < DbFileEntry.DBFILE_ENTRY_SIZE - 1)
			throw new IllegalStateException(
					_trn.getString("IndexCorrupted"));

		/*
		 * Set the new offset value and write the new size in the index. The
		 * new data is appended at the end of the data file.
		 */
		_rafIndex.seek(lIndexOffset);
		// New bytes always go to the end of the data file, even when they are shorter than the old
		// ones. The old bytes stay as spill until pack(). Updating a 40-byte record with 30 bytes
		// in a 1000-byte data file points the entry at offset 1000 and leaves 40 unreferenced
		// bytes.
		dfe.setDataOffset(_rafData.length());
		dfe.setDataSize(ab.length);

		// The index block is rewritten in place before writeData appends the data. Only the data
		// write runs under the busy flag.
		_rafIndex.write(dfe.serialize());

		writeData(lOffset, ab);
	}

	public synchronized void insertData(IDbKey objKey, byte[] ab)
	throws IOException {
		if (ab == null)
			throw new NullPointerException(String.format(
					_trn.getString("NullParameter"), "ab"));
		if (objKey == null)
			throw new NullPointerException(String.format(
					_trn.getString("NullParameter"), "objKey"));
		if (_fBusy)
			throw new IllegalStateException(_trn.getString("DbFileBusy"));

		_fBusy = true;
		try {

			DbFileEntry dfe = _tmpIndex.get(objKey);
			// An existing key is refused here. putData is the method that chooses between insert
			// and update.
			if (dfe != null)
				throw new IllegalArgumentException(String.format(
						_trn.getString("InvalidParameter"), "objKey"));


			/*
			 * Appends at the end of data file.
			 */
			long lOffset = _rafData.length();
			// The data is appended first, then the index record, then the map entry. The key
			// becomes visible only after both writes have succeeded.
			_rafData.seek(lOffset);
			_rafData.write(ab);


			/*
			 * Appends the index record.
			 */
			long l = _rafIndex.length();
			// Counts the blocks after the signature, assuming the length is a whole number of
			// blocks. An index file of 3 × DBFILE_ENTRY_SIZE bytes (signature plus two entries)
			// gives 2.
			long lIndice = l / DbFileEntry.DBFILE_ENTRY_SIZE - 1;
			dfe = new DbFileEntry(_trn, _log, (byte) 0, lOffset, ab.length,
			                      lIndice);

			_rafIndex.seek(l);
			_rafIndex.write(dfe.serialize());

			_tmpIndex.put(objKey, dfe);

		} finally {
			_fBusy = false;
		}
	}

	/**
	 * Append the specified byte array in the database. The put method can be
	 * used as an update or an insertion.
	 * 
	 * @param objKey
	 *            The object key.
	 * @param ab
	 *            The byte array to insert.
	 * @return True when an insertion is done or false for an update.
	 * @throws IOException
	 *             If a RAF problem occurs.
	 * @see #insertData(IDbKey, byte[])
	 * @see #updateData(Object, byte[])
	 */
	public boolean putData(IDbKey objKey, byte[] ab) throws IOException {

		if (ab == null)
			throw new NullPointerException(String.format(
					_trn.getString("NullParameter"), "ab"));
		if (objKey == null)
			throw new NullPointerException(String.format(
					_trn.getString("NullParameter"), "objKey"));

		DbFileEntry dfe = _tmpIndex.get(objKey);

		/*
		 * If this is an insertion.
		 */
		if (dfe == null) {
			insertData(objKey, ab);
			return true;
		}

		/*
		 * This is an update.
		 */
		updateData(objKey, ab);

		return false;
	}

	/**
	 * Delete the specified object from the database file. To permit going back,
	 * this method writes a deletion flag byte at the index offset of the
	 * entry.
	 * 
	 * @param objKey
	 *            The object key.
	 * @return True if the object has been deleted, false if it has not been
	 *         found.
	 * @throws IOException
	 *             if an I/O error occurs.
	 * @see java.io.RandomAccessFile#write(int)
	 * @see java.io.RandomAccessFile#getFD()
	 * @see java.io.FileDescriptor#sync()
	 */
	public synchronized boolean deleteData(IDbKey objKey) throws IOException {

		if (objKey == null)
			throw new NullPointerException(String.format(
					_trn.getString("NullParameter"), "objKey"));
		if (_fBusy)
			throw new IllegalStateException(_trn.getString("DbFileBusy"));

		_fBusy = true;
		try {

			DbFileEntry dfe = _tmpIndex.get(objKey);
			if (dfe == null)
				return false; // The object does not exist in the DbFile.

			/*
			 * If the index offset is not valid, this is considered as fatal.
			 */
			if (dfe.getIndexOffset() <= DbFileEntry.DBFILE_ENTRY_SIZE - 1)
				throw new NullPointerException(
						_trn.getString("IndexCorrupted"));

			/*
			 * Write on the corresponding variable in the index file.
			 */
			_rafIndex.seek(dfe.getIndexOffset());
			// Writes the value 1 as the deletion flag at the entry's index offset. The data bytes
			// stay in the data file until pack(). The flag is synced before the key is removed
			// from the map.
			_rafIndex.write(1);

			/*
			 * Ask for the commit.
			 */
			_rafIndex.getFD().sync();

			/*
			 * Remove the corresponding index entry.
			 */
			_tmpIndex.remove(objKey);

			/*
			 * Return true for an effective deletion.
			 */
			return true;
		} finally {
			_fBusy = false;
		}
	}

	/**
	 * Clean the database files of all the records that are flagged as deleted.
	 * To do this, this method copies the files and excludes the flagged
	 * records. Due to the number of disk operations required to execute this
	 * task, this should be done during inactivity periods. It is advisable to
	 * suspend all activity with the DbFile until the task to be completed. The
	 * original database files are destroyed.
	 *
	 * @throws IOException
	 *             If an I/O error occurs during the file copy.
	 * @see java.io.File#getParent()
	 * @see java.io.RandomAccessFile#seek(long)
	 * @see java.io.RandomAccessFile#getFilePointer()
	 * @see java.io.File#delete()
	 * @see java.util.TreeMap#entrySet()
	 */
	public synchronized void pack() throws IOException {

		if (_fBusy)
			throw new IllegalStateException(_trn.getString("DbFileBusy"));

		_fBusy = true;

		try {

			/*
			 * Prepares the temporary files.
			 */
			File filDataNew = new File(String.format("%s%s%s.dta.new",
			                                         _filData.getParent(), File.separator, _sName));
			File filIndexNew = new File(String.format("%s%s%s.idx.new",
			                                          _filIndex.getParent(), File.separator, _sName));
			RandomAccessFile rafData = null; // For these files during copy.
			RandomAccessFile rafIndex = null;

			try {

				/*
				 * Prepares and initializes the new database files.
				 */
				rafData = new RandomAccessFile(filDataNew, "rw");
				rafIndex = new RandomAccessFile(filIndexNew, "rw");

				byte ab[] = SIGNATURE.getBytes();
				rafIndex.write(ab);

				/*
				 * Prepares the set objects and the loop initial conditions.
				 */
				Set<Map.Entry<IDbKey, DbFileEntry>> set = _tmpIndex.entrySet();
				Iterator<Map.Entry<IDbKey, DbFileEntry>> itr = set.iterator();
				// Entries are copied in the map's key order, so the packed files contain only live
				// records, sorted by key.
				while (itr.hasNext()) {

					/*
					 * Gets the current entry and its data. Copy the data in the
					 * new database and add the new entry in the new index.
					 */
					Map.Entry<IDbKey, DbFileEntry> ent = itr.next();
					DbFileEntry dfe = ent.getValue();
					if (dfe.isDeleted())
						continue; // The object does not exist anymore in the
					// DbFile.
					ab = getData(ent.getKey());
					int iSize = ab.length;
					long lOffset = rafData.getFilePointer();
					rafData.write(ab);
					// The -1 index offset is provisional. The reload below gives every entry its
					// real block position.
					dfe = new DbFileEntry(_trn, _log, (byte) 0, lOffset, iSize,
					                      -1);
					rafIndex.write(dfe.serialize());

				}

				// Close the original files.
				_rafData.close();
				_rafIndex.close();

				// Delete the original files.
				if (!_filData.delete()) {
					_rafData = new RandomAccessFile(_filData, "rw");
					_rafIndex = new RandomAccessFile(_filIndex, "rw");
					rafData.close();
					rafData = null;
					rafIndex.close();
					rafIndex = null;
					filDataNew.delete();
					filIndexNew.delete();
					throw new IOException(String.format(
							_trn.getString("FileDeletionError"),
							_filData.toString()));
				}

				if (!_filIndex.delete()) {
					// The original data file is already deleted: the packed copies are kept, as
					// when a rename fails, so that the DbFile can be restored from them.
					rafData.close();
					rafData = null;
					rafIndex.close();
					rafIndex = null;
					throw new IOException(_trn.getString("DbFileLost"));
				}

				/*
				 * Close the new database files. If a problem occurs renaming
				 * new database files, the original DB file will be lost.
				 */
				rafData.close();
				rafData = null;
				rafIndex.close();
				rafIndex = null;

				// Rename the new files to the original ones.
				if (!filDataNew.renameTo(_filData)) {
					throw new IOException(_trn.getString("DbFileLost"));
				}
				if (!filIndexNew.renameTo(_filIndex)) {
					throw new IOException(_trn.getString("DbFileLost"));
				}

				// Re-open the original files.
				_rafData = new RandomAccessFile(_filData, "rw");
				_rafIndex = new RandomAccessFile(_filIndex, "rw");

				// Reinitialize the index.
				_tmpIndex.clear();

				// Reload the index entries, skipping the signature block.
				_rafIndex.seek(DbFileEntry.DBFILE_ENTRY_SIZE);
				boolean fEnd = false; // Will read the entire file.
				ab = new byte[DbFileEntry.DBFILE_ENTRY_SIZE];
				while (!fEnd) {

					int i = _rafIndex.read(ab);

					if (i != DbFileEntry.DBFILE_ENTRY_SIZE) {
						fEnd = true;
					} else {

						DbFileEntry dfe = DbFileEntry.deserialize(_trn, _log,
						                                          ab);

						// Entries have moved during packing, so each offset is recomputed from the
						// position of its block in the new file.
						long lOffset = _rafIndex.getFilePointer()
								- DbFileEntry.DBFILE_ENTRY_SIZE;

						/*
						 * Set the new index offset corrected.
						 */
						dfe.setIndexOffset(lOffset);

						if (!dfe.isDeleted()) {
							byte[] abData = readData(dfe.getDataOffset(),
							                         dfe.getDataSize());
							// Keys are re-derived from the copied data, as in the constructor.
							IDbKey objKey = _kbl.buildKey(abData);
							_tmpIndex.put(objKey, dfe);
						}
					}
				}

			} catch (IOException ioe) {
				// The IOException is rethrown unchanged. The finally block closes any temporary
				// RAF still open; those set to null were already closed.
				throw ioe;
			} finally {
				if (rafData != null)
					rafData.close();
				if (rafIndex != null)
					rafIndex.close();
			}
		} finally {
			_fBusy = false;
		}
	}

	/**
	 * Get the total number of records in the DbFile database.
	 * 
	 * @return The total number of active record in the DbFile index. This
	 *         number does not account for the deleted records.
	 * @see #deletedCount()
	 * @see #getIndexFragmentation()
	 * @see java.util.TreeMap#size()
	 */
	public int count() {
		return _tmpIndex.size();
	}

	/**
	 * Count the numbers of flagged deleted records in the index file. This
	 * function will read the entire index file.
	 * 
	 * @return The total number of flagged records as deleted. If all records
	 *         are active, this method will return 0.
	 * @throws IOException
	 *             If an I/O occurs.
	 * @see java.io.RandomAccessFile#seek(long)
	 * @see java.io.RandomAccessFile#read(byte[])
	 * @see eu.gardano.jmp.file.DbFileEntry#deserialize(Translater, ILogger, byte[])
	 * @see eu.gardano.jmp.file.DbFileEntry#isDeleted()
	 */
	public synchronized int deletedCount() throws IOException {

		int iCount = 0; // Counter for the total deleted flags found in the
		// index file.

		_rafIndex.seek(DbFileEntry.DBFILE_ENTRY_SIZE); // Move the RAF read
		// cursor at the
		// first record
		// (skip the
		// signature).

		/*
		 * Prepares a loop objectives to discover all entries.
		 */
		boolean fEnd = false;
		byte ab[] = new byte[DbFileEntry.DBFILE_ENTRY_SIZE];

		while (!fEnd) {
			// Leaves the index cursor at the end of the file. Insert, update and delete all seek
			// before they write, so they do not depend on this cursor.
			int i = _rafIndex.read(ab);
			if (i != DbFileEntry.DBFILE_ENTRY_SIZE) {
				fEnd = true;
			} else {

				DbFileEntry dfe = DbFileEntry.deserialize(_trn, _log, ab);

				/*
				 * If this entry was been flagged as deleted will take account
				 * of it.
				 */
				if (dfe.isDeleted())
					++iCount;
			}
		}

		return iCount;
	}

	/**
	 * Count the deleted index entries and calculate their percentage relative
	 * to the active records count. This method does not promise to be optimal.
	 * 
	 * @return The index percentage fragmentation.
	 * @throws IOException
	 *             If a problem occurs during the index reading.
	 * @see #deletedCount()
	 * @see #count()
	 */
	public double getIndexFragmentation() throws IOException {
		int iTotal = count();
		// With no live records this returns 0 even if flagged blocks remain, which also avoids
		// dividing by zero.
		if (iTotal == 0)
			return 0;

		int iDeleted = deletedCount();
		// Flagged blocks are compared with live records, not with all blocks. 5 flagged and 20
		// live give 25.0, and the result exceeds 100 when more blocks are flagged than live.
		return (double) iDeleted / (double) iTotal * 100;
	}

	/**
	 * Returns a string image of the index. For each row, the key and the
	 * description of its index entry are returned. This function is commonly
	 * used for application debugging.
	 * 
	 * @return The string descripting the current index.
	 * @see java.util.TreeMap#entrySet()
	 * @see eu.gardano.jmp.file.DbFileEntry#toString()
	 */
	public String indexToString() {

		StringBuilder sbl = new StringBuilder();
		Set<Map.Entry<IDbKey, DbFileEntry>> set = _tmpIndex.entrySet();
		Iterator<Map.Entry<IDbKey, DbFileEntry>> itr = set.iterator();
		int iRow = 1;
		while (itr.hasNext()) {
			Map.Entry<IDbKey, DbFileEntry> ent = itr.next();
			DbFileEntry dfe = ent.getValue();
			sbl.append(String.valueOf(iRow++)).append("> key=[").
					append(ent.getKey()).append("] ").append(dfe.toString()).append(
					"\n");
		}

		return sbl.toString();
	}

	/**
	 * Purge the database index. This function will reset the index file to
	 * its empty state and clear the in-memory index. The data file is left
	 * unchanged.
	 * 
	 * @throws IOException
	 *             If an I/O error occurs.
	 * @see java.io.RandomAccessFile#getChannel()
	 * @see java.io.RandomAccessFile#getFD()
	 * @see java.nio.channels.FileChannel#truncate(long)
	 * @see java.io.FileDescriptor#sync()
	 * @see java.util.TreeMap#clear()
	 */
	public void purge() throws IOException {

		if (_fBusy)
			throw new IllegalStateException(_trn.getString("DbFileBusy"));

		_fBusy = true;
		try {

			// Keeps only the first block, which holds the signature, so the index still passes the
			// load check. The data file keeps all old bytes, and dataFileOverload() then counts
			// them as spill.
			_rafIndex.getChannel().truncate(DbFileEntry.DBFILE_ENTRY_SIZE);

			// Asks for the commit.

			_rafIndex.getFD().sync();

			// Clean up the TreeMap.

			_tmpIndex.clear();
		} finally {
			_fBusy = false;
		}

	}

	/**
	 * Get the total size of data to be saved to file based on all index entries
	 * referencing existing objects in the database. This method goes through
	 * the entire index and return the addition of every DbFileEntry associated
	 * to a non-deleted object. The offset of data is not taken into account.
	 * 
	 * @return The sum of all data sizes declared in all valid DbFileEntry
	 *         object.
	 */
	public long dataSize() {
		long l = 0;
		Set<Map.Entry<IDbKey, DbFileEntry>> set = _tmpIndex.entrySet();
		Iterator<Map.Entry<IDbKey, DbFileEntry>> itr = set.iterator();
		while (itr.hasNext()) {
			DbFileEntry dfe = itr.next().getValue();
			if (!dfe.isDeleted())
				l += dfe.getDataSize();
		}
		return l;
	}

	/**
	 * A spill is considered to exist when data in the data file is no longer
	 * referenced by a DbFileEntry object. This method calculate this unused
	 * space. This number is calculated by subtracting the result of
	 * dataSize() from the result of length() in the data file.
	 * 
	 * @return The total byte number created by the spill phenomenon.
	 * @throws IOException
	 *             If an I/O exception occurs.
	 * @see java.io.RandomAccessFile#length()
	 * @see #dataSize()
	 */
	public long dataFileOverload() throws IOException {
		// Includes bytes left behind by updates, deletions and purge().
		return _rafData.length() - dataSize();
	}

	/**
	 * Returns the fragmentation percentage of the data file.
	 * 
	 * @return The data file fragmentation percentage.
	 * @throws IOException
	 *             If a problem occurs.
	 * @see #dataFileOverload()
	 * @see java.io.RandomAccessFile#length()
	 */
	public double getDataFragmentation() throws IOException {
		long lTotal = _rafData.length();
		// An empty data file gives 0 instead of dividing by zero.
		if (lTotal == 0)
			return 0;
		// 250 unreferenced bytes in a 1000-byte data file give 25.0.
		return (double) dataFileOverload() / (double) lTotal * 100;
	}

	/**
	 * Get the keys associated with the existing records in DbFile database. The
	 * keys are deep cloned before to be added in the list returned.
	 * 
	 * @return The list of all keys.
	 * @see java.util.TreeMap#keySet()
	 * @see eu.gardano.jmp.file.IDbKey#deepCopy()
	 */
	public List<IDbKey> keys() {
		if (_tmpIndex == null)
			return null;

		Set<IDbKey> set = _tmpIndex.keySet();
		Iterator<IDbKey> itr = set.iterator();
		ArrayList<IDbKey> als = new ArrayList<>();
		while (itr.hasNext()) {
			// Copies are returned so that a caller changing a key cannot disturb the ordering of
			// the TreeMap that holds the original.
			IDbKey cln = itr.next().deepCopy();
			als.add(cln);
		}

		return als;
	}

}
