package eu.gardano.jmp.file;

import eu.gardano.jmp.Strings_en;
import eu.gardano.jmp.Strings_fr;
import eu.gardano.jmp.logger.ILogger;
import eu.gardano.jmp.logger.VolatileLogger;
import eu.gardano.jmp.text.Converter;
import eu.gardano.jmp.text.Translater;
import eu.gardano.jmp.text.TranslaterBundle;

import java.util.Locale;

/**
 * One fixed-size record of the index file, pointing at a record in the data file.
 */
public class DbFileEntry{
	/**
	 * Must equal 1 flag byte + 8 offset bytes + 4 size bytes, the layout that serialize writes and
	 * deserialize checks.
	 */
	public static int DBFILE_ENTRY_SIZE = 13;

    private final Translater _trn;
	private final ILogger _log;
	
	private byte _bDeleted;
	private long _lOffset;
	private int _iSize;
	
	/**
	 * Slot number in the index file. A value of -1 maps to index offset 0.
	 */
	private long _lIndice;
	
	public DbFileEntry(Translater trn, ILogger log, byte bDeleted, long lOffset, int iSize, long lIndice) {
		// When no translator is given, any default language other than French falls back to
		// English.
		if(trn==null) {
			Locale loc = Locale.getDefault();			
			if( loc.getLanguage().equals("fr") ){
				loc = Locale.FRENCH;
			} else {
				loc = Locale.ENGLISH;
			}
			_trn = Translater.getInstance(loc);
		} else {
			_trn = trn;
		}
		TranslaterBundle tbn = new Strings_fr().buildBundle();
		_trn.addBundle(tbn);
		tbn = new Strings_en().buildBundle();
		_trn.addBundle(tbn);
		
		if(log==null) {
			_log = new VolatileLogger(_trn.getDefaultLocale(), false);
		} else {
			_log = log;
		}		
		
		_bDeleted = bDeleted;
		_lOffset = lOffset;
		_iSize = iSize;
		
		_lIndice = lIndice;
	}

	/**
	 * Indice is : offset / DBFILE_ENTRY_SIZE -1
	 *
	 * @return The offset in the index file 
	 */
	public long getIndexOffset() {
		// Example: indice 1 gives (1+1)*13 = 26, and indice -1 gives 0.
		return (_lIndice+1) * DBFILE_ENTRY_SIZE;
	}
	
	/**
	 * Init indice member with input 
	 * parameter (offset / DBFILE_ENTRY_SIZE)-1
	 *
	 * @param lOffset The offset in the index file
	 */
	public void setIndexOffset(long lOffset) {
		// Inverse of getIndexOffset, so 26 gives 26/13-1 = 1. Offsets that are not a multiple of
		// 13 are truncated, so 30 also gives 1.
		_lIndice = (lOffset / DBFILE_ENTRY_SIZE) -1;
	}

	/**
	 * Internal attribute to 
	 * determine if entry is deleted or not
	 *
	 * @return True if entry is deleted
	 */
	public boolean isDeleted() {
		// Any non-zero flag byte counts as deleted, not only 1.
		return _bDeleted != 0;
	}

	/**
	 * Set internal member to represent that an 
	 * entry is deleted
	 */
	public void markAsDeleted() {
		_bDeleted=1;
	}

	/**
	 * Data record offset in datafile
	 *
	 * @return The real offset in data file
	 */
	public long getDataOffset() {
		return _lOffset;
	}
	
	public void setDataOffset(long lOffset) {
		_lOffset = lOffset;
	}

	/**
	 * Data record size in data file
	 *
	 * @return The real size in the data file
	 */
	public int getDataSize() {
		return _iSize;
	}
	
	public void setDataSize(int iSize) {
		_iSize = iSize;
	}

	/**
	 * Use to store entry data for index file
	 *
	 * @return Entry in binary format to store in index file
	 */
	public byte[] serialize() {
		// Layout is byte 0 for the deleted flag, bytes 1-8 for the data offset and bytes 9-12 for
		// the data size.
		byte[] ab = new byte[DBFILE_ENTRY_SIZE];
		ab[0] = _bDeleted;
		
		byte[] abTmp = Converter.longToBytes(_lOffset);
		System.arraycopy(abTmp, 0, ab, 1, 8);
		
		abTmp = Converter.intToBytes(_iSize);
		System.arraycopy(abTmp, 0, ab, 9, 4);
				
		return ab;
	}

	/**
	 * Use to read entry data from index file
	 *
	 * @param trn Translater for text messages
	 * @param log Logger used to log text messages
	 * @param ab Entry in binary format stored in index file
	 * @return An instance of DbFileEntry
	 */
	public static DbFileEntry deserialize(Translater trn, ILogger log, byte[] ab) {
		if(trn==null) {
			Locale loc = Locale.getDefault();			
			if( loc.getLanguage().equals("fr") ){
				loc = Locale.FRENCH;
			} else {
				loc = Locale.ENGLISH;
			}
			trn = Translater.getInstance(loc);
		}
		TranslaterBundle tbn = new Strings_fr().buildBundle();
		trn.addBundle(tbn);
		tbn = new Strings_en().buildBundle();
		trn.addBundle(tbn);
		
		if(log==null) {
			log = new VolatileLogger(trn.getDefaultLocale(), false);
		}
		
		if(ab==null) {
			throw new NullPointerException(
					String.format(
							Translater.getInstance().
							getString("NullParameter"), "ab")
			);
		}
		
		if(ab.length!=DBFILE_ENTRY_SIZE) {
			throw new IllegalArgumentException(
					String.format(
							Translater.getInstance().
							getString("InvalidParameter"), "ab")
			);
		}
		
		byte bDeleted = ab[0];
		byte[] abTmp = new byte[8];
		System.arraycopy(ab, 1, abTmp, 0, 8);
		long lOffset = Converter.bytesToLong(abTmp);
		abTmp = new byte[4];
		System.arraycopy(ab, 9, abTmp, 0, 4);
		int iSize = Converter.bytesToInt(abTmp);
		
		// The slot cannot be known from the bytes alone, so indice stays -1 until setIndexOffset
		// is called.
		return new DbFileEntry(trn, log, bDeleted, lOffset, iSize, -1);
	}
	
	@Override
	public String toString() {
		return String.format(
				"_bDeleted=%d, _lOffset=%d, _iSize=%d, _lIndice=%d", 
				_bDeleted, _lOffset, _iSize, _lIndice
		);
	}
	
}
