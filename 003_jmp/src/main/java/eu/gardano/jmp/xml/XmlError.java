/*
 * Pairs a severity level with a message and renders them as "[Level] > message"; the no-argument
 * form gives "[None] > null".
 */
package eu.gardano.jmp.xml;

public class XmlError
{
	public XmlParsingError Level;
	public String Message;

	public XmlError()
	{
		this.Level = XmlParsingError.None;
	}

	public XmlError(XmlParsingError xpe, String sMsg)
	{
		this.Level = xpe;
		this.Message = sMsg;
	}

	@Override
	public String toString()
	{
		return String.format("[%s] > %s", this.Level.name(), this.Message);
	}
}
