/*
 * Holds one email address with a private or public flag, and writes both to and reads them from a
 * DOM element named Email. The flag becomes the attribute private as "1" or "0", and the address,
 * when set, becomes the attribute address. Reading back goes through setEmail, so stored addresses
 * get the same validation as new ones, and isIdenticalTo compares the flag and the address field
 * by field.
 */
package eu.gardano.jmp.telephony;

import eu.gardano.jmp.text.Converter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Email
{
	// =================================================================================================
	// I am an Email ;-)
	// =================================================================================================
	
	private boolean _fPrivate;
	private String _sEmail;
	
	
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
	
	
	public String getEmail()
	{
		return _sEmail;
	}//end getEmail()
	
	
	/**
	 * A non-null value must pass Converter.isEmailValid, or an IllegalArgumentException is thrown
	 * and the old address is kept.
	 */
	public void setEmail( String sValue )
	{
		// ---------------------------------------------------------------------------------------------------
		// Note: null is allowed and clears the address
		// ---------------------------------------------------------------------------------------------------
		
		if( sValue == null )
		{
			_sEmail = null;
			return;
		}//end if
		
		if( !Converter.isEmailValid( sValue ) )
			throw new IllegalArgumentException();
		
		_sEmail = sValue;
	}//end setEmail()
	
	
	@Override
	public String toString()
	{
		return String.format( "private=%b\nemail=%s",
				 _fPrivate, _sEmail );
	}//end toString()
	
	
	public Element serialize( Document dom )
	{
		Element elm = dom.createElement( "Email" );
		String s = "0";
		if( _fPrivate )
			s = "1";
		
		elm.setAttribute( "private", s );
		
		if( _sEmail != null )
			elm.setAttribute( "address", _sEmail );
		
		return elm;
	}//end serialize()
	
	
	/**
	 * Any value of private other than "1" leaves the flag public, including a missing attribute,
	 * which DOM returns as an empty string. A stored address that fails validation makes this
	 * throw IllegalArgumentException.
	 */
	public static Email deserialize( Element elm )
	{
		Email eml = new Email();
		
		String s = elm.getAttribute( "private" );
		if( s != null && s.equals( "1" ) )
			eml.setPrivate();
		
		// An address left out when serialised stays null.
		if( elm.hasAttribute( "address" ) )
			eml.setEmail( elm.getAttribute( "address" ) );
		
		return eml;
	}//end deserialize()
	
	
	public boolean isIdenticalTo( Email eml )
	{
		if( eml == null )
			return false;
		
		if( eml.isPrivate() != isPrivate() )
			return false;
		
		if( eml.getEmail() == null && _sEmail != null )
			return false;
		
		if( eml.getEmail() != null && _sEmail == null )
			return false;
		
		if( eml.getEmail() == null && _sEmail == null )
			return true;
		
		return eml.getEmail().equals( _sEmail );
	}//end isIdenticalTo()
	
}//end Email
