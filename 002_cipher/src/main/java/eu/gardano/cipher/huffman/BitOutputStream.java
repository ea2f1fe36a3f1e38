package eu.gardano.cipher.huffman;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A stream where bits can be written to. Because they are written one at a time,
 * the performance may be suboptimal for for high bandwidth streams without 
 * buffering.
 * To add buffering, simply wrap the underlying OutputStream in a
 * BufferedOutputStream and then wrap that in a BitOutputStream.
 */
public final class BitOutputStream implements Closeable{

	/**
	 * The underlying byte stream to write to.
	 */
	private OutputStream _ost;
	
	/**
	 * The accumulated bits for the current byte; only the low 8 bits are written.
	 */
	private int _iCurrentByte;
	
	/**
	 * Number of accumulated bits in the current byte, always between 0 and 7 (inclusive).
	 */
	private int _iNumBitsInCurrentByte;
	
	
	
	/**
	 * Constructs a BitOutputStream based on the specified OutputStream.
	 * 
	 * @param ost the OutputStream to write to
	 */
	public BitOutputStream(OutputStream ost){
		if(ost == null){
			throw new IllegalArgumentException("OutputStream ost = null");
		}
		_ost = ost;
		_iCurrentByte = 0;
		_iNumBitsInCurrentByte = 0;
	}
	
	
	/**
	 * Writes a bit to this stream. Only 0 and 1 can be written, as the int value of the bit.
	 * @param iBit
	 * 		The data for the next bit, which can be 0 or 1.
	 * @throws IllegalArgumentException
	 * 		iBit isn't 0 or 1.
	 * @throws IOException
	 * 		An I/O Exception occurred.
	 */
	public void write(int iBit)
			throws IOException{
		if(iBit!=0&&iBit!=1){
			throw new IllegalArgumentException("int iBit != 0 || iBit != 1");
		}
		_iCurrentByte = _iCurrentByte<<1|iBit;
		_iNumBitsInCurrentByte++;
		if(_iNumBitsInCurrentByte==8){
			_ost.write(_iCurrentByte);
			_iNumBitsInCurrentByte = 0;
		}
	}
	
	/**
	 * Closes this stream and the underlying OutputStream.
	 */
	@Override
	public void close()
			throws IOException{
		
		while(_iNumBitsInCurrentByte!=0){
			write(0);
		}
		_ost.close();
	}
}
