package eu.gardano.cipher.serpent;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;
import java.security.SecureRandom;
import java.util.Stack;

/**
 * Stream helper behavior class
 * 
 * @category Crypto
 * 
 *
 */
class SerpentStream {

	/**
	 * Completed blocks waiting to be handed out; readBlock takes index 0, so they leave in the
	 * order they were added.
	 */
	private final Stack<Block> _stk;
	private final InputStream _ist;
	/**
	 * Bytes pending toward the next block, 1 to 15 of them between calls, or null when none are
	 * pending.
	 */
	private byte[] _abBuffer;
	private boolean _fEOF;
	private final SecureRandom _srn;
	private final boolean _fCipheredStream;
	
	public SerpentStream( InputStream ist , boolean fCiphered )
	{
		if( ist == null )
			throw new IllegalArgumentException( "InputStream ist = null" );
		
		_ist = ist;
		_stk = new Stack<Block>();
		
		_srn = new SecureRandom();
		
		_fCipheredStream = fCiphered;
	}
	
	
	private void readBytes()
		throws IOException
	{
		if( _fEOF )
			return;
		
		// Reads only when no block is waiting, so one call adds at most one data block.
		if( ! _stk.isEmpty() )
			return;
		
		int iLen;
		
		if( _abBuffer == null )
			iLen = 16;
		else
			iLen = 16 - _abBuffer.length;
		
		if( iLen <= 0 )
		{ // buffer contains 16 bytes
			Block blk = new Block( _abBuffer );
			_stk.add( blk );
			_abBuffer = null;
		}
		else
		{
			byte[] ab = new byte[ iLen ];
			iLen = _ist.read( ab );
			
			switch( iLen )
			{
			case - 1:
				// ciphered stream: a pending partial block means
				// the stream is corrupted.
				// plain stream: pad the pending partial block with
				// random bytes, then add a random block whose first
				// byte holds the length of that partial block.
				
				if( _fCipheredStream )
				{
					if( _abBuffer != null )
					{
						if( _abBuffer.length < 16 )
							throw new StreamCorruptedException();
						else
						{
							// on prend cet ensemble 
							// d'octets comme bloc
							Block blk = new Block( ab );
							_stk.add( blk );
						}
					}
				}
				else
				{
					if( _abBuffer != null )
					{
						ab = new byte[ 16 ];
						
						_srn.nextBytes( ab );
						
						System.arraycopy( 
								_abBuffer , 0 , 
								ab , 0 , 
								_abBuffer.length );
						
						Block blk = new Block( ab );
						_stk.add( blk );
					}
					
					// The last block's first byte counts the data bytes in the block before it: 5
					// pending bytes give a padded block, then a block starting with 5; input
					// ending on a block boundary gives 16.
					ab = new byte[ 16 ];
					_srn.nextBytes( ab );
					
					if( _abBuffer != null )
						ab[ 0 ] = (byte) _abBuffer.length;
					else
						ab[ 0 ] = 16;
					
					Block blk = new Block( ab );
					_stk.add( blk );
				}
				_abBuffer = null;
				_fEOF = true;
				break;
			// A zero-byte read adds nothing, so readBlock can return null before the stream has
			// ended.
			case 0 : 
				break;
			default:
				if( _abBuffer != null )
				{
					byte[] abTmp = new byte[ _abBuffer.length + iLen ];
					
					System.arraycopy( 
							_abBuffer , 0 , 
							abTmp , 0 , 
							_abBuffer.length );
					
					System.arraycopy( 
							ab , 0 , 
							abTmp , _abBuffer.length , 
							iLen );
					
					_abBuffer = abTmp;
				}
				else
				{
					_abBuffer = new byte[ iLen ];
					
					System.arraycopy( ab , 0 , _abBuffer , 0 , iLen );
				}
				
				if( _abBuffer.length >= 16 )
				{
					Block blk = new Block( _abBuffer );
					_stk.add( blk );
					_abBuffer = null;
				}
				break;
			}
		}
	}
	
	public boolean isStreamEnded()
	{
		// Ended only once end of input was seen and every queued block has been taken.
		return _fEOF && _stk.isEmpty();
	}
	
	public boolean hasBlockAvailable()
		throws IOException
	{
		// readBytes doesn't read if one block is available 
		// and doesn't read if EOF is reached
		if( _stk.isEmpty() && ! _fEOF )
		{
			readBytes();
		}
		return ! _stk.isEmpty();
	}
	
	public Block readBlock()
		throws IOException
	{
		// readBytes doesn't read if one block is available 
		// and doesn't read if EOF is reached
		if( _stk.isEmpty() && ! _fEOF )
		{
			readBytes();
		}
		
		if( _stk.isEmpty() )
			return null;
		else
			return _stk.remove( 0 );
	}
}
