package eu.gardano.jmp.net;

/**
 * Enumération des types de messages pour les échanges Client - Serveur. 
 */
public enum
	EnumExchange
	implements
		IMessageID
{
	/**
	 * getExchangeEnum must map back these same codes, 0 to 2.
	 */
	Error(0),
	NullOrEmptyObject(1),
	Close(2);
	// ---------------------------------------------------------------------------+
	private final int _iCode;
	// ---------------------------------------------------------------------------+
	EnumExchange(int iCode)
	{
		_iCode = iCode;
	}
	// ---------------------------------------------------------------------------+
	@Override
	public int getExchangeCode()
	{
		return _iCode;
	}
	// ---------------------------------------------------------------------------+
	/**
	 * Récupère l'entrée d'énumération correspondante au code d'échange. 
	 * @param iCode Code d'échange recherché.
	 * @return Entrée d'énumération correspondante.
	 */
	public static EnumExchange
			getExchangeEnum(int iCode)
	{ 
		// Any code outside 0 to 2 returns null, so callers must handle an unknown type.
		switch(iCode)
		{
		case 0:
			return (EnumExchange.Error);
		case 1:
			return (EnumExchange.NullOrEmptyObject);
		case 2:
			return EnumExchange.Close;
		default:
			return null;
		}
	}
}
