package eu.gardano.jmp.net;

/**
 * Identification du type de message. 
 */
public interface 
	IMessageID 	
{
	/**
	 * Numeric code of the message type, for example 1 for NullOrEmptyObject.
	 */
	public int getExchangeCode();
}
