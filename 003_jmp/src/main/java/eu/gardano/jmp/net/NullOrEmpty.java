/*
 * Message carrying one flag that says whether a remote object is null or empty, sent under the
 * EnumExchange.NullOrEmptyObject code and coded as one byte.
 */
package eu.gardano.jmp.net;

import java.util.HashMap;

/**
 * Vérification de la nullité d'un objet par une instance distante. 
 */
public class NullOrEmpty 
	extends AbstractMessage
{
	/**
	 * Defaults to true, the same value fromBytes gives for missing content.
	 */
	private boolean _fNull = true;
	// ---------------------------------------------------------------------------+
	protected NullOrEmpty()
	{
		// Used by AbstractMessage.fromBytes; the content then comes from fromBytes(byte[]).
		this(true);
	}
	// ---------------------------------------------------------------------------+
	protected NullOrEmpty(boolean fNull)
	{
		_iMessageType = EnumExchange.NullOrEmptyObject.getExchangeCode();
		_fNull = fNull;
	}
	// ---------------------------------------------------------------------------+
	public NullOrEmpty(int iID, boolean fNull)
	{
		super(iID);
		_iMessageType = EnumExchange.NullOrEmptyObject.getExchangeCode();
		_fNull = fNull;
	}
	// ---------------------------------------------------------------------------+
	public boolean isNullObject()
	{
		return _fNull;
	}
	// ---------------------------------------------------------------------------+
	@Override
	public HashMap<String, Object>
			getContents()
	{
		// The flag is exposed under the key isnull.
		HashMap<String, Object> hmp = new HashMap<> ();
		hmp.put("isnull", _fNull);
		return hmp;
	}
	// ---------------------------------------------------------------------------+
	@Override
	public byte[] contentsToBytes()
	{
		// True is sent as 1 and false as 0.
		byte[] ab = new byte[1];
		if (_fNull)
			ab[0] = 1;
		else
			ab[0] = 0;
		return ab;
	}
	// ---------------------------------------------------------------------------+
	@Override
	public void fromBytes(byte[] ab)
	{
		// A null or empty array reads as true; any non-zero first byte also reads as true, so 2
		// gives true and only 0 gives false.
		if ((ab == null) ||
			(ab.length <= 0))
			_fNull = true;
		else
			_fNull = (ab[0] != 0);
	}
}
