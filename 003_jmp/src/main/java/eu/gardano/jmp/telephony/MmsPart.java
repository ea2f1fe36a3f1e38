/*
 * Holds one MMS part: a long ID, a sequence number, an optional MIME type, optional text and
 * optional raw bytes, and converts it to and from a DOM element named MmsPart. serialize always
 * writes Mime and Text children, storing the word null in Base64 when a field is null, and writes
 * a Data child only when raw bytes exist. deserialize requires the id and sequence attributes and
 * both Mime and Text children. It turns the decoded word null back into a null field and sets the
 * fields directly instead of through the setters.
 */
package eu.gardano.jmp.telephony;

import eu.gardano.jmp.java.Base64;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class MmsPart
{
	private long _lPartID;
	private int _iPartNumber;
	private String _sMime;
	private byte[] _ab;
	private String _sText;
	
	
	public MmsPart( long lPartID )
	{
		_lPartID = lPartID;
	}//end MmsPart()
	
	
	public long getPartID()
	{
		return _lPartID;
	}//end getPartID()
	
	
	public void setPartID( long l )
	{
		_lPartID = l;
	}//end setPartID()
	
	
	public String getMimeType()
	{
		return _sMime;
	}//end getMimeType()
	
	
	public void setMimeType( String s )
	{
		_sMime = s;
	}//end setMimeType()
	
	
	public byte[] getRawData()
	{
		return _ab;
	}//end getRawData()
	
	
	public String getText()
	{
		return _sText;
	}//end getText()
	
	
	public void setText( String sValue )
	{
		_sText = sValue;
	}//end setText()
	
	
	public void setRawData( byte[] ab )
	{
		_ab = ab;
	}//end setRawData()
	
	
	public int getPartNumber()
	{
		return _iPartNumber;
	}//end getPartNumber()
	
	
	public void setPartNumber( int i )
	{
		_iPartNumber = i;
	}//end setPartNumber()
	
	
	@Override
	public String toString()
	{
		StringBuilder sbl = new StringBuilder();
		sbl.append( String.format( "_iPartNumber=%d\n",
				 _iPartNumber ) );
		
		sbl.append( String.format( "_sText=%s\n",
				 _sText ) );
		
		sbl.append( String.format( "_sMime=%s\n",
				 _sMime ) );
		
		int i = -1;
		if( _ab != null )
			i = _ab.length;
		
		sbl.append( String.format( "_ab.length()=%d\n",
				 i ) );
		
		return sbl.toString();
	}//end toString()
	
	
	public Element serialize( Document dom )
	{
		try
		{
			Element elm = dom.createElement( "MmsPart" );
			// IDs and sequence numbers are written in plain decimal; for example, ID 7 and
			// sequence 2 become id="7" and sequence="2".
			elm.setAttribute( "id", String.format( "%d", _lPartID ) );
			elm.setAttribute( "sequence", String.format( "%d", _iPartNumber ) );
			
			Element elmSub = dom.createElement( "Mime" );
			elm.appendChild( elmSub );
			
			String s = "null";
			if( _sMime != null )
				s = _sMime;
			
			s = Base64.encode( s.getBytes() );
			Text txt = dom.createTextNode( s );
			elmSub.appendChild( txt );
			
			elmSub = dom.createElement( "Text" );
			elm.appendChild( elmSub );
			
			s = "null";
			if( _sText != null )
				s = _sText;
			
			s = Base64.encode( s.getBytes() );
			txt = dom.createTextNode( s );
			elmSub.appendChild( txt );
			
			// A null byte array produces no Data child, which deserialize reads back as null.
			if( _ab != null )
			{
				elmSub = dom.createElement( "Data" );
				elm.appendChild( elmSub );
				
				s = Base64.encode( _ab );
				
				txt = dom.createTextNode( s );
				elmSub.appendChild( txt );
			}//end if
			
			return elm;
		}//end try
		catch( Throwable thw )
		{
			// Any failure while building, including one from Base64.encode, is rethrown unchecked
			// as IllegalStateException with the cause attached.
			throw new IllegalStateException( thw );	// should not happen
		}//end catch
	}//end serialize()
	
	
	public static MmsPart deserialize( Element elm )
	{
		// ------------------------------------------
		// Warning: MIME and Text could be null,
		//        and the Data element may be missing
		// ------------------------------------------
		
		String s = elm.getAttribute( "id" );
		// DOM returns an empty string for a missing attribute, so the missing and empty cases both
		// end here. A non-numeric value throws NumberFormatException from Long.parseLong.
		if( s == null || s.isEmpty() )
			throw new IllegalArgumentException();
		
		long lPartID = Long.parseLong( s );
		
		s = elm.getAttribute( "sequence" );
		if( s == null || s.isEmpty() )
			throw new IllegalArgumentException();
		
		int iPartNumber = Integer.parseInt( s );
		String sMime;
		
		// The search covers all descendants, and the first Mime element found is used.
		NodeList nls = elm.getElementsByTagName( "Mime" );
		if( nls == null || nls.getLength() == 0 )
			throw new IllegalArgumentException();
		
		Element elmSub = (Element)nls.item( 0 );
		
		s = elmSub.getTextContent();
		if( s == null )
			throw new IllegalArgumentException();	// should not happen
		
		s = new String( Base64.decode( s ) );
		sMime = null;
		// A decoded value equal to the word null marks a field that was null when serialized.
		if( !s.equals( "null" ) )
			sMime = s;
		
		nls = elm.getElementsByTagName( "Text" );
		if( nls == null || nls.getLength() == 0 )
			throw new IllegalArgumentException();
		
		elmSub = (Element)nls.item( 0 );
		
		s = elmSub.getTextContent();
		if( s == null )
			throw new IllegalArgumentException();	// should not happen
		
		s = new String( Base64.decode( s ) );
		String sText = null;
		if( !s.equals( "null" ) )
			sText = s;
		
		byte[] ab = null;
		
		// Data is optional, unlike Mime and Text, and its absence leaves the raw bytes null.
		nls = elm.getElementsByTagName( "Data" );
		if( nls != null && nls.getLength() > 0 )
		{
			elmSub = (Element)nls.item( 0 );
			
			s = elmSub.getTextContent();
			if( s == null )
				throw new IllegalArgumentException();	// should not happen
			
			ab = Base64.decode( s );
		}//end if
		
		MmsPart mpr = new MmsPart( lPartID );
		mpr._iPartNumber = iPartNumber;
		mpr._sMime = sMime;
		mpr._sText = sText;
		mpr._ab = ab;
		
		return mpr;
	}//end deserialize()
	
}//end MmsPart
