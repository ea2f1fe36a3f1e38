/*
 * Holds its own copy of at most 16 bytes, truncating longer input, and reports its size, emptiness
 * and fullness; toArray returns a fresh copy.
 */
package eu.gardano.cipher.serpent;

import java.io.Serializable;

/**
 * 
 * Classe octets.
 * <p>
 * Encapsule un ensemble d'octets (au plus 16).
 * 
 * @category   Crypto
 * 
 *
 */
public class Block 
	implements Serializable 
{

	private byte[] _ab;
	
	/**
	 * Leaves the byte array null, which getBlockSize reports as size 0.
	 */
	public Block()
	{
		super();
	}
	
	public Block( byte[] ab )
	{
		fromArray( ab );
	}
	
	public final byte[] toArray()
	{
		byte[] ab = new byte[ _ab.length ];
		
		if( ab.length > 0 )
			System.arraycopy( _ab , 0 , ab , 0 , ab.length );
		
		return ab;
	}
	
	public final void fromArray( byte[] ab )
	{
		if( ab == null )
			throw new IllegalArgumentException( "byte[] ab = null" );
		
		int iSize;
		// 20 input bytes keep the first 16; 5 keep all 5.
		if( ab.length > 15 )
			iSize = 16;
		else
			iSize = ab.length;
		
		_ab = new byte[ iSize ];
		System.arraycopy( ab , 0 , _ab , 0 , iSize );
	}

	public final int getBlockSize()
	{
		if( _ab == null )
			return 0;
		else
			return _ab.length;
	}
	
	public final boolean isEmpty()
	{
		return getBlockSize() <= 0;
	}
	
	public final boolean isFull()
	{
		return getBlockSize() >= 16;
	}

}
