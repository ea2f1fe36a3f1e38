/*
 * Collects SAX warnings, errors and fatal errors as XmlError entries in a list instead of
 * throwing, so one parse can report several problems. The level queries scan that list, toString
 * joins it, and clear empties it so one instance can be reused across reads.
 */
package eu.gardano.jmp.xml;

import java.util.ArrayList;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XmlErrorsHandler implements ErrorHandler
{
	private final ArrayList<XmlError> _lst;

	public XmlErrorsHandler()
	{
		this._lst = new ArrayList<>();
	}

	@Override
	public void warning(SAXParseException spe) throws SAXException
	{
		// The message stays "?" when no exception is passed; otherwise it reads like "[12, 4]
		// (null) : text", with null printed when the public id is missing.
		String sMsg = "?";
		if (spe != null)
		{
			sMsg = String.format("[%d, %d] (%s) : %s", spe.getLineNumber(), spe.getColumnNumber(), spe.getPublicId(),
					spe.getMessage());
		}

		this._lst.add(new XmlError(XmlParsingError.Warning, sMsg));
	}

	@Override
	public void error(SAXParseException spe) throws SAXException
	{
		String sMsg = "?";
		if (spe != null)
		{
			sMsg = String.format("[%d, %d] (%s) : %s", spe.getLineNumber(), spe.getColumnNumber(), spe.getPublicId(),
					spe.getMessage());
		}

		this._lst.add(new XmlError(XmlParsingError.Error, sMsg));
	}

	@Override
	public void fatalError(SAXParseException spe) throws SAXException
	{
		String sMsg = "?";
		if (spe != null)
		{
			// Fatal errors use a different shape, e.g. "(12, 4) <null> : text", which sets them
			// apart from warnings and errors in toString output.
			sMsg = String.format("(%d, %d) <%s> : %s", spe.getLineNumber(), spe.getColumnNumber(), spe.getPublicId(),
					spe.getMessage());
		}

		this._lst.add(new XmlError(XmlParsingError.FatalError, sMsg));
	}

	@Override
	public String toString()
	{
		if (this._lst.isEmpty() == true)
		{
			return "";
		}
		
		final StringBuilder sbl = new StringBuilder();
		for (XmlError xer : this._lst)
		{
			// A newline goes only between entries, so the result has no trailing one.
			if (sbl.length() > 0)
			{
				sbl.append("\n");
			}
			
			sbl.append(xer.toString());
		}
		
		return sbl.toString();
	}

	public boolean hasFatalError()
	{
		for (XmlError xer : this._lst)
		{
			if (xer.Level == XmlParsingError.FatalError)
			{
				return true;
			}
		}
		
		return false;
	}

	public boolean hasError()
	{
		// FatalError counts too, so hasError is true whenever hasFatalError is.
		for (XmlError xer : this._lst)
		{
			if ((xer.Level == XmlParsingError.FatalError)
			||  (xer.Level == XmlParsingError.Error))
			{
				return true;
			}
		}
		
		return false;
	}

	public boolean hasWarning()
	{
		for (XmlError xer : this._lst)
		{
			if (xer.Level == XmlParsingError.Warning)
			{
				return true;
			}
		}
		
		return false;
	}

	public boolean hasNothingToReport()
	{
		if (this._lst.isEmpty() == true)
		{
			return true;
		}
		
		return false;
	}

	public void clear()
	{
		this._lst.clear();
	}
}
