package eu.gardano.jmp.telephony;

import eu.gardano.jmp.text.Translater;

import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds latitude and longitude in decimal degrees. Every constructor and setter normalises them,
 * so latitude stays within -90..90 and longitude within -180..180.
 */
public class Coordinates
{
	private double _dLat;
	private double _dLon;
	
	
	/**
	 * Both fields keep their default of 0.0, which toString() shows as north and east.
	 */
	public Coordinates()
	{
		
	}//end Coordinates()
	
	
	public Coordinates( double dLat, double dLong )
	{
		_dLat = adjustAngle( true, dLat );
		_dLon = adjustAngle( false, dLong );
	}//end Coordinates()
	
	
	/**
	 * The loops bring d into 0..360 first. Latitude then folds back past the pole: -100 becomes
	 * 260, then 180 - 260 = -80, and 300 becomes -60. Longitude only wraps, so 190 becomes -170.
	 */
	final double adjustAngle( boolean fLatitude, double d )
	{
		// ========================================================================================
		// I adjust the received angle to make sure that its value is between -180.0 and 180.0
		// ========================================================================================
		
		while( d < 0.0 )
			d += 360.0;
		
		while( d > 360.0 )
			d -= 360.0;
		
		if( fLatitude )
		{
			if( d > 90.0 && d <= 270.0 )
				d = 180.0 - d;
			else if( d > 270.0 && d <= 360.0 )
				d -= 360.0;
		}
		else
		{
			if( d > 180.0 && d <= 360.0 )
				d -= 360.0;
		}
		
		return d;
	}//adjustAngle()
	
	
	public double getLatitude()
	{
		return _dLat;
	}//end getLatitude()
	
	
	public void setLatitude( double d )
	{
		_dLat = adjustAngle( true, d );
	}//end setLatitude()
	
	
	public double getLongtitude()
	{
		return _dLon;
	}//end getLongtitude()
	
	
	public void setLongtitude( double d )
	{
		_dLon = adjustAngle( false, d );
	}//end setLongtitude()
	
	
	/**
	 * A null translator, or a key it returns null for, falls back to the English letter. Zero
	 * counts as north or east.
	 */
	public String toString( Translater trn )
	{
		String sNorth = "N";
		
		if( trn != null )
		{
			sNorth = trn.getString( "NorthLetter" );
			if( sNorth == null )
				sNorth = "N";
		}//end if
		
		String sSouth = "S";
		
		if( trn != null )
		{
			sSouth = trn.getString( "SouthLetter" );
			if( sSouth == null )
				sSouth = "S";
		}//end if
		
		String sEast = "E";
		
		if( trn != null )
		{
			sEast = trn.getString( "EastLetter" );
			if( sEast == null )
				sEast = "E";
		}//end if
		
		String sWest = "W";
		
		if( trn != null )
		{
			sWest = trn.getString( "WestLetter" );
			if( sWest == null )
				sWest = "W";
		}//end if
		
		String sLatDir = _dLat >= 0.0 ? sNorth : sSouth;
		String sLonDir = _dLon >= 0.0 ? sEast : sWest;
		// Only the magnitude is passed because the direction letter carries the sign.
		String sLat = decimalToSexagesimal( Math.abs( _dLat ) );
		String sLon = decimalToSexagesimal( Math.abs( _dLon ) );
		return String.format( "%s %s, %s %s",
				 sLat, sLatDir, sLon, sLonDir );
	}//end toString()
	
	
	@Override
	public String toString()
	{
		return toString( (Translater)null );
	}//end toString()
	
	
	/**
	 * Degrees and minutes are truncated and only the seconds are rounded, carrying at 60. Callers
	 * pass a non-negative value because the integer casts truncate toward zero.
	 */
	public static String decimalToSexagesimal( double d )
	{
		// =================================================================================
		// I convert a coordinate of decimal format into one of sexagesimal format
		// =================================================================================
		// ex. 44.688800 will become 44°41'20" (:-)
		// -------------------------------------------
		double dDecimal = d;
		int iDegree = (int)dDecimal;
		dDecimal -= iDegree;
		dDecimal *= 60.0;
		int iMinute = (int)dDecimal;
		dDecimal -= iMinute;
		dDecimal *= 60.0;
		int iSecond = (int)Math.round( dDecimal );
		// Seconds that round up to 60 carry into the minutes, and 60 minutes into the degrees.
		if( iSecond == 60 )
		{
			iSecond = 0;
			iMinute++;
		}//end if
		if( iMinute == 60 )
		{
			iMinute = 0;
			iDegree++;
		}//end if
		return String.format( "%d°%d'%d\"",
				 iDegree, iMinute, iSecond );
	}//end decimalToSexagesimal()
	
	
	public Element serialise( Document dom )
	{
		Element elm = dom.createElement( "Coordinates" );
		// Locale.US forces a dot as the decimal separator, which Double.parseDouble in
		// deserialize() expects.
		elm.setAttribute( "latitude", String.format( Locale.US, "%.15f", _dLat ) );
		elm.setAttribute( "longitude", String.format( Locale.US, "%.15f", _dLon ) );
		return elm;
	}//end serialise()
	
	
	public static Coordinates deserialize( Element elm )
	{
		if( elm == null )
			throw new NullPointerException();	// should not happen
		
		if( !elm.getTagName().equals( "Coordinates" ) )
			throw new IllegalArgumentException();	// should not happen
		
		double dLat = 0.0;
		
		String s = elm.getAttribute( "latitude" );
		if( s != null )
			dLat = Double.parseDouble( s );
		
		double dLon = 0.0;
		
		s = elm.getAttribute( "longitude" );
		if( s != null )
			dLon = Double.parseDouble( s );
		
		return new Coordinates( dLat, dLon );
	}//end deserialize()
	
	
	/**
	 * Takes a case-insensitive direction letter, then degrees, minutes and seconds closed by °, '
	 * and ". "N 44°41'20\"" gives (44·3600 + 41·60 + 20) / 3600 ≈ 44.68889. Each part may carry
	 * decimals, and the result is not normalised.
	 */
	public static double parseToAngle( boolean fLatitude, String sValue )
	{
		if( sValue == null )
			throw new NullPointerException();
		
		if( sValue.isEmpty() )
			throw new IllegalArgumentException();
		
		String s = sValue.trim();
		char ch = s.toLowerCase().charAt( 0 );
		
		if( (fLatitude && (ch != 's' && ch != 'n'))
		    || (!fLatitude && (ch != 'e' && ch != 'w')) )
			throw new IllegalArgumentException();
		
		s = s.substring( 1 ).trim();
		int i = s.indexOf( "°" );
		
		if( i == -1 )
			throw new IllegalArgumentException();
		
		String sDegree = s.substring( 0, i );
		s = s.substring( i + 1 ).trim();
		double dDegree = Double.parseDouble( sDegree );
		dDegree *= 3600.0;
		i = s.indexOf( "'" );
		
		if( i == -1 )
			throw new IllegalArgumentException();
		
		String sMinute = s.substring( 0, i );
		s = s.substring( i + 1 ).trim();
		double dMinute = Double.parseDouble( sMinute );
		dMinute *= 60.0;
		i = s.indexOf( "\"" );
		
		if( i == -1 )
			throw new IllegalArgumentException();
		
		String sSecond = s.substring( 0, i );
		double dSecond = Double.parseDouble( sSecond );
		
		double d = dDegree + dMinute + dSecond;
		d /= 3600.0;
		
		if( ch == 's' || ch == 'w' )
			d *= -1.0;
		
		return d;
	}//end parseToAngle()
	
	
	public static double parseToLatitude( String sValue )
	{
		return parseToAngle( true, sValue );
	}//end parseToLatitude()
	
	
	public static double parseToLongitude( String sValue )
	{
		return parseToAngle( false, sValue );
	}//end parseToLongitude()
	
	
	public boolean isIdenticalTo( Coordinates crd )
	{
		if( crd == null )
			return false;
		
		// Both sides are normalised before this exact comparison, so longitudes 370 and 10 compare
		// equal.
		return crd.getLatitude() == _dLat
		       && crd.getLongtitude() == _dLon;
	}//end isIdenticalTo()
	
	
}//end Coordinates
