/*
 * Groups a location's privacy flag, optional Coordinates, favorite name and postal mail string,
 * and converts them to and from a DOM element named GPS. Serialization writes private as "1" or
 * "0" and nests the element that Coordinates.serialise produces. It stores the favorite name and
 * the mail as Base64 text in the child elements Favorite and Mail, each only when that field is
 * non-null. deserialize reverses these steps, and isIdenticalTo compares all four fields.
 */
package eu.gardano.jmp.telephony;

import eu.gardano.jmp.java.Base64;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class Gps
{
	// ===============================================================================================
	// I am a GPS location ;-)
	// ===============================================================================================
	
	private boolean _fPrivate;
	/**
	 * May be null; serialize then writes no Coordinates child, and isIdenticalTo treats two nulls
	 * as equal.
	 */
	private Coordinates _crd;
	private String _sPostalMail;
	private String _sFavoriteName;
	
	
	public boolean isPrivate()
	{
		return _fPrivate;
	}//end isPrivate()
	
	
	public void setPrivate()
	{
		_fPrivate = true;
	}//end setPrivate()
	
	
	public void setPublic()
	{
		_fPrivate = false;
	}//end setPublic()
	
	
	public Coordinates getCoordinates()
	{
		return _crd;
	}//end getCoordinates()
	
	
	public void setCoordinates( Coordinates crd )
	{
		_crd = crd;
	}//end setCoordinates()
	
	
	public String getFavoriteName()
	{
		return _sFavoriteName;
	}//end getFavoriteName()
	
	
	public void setFavoriteName( String sValue )
	{
		_sFavoriteName = sValue;
	}//end setFavoriteName()
	
	
	public String getMail()
	{
		return _sPostalMail;
	}//end getMail()
	
	
	public void setMail( String sValue )
	{
		_sPostalMail = sValue;
	}//end setMail()
	
	
	@Override
	public String toString()
	{
		return String.format( "private=%b\ncoordinates=%s\nfavorite=%s\n" +
				              "mail=%s",
				 _fPrivate, _crd, _sFavoriteName,
				 _sPostalMail );
	}//end toString()
	
	
	public Element serialize( Document dom )
	{
		Element elm = dom.createElement( "GPS" );
		String s = "0";
		if( _fPrivate )
			s = "1";
		
		elm.setAttribute( "private", s );
		
		if( _crd != null )
		{
			Element elmCoord = _crd.serialise( dom );
			elm.appendChild( elmCoord );
		}//end if
		
		if( _sFavoriteName != null )
		{
			Element elmTmp = dom.createElement( "Favorite" );
			elm.appendChild( elmTmp );
			// The name is turned into bytes with the platform default charset before Base64
			// encoding, and deserialize decodes with new String, which also uses the default
			// charset.
			s = Base64.encode( _sFavoriteName.getBytes() );
			Text txt = dom.createTextNode( s );
			elmTmp.appendChild( txt );
		}//end if
		
		if( _sPostalMail != null )
		{
			Element elmTmp = dom.createElement( "Mail" );
			elm.appendChild( elmTmp );
			s = Base64.encode( _sPostalMail.getBytes() );
			Text txt = dom.createTextNode( s );
			elmTmp.appendChild( txt );
		}//end if
		
		return elm;
	}//end serialize()
	
	
	public static Gps deserialize( Element elm )
	{
		if( elm == null )
			throw new NullPointerException();	// should not happen
		
		if( !elm.getTagName().equals( "GPS" ) )
			throw new IllegalArgumentException();	// should not happen
		
		Gps gps = new Gps();
		
		String s = elm.getAttribute( "private" );
		if( s != null && s.equals( "1" ) )
			gps.setPrivate();
		
		// getElementsByTagName searches all descendants, not just direct children, and only the
		// first match is used.
		NodeList nls = elm.getElementsByTagName( "Coordinates" );
		if( nls != null && nls.getLength() > 0 )
		{
			Coordinates crd = Coordinates.deserialize( (Element)nls.item( 0 ) );
			gps.setCoordinates( crd );
		}//end if
		
		nls = elm.getElementsByTagName( "Favorite" );
		if( nls != null && nls.getLength() > 0 )
		{
			Element elmStr = (Element)nls.item( 0 );
			s = elmStr.getTextContent();
			// A missing or empty text content leaves the field null rather than setting it to an
			// empty string.
			if( s != null && !s.isEmpty() )
			{
				try
				{
					gps.setFavoriteName( new String( Base64.decode( s ) ) );
				}//end try
				catch( Throwable thw )
				{
					// Base64 decoding failures are wrapped, so callers see an unchecked
					// IllegalStateException with the cause attached.
					throw new IllegalStateException( thw );
				}//end catch
			}//end if
		}//end if
		
		nls = elm.getElementsByTagName( "Mail" );
		if( nls != null && nls.getLength() > 0 )
		{
			Element elmStr = (Element)nls.item( 0 );
			s = elmStr.getTextContent();
			if( s != null && !s.isEmpty() )
			{
				try
				{
					gps.setMail( new String( Base64.decode( s ) ) );
				}//end try
				catch( Throwable thw )
				{
					throw new IllegalStateException( thw );
				}//end catch
			}//end if
		}//end if
		
		return gps;
	}//end deserialize()
	
	
	/**
	 * Coordinates are compared with Coordinates.isIdenticalTo, which checks latitude and longitude
	 * with exact double equality, so values that differ only by rounding are not identical.
	 */
	public boolean isIdenticalTo( Gps gps )
	{
		if( gps == null )
			return false;
		
		if( gps.isPrivate() != isPrivate() )
			return false;
		
		if( gps.getFavoriteName() == null && _sFavoriteName != null )
			return false;
		
		if( gps.getFavoriteName() != null && _sFavoriteName == null )
			return false;
		
		if( gps.getFavoriteName() != null && !gps.getFavoriteName().equals( _sFavoriteName ) )
			return false;
		
		if( gps.getCoordinates() == null && _crd != null )
			return false;
		
		if( gps.getCoordinates() != null && _crd == null )
			return false;
		
		if( gps.getCoordinates() != null && !gps.getCoordinates().isIdenticalTo( _crd ) )
			return false;
		
		if( gps.getMail() == null && _sPostalMail != null )
			return false;
		
		if( gps.getMail() != null && _sPostalMail == null )
			return false;
		
		// Reached only when everything else matched, so two null mail strings make the objects
		// identical.
		if( gps.getMail() == null && _sPostalMail == null )
			return true;
		
		return gps.getMail().equals( _sPostalMail );
	}//end isIdenticalTo()
	
}//end Gps
