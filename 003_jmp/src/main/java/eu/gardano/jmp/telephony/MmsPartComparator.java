/*
 * Orders MMS parts by ascending part ID and returns zero for equal IDs; Mms.getParts uses it to
 * sort.
 */
package eu.gardano.jmp.telephony;

import java.util.Comparator;

public class MmsPartComparator implements Comparator<MmsPart>
{
	@Override
	public int compare( MmsPart mprL, MmsPart mprR )
	{
		if( mprL.getPartID() < mprR.getPartID() )
			return -1;
		
		if( mprL.getPartID() > mprR.getPartID() )
			return 1;
		
		return 0;
	}//end compare()
	
}//end MmsPartComparator
