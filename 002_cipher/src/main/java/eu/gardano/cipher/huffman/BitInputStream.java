package eu.gardano.cipher.huffman;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * A stream where bits can be read from. Because they are read one at a time,
 * the performance may be suboptimal for for high bandwidth streams without 
 * buffering.
 * To add buffering, simply wrap the underlying InputStream in a
 * BufferedInputStream and then wrap that in a BitInputStream.
 */
public final class BitInputStream implements Closeable{
	/**
	 * The underlying byte stream to read from.
	 */
	private InputStream _ist;
	
	/**
	 * The byte being read bit by bit: in the range 0x00 to 0xFF, or -1 if the end of stream is reached.
	 */
	private int _iCurrentByte;
	
	/**
	 * Always between 0 and 7, inclusive.
	 */
	private int _iNumBitsRemaining;
	
	/**
	 * True if the end of stream has been encountered.
	 */
	private boolean _fEndOfStream;
	
	

	/**
	 * Constructs a BitInputStream based on the specified InputStream.
	 *
	 * @param ist the InputStream to read from
	 */
	public BitInputStream(InputStream ist){
		if(ist == null){
			throw new NullPointerException("InputStream ist = null");
		}
		_ist = ist;
		_iNumBitsRemaining = 0;
		_fEndOfStream = false;
	}
	

	/**
	 * Reads a bit from this stream. Return 0 or 1 if a bit is available, or -1
	 * if the end of stream is reached. The end of stream always occurs on a byte
	 * boundary.
	 * 
	 * @return the next bit of 0 or 1, or -1 for the end of stream
	 */
	public int read()
			throws IOException{
		if(_fEndOfStream){
			return -1;
		}
		if(_iNumBitsRemaining == 0){
			_iCurrentByte = _ist.read();
			if(_iCurrentByte == -1){
				_fEndOfStream = true;
				return -1;
			}
			_iNumBitsRemaining = 8;
		}
		_iNumBitsRemaining--;
		return _iCurrentByte >>> _iNumBitsRemaining & 1;
	}
	

	/**
	 * Closes this stream and the underlying InputStream.
	 */
	@Override
	public void close()
			throws IOException{
		_ist.close();
	}

}
