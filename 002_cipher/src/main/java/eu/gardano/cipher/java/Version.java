package eu.gardano.cipher.java;

import eu.gardano.cipher.IConstants;
import eu.gardano.cipher.Strings_en;
import eu.gardano.cipher.Strings_fr;
import eu.gardano.jmp.text.Translater;
import eu.gardano.jmp.text.TranslaterBundle;

/**
 * 
 * Application version.
 * <p>
 * Prints the short version, or the full banner when called with "-l".
 *
 */
public class Version 
{
	public static void main(String[] args) 
	{
		if( args == null || args.length == 0 || 
				!args[0].equals( "-l" ) )
		{
			System.out.println( IConstants.VERSION );
		}
		else
		{
			Translater trn = Translater.getInstance();
		
			TranslaterBundle tbn = new Strings_en().buildBundle();
			trn.addBundle( tbn );
			tbn = new Strings_fr().buildBundle();
			trn.addBundle( tbn );
		
			String sTitle = String.format( trn.getString( "Copyright" ), IConstants.VERSION );
			
			StringBuilder sbl = new StringBuilder();
			// The dash run is the title length plus 2, so the border matches the "| title |" line;
			// a 10-character title gives 12 dashes.
			while( sbl.length() < sTitle.length() + 2 )
			{
				sbl.append( "-" );
			}
			
			System.out.println( String.format( "+%s+", sbl.toString() ) );
			System.out.println( String.format( "| %s |", sTitle ) );
			System.out.println( String.format( "+%s+", sbl.toString() ) );
			System.out.println();
			
			System.out.println( String.format( trn.getString( "ShortVersion" ), IConstants.VERSION ) );
			System.out.println( trn.getString( "VersionDetail" ) );
		}
	}
}
