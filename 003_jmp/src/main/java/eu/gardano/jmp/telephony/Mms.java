/*
 * Extends Sms with a set of MMS parts keyed by part ID, and reports itself as MMS rather than SMS.
 * Parts enter through addPart or, when XML is read, through extractSpecificAttributes. getParts
 * hands them out as a new list sorted by ID with MmsPartComparator, and addSpecificElements writes
 * one MmsPart child per part in that order. getFootPrint hashes the base message's footprint
 * bytes, followed by each part's MIME type, text and raw data, with MD5.
 */
package eu.gardano.jmp.telephony;

import eu.gardano.jmp.crypt.Encrypter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Mms extends Sms
{
	/**
	 * Each key equals the part's ID at the moment the part was stored; changing an ID through
	 * MmsPart.setPartID afterwards does not re-key the entry.
	 */
	private final HashMap<Long, MmsPart> _hmp;
	
	
	public Mms( int iID )
	{
		super( iID );
		
		_hmp = new HashMap<Long, MmsPart>();
	}//end Mms()
	
	
	protected Mms()
	{
		_hmp = new HashMap<Long, MmsPart>();
	}//end Mms()
	
	
	@Override
	public boolean isSms()
	{
		return false;
	}//end isSms()
	
	
	@Override
	public boolean isMms()
	{
		return true;
	}//end isMms()
	
	
	/**
	 * A null part throws NullPointerException, and a part whose ID is already present throws
	 * IllegalArgumentException, so each ID maps to one part.
	 */
	public void addPart( MmsPart mpr )
	{
		if( mpr == null )
			throw new NullPointerException();
		
		if( _hmp.containsKey( mpr.getPartID() ) )
			throw new IllegalArgumentException();
		
		_hmp.put( mpr.getPartID(), mpr );
	}//end addPart()
	
	
	/**
	 * The list is built fresh on each call, so sorting or editing it leaves the map unchanged,
	 * though the parts themselves are shared.
	 */
	public List<MmsPart> getParts()
	{
		ArrayList<MmsPart> als = new ArrayList<MmsPart>();
		MmsPart mpr;
		Set<Long> set = _hmp.keySet();
		Iterator<Long> itr = set.iterator();
		while( itr.hasNext() )
		{
			mpr = _hmp.get( itr.next() );
			als.add( mpr );
		}//end while
		
		Collections.sort( als, new MmsPartComparator() );
		
		return als;
	}//end getParts()
	
	
	public boolean existPart( long lPartID )
	{
		return _hmp.containsKey( lPartID );
	}//end existPart()
	
	
	public MmsPart getPart( long lPartID )
	{
		return _hmp.get( lPartID );
	}//end getPart()
	
	
	/**
	 * Concatenates the MIME type bytes, the text bytes and the raw data in that order, skipping
	 * nulls; for example, MIME "a/b", text "hi" and four data bytes give a nine-byte buffer.
	 * Returns null when all three are null, and returns the part's own raw array when raw data is
	 * the only field set.
	 */
	private byte[] getPartBuffer( MmsPart mpr )
	{
		byte[] ab = null, abTmp, abStr;
		if( mpr.getMimeType() != null )
		{
			if( ab == null )
				ab = mpr.getMimeType().getBytes();
			else
			{
				abStr = mpr.getMimeType().getBytes();
				
				abTmp = new byte[ ab.length + abStr.length ];
				
				System.arraycopy( ab, 0, abTmp, 0, ab.length );
				System.arraycopy( abStr, 0, abTmp, ab.length, abStr.length );
				ab = abTmp;
			}//end else
		}//end if
		
		if( mpr.getText() != null )
		{
			if( ab == null )
				ab = mpr.getText().getBytes();
			else
			{
				abStr = mpr.getText().getBytes();
				
				abTmp = new byte[ ab.length + abStr.length ];
				
				System.arraycopy( ab, 0, abTmp, 0, ab.length );
				System.arraycopy( abStr, 0, abTmp, ab.length, abStr.length );
				ab = abTmp;
			}//end else
		}//end if
		
		if( mpr.getRawData() != null )
		{
			if( ab == null )
				return mpr.getRawData();
			
			abTmp = new byte[ ab.length + mpr.getRawData().length ];
			
			System.arraycopy( ab, 0, abTmp, 0, ab.length );
			System.arraycopy( mpr.getRawData(), 0,
			                  abTmp, ab.length, mpr.getRawData().length );
			ab = abTmp;
		}//end if
		
		return ab;
	}//end getPartBuffer()
	
	
	@Override
	public byte[] getFootPrint()
	{
		byte[] ab = super.getFootPrint();
		
		Iterator<Long> itr = _hmp.keySet().iterator();
		long lKey;
		MmsPart mpr;
		byte[] abPart, abTmp;
		while( itr.hasNext() )
		{
			lKey = itr.next();
			mpr = _hmp.get( lKey );
			
			abPart = getPartBuffer( mpr );
			// A part with no MIME type, text or raw data adds nothing.
			if( abPart == null )
				continue;
			
			if( ab == null )
			{
				ab = abPart;
				continue;
			}//end if
			
			abTmp = new byte[ ab.length + abPart.length ];
			System.arraycopy( ab, 0, abTmp, 0, ab.length );
			System.arraycopy( abPart, 0, abTmp, ab.length, abPart.length );
			ab = abTmp;
		}//end while
		
		return Encrypter.getMD5( ab );
	}//end getFootPrint()
	
	
	@Override
	public String toString()
	{
		StringBuilder sbl = new StringBuilder( String.format( "%s\n",
				 super.toString() ) );
		
		List<MmsPart> lst = getParts();
		
		if( lst == null || lst.isEmpty() )
			return sbl.toString();
		
		for( MmsPart mpr: lst )
		{
			sbl.append( String.format( "----- PART #%d -----\n",
					 mpr.getPartID() ) );
			
			sbl.append( String.format( "%s\n",
					 mpr.toString() ) );
		}//end foreach
		
		return sbl.toString();
	}//end toString()
	
	
	@Override
	protected void addSpecificElements( Document dom, Element elmRoot )
	{
		for( MmsPart mpr: getParts() )
		{
			Element elm = mpr.serialize( dom );
			elmRoot.appendChild( elm );
		}//end for
	}//end addSpecificElements()
	
	
	@Override
	protected void extractSpecificAttributes( Element elmRoot )
	{
		// Unlike addPart, a repeated ID here replaces the earlier part without an error.
		NodeList nls = elmRoot.getElementsByTagName( "MmsPart" );
		if( nls != null && nls.getLength() > 0 )
		{
			MmsPart mpr;
			Element elmPart;
			int iMax = nls.getLength();
			for( int k = 0; k < iMax; k++ )
			{
				elmPart = (Element)nls.item( k );
				mpr = MmsPart.deserialize( elmPart );
				_hmp.put( mpr.getPartID(), mpr );
			}//end for
		}//end if
	}//end extractSpecificAttributes()
	
	
	/**
	 * The cast assumes Sms.deserialize built an Mms for this element; otherwise it throws
	 * ClassCastException.
	 */
	public static Mms deserialize( Element elm )
	{
		return (Mms)Sms.deserialize( elm );
	}//end deserialize()
	
	
}//end Mms
