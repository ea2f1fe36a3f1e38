package eu.gardano.jmp.net;

/**
 * Enumération des types de messages pour les échanges Client - Serveur. 
 */
public enum
	MessageID
{
	Error(0);
	// ---------------------------------------------------------------------------+
	@SuppressWarnings("unused")
	private final int _iCode;
	// ---------------------------------------------------------------------------+
	MessageID(int iCode)
	{
		_iCode = iCode;
	}
	// ---------------------------------------------------------------------------+
	/**
	 * Récupère l'entrée d'énumération correspondante au code d'échange. 
	 * @param iCode Code d'échange recherché.
	 * @return Entrée d'énumération correspondante.
	 */
	public static MessageID
			getMessageID(int iCode)
	{ 
		// Only code 0 is defined; any other code returns null, so callers must handle an unknown
		// message.
		switch(iCode)
		{
		case 0:
			return (MessageID.Error);
		default:
			return null;
		}
	}
}
