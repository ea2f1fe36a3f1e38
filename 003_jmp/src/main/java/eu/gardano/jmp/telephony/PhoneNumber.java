/*
 * Holds one phone number string with a private or public flag, and converts them to and from a DOM
 * element named Phone. The flag is written as private "1" or "0", and the number, when set, goes
 * in the attribute number.
 */
package eu.gardano.jmp.telephony;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PhoneNumber
{
	// ============================================================================================
	// I am a phone number ;-)
	// ============================================================================================
	
	private boolean _fPrivate;
	private String _sNumber;
	
	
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
	
	
	public String getPhoneNumber()
	{
		return _sNumber;
	}//end getPhoneNumber()
	
	
	/**
	 * No validation is done, so any string, including null, is stored as given.
	 */
	public void setPhoneNumber( String sValue )
	{
		_sNumber = sValue;
	}//end setPhoneNumber()
	
	
	@Override
	public String toString()
	{
		return String.format( "private=%b\nnumber=%s",
				 _fPrivate, _sNumber );
	}//end toString()
	
	
	public Element serialize( Document dom )
	{
		Element elm = dom.createElement( "Phone" );
		String s = "0";
		if( _fPrivate )
			s = "1";
		
		elm.setAttribute( "private", s );
		
		if( _sNumber != null )
			elm.setAttribute( "number", _sNumber );
		
		return elm;
	}//end serialize()
	
	
	/**
	 * A missing private attribute reads as an empty string and leaves the number public.
	 */
	public static PhoneNumber deserialize( Element elm )
	{
		PhoneNumber pnm = new PhoneNumber();
		
		String s = elm.getAttribute( "private" );
		if( s != null && s.equals( "1" ) )
			pnm.setPrivate();
		
		// A number left out when serialised stays null.
		if( elm.hasAttribute( "number" ) )
			pnm.setPhoneNumber( elm.getAttribute( "number" ) );
		
		return pnm;
	}//end deserialize()
	
	
	/**
	 * A null argument is never identical. Otherwise the flags must be the same and the numbers
	 * must match by String.equals, with two nulls counting as equal.
	 */
	public boolean isIdenticalTo( PhoneNumber pnm )
	{
		if( pnm == null )
			return false;
		
		if( pnm.isPrivate() != isPrivate() )
			return false;
		
		if( pnm.getPhoneNumber() == null && _sNumber != null )
			return false;
		
		if( pnm.getPhoneNumber() != null && _sNumber == null )
			return false;
		
		if( pnm.getPhoneNumber() == null && _sNumber == null )
			return true;
		
		return pnm.getPhoneNumber().equals( _sNumber );
	}//end isIdenticalTo()
	
}//end PhoneNumber
