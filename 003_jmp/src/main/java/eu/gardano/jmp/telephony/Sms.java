/*
 * Holds one stored text message (id, read flag, sender, send and reception times, subject, body)
 * and converts it to and from XML. serialize(Document) builds an "Sms-Mms" element whose mms
 * attribute comes from isMms, then calls addCommonElements and the addSpecificElements hook.
 * deserialize reads that attribute to pick Sms or Mms and runs extractCommonAttributes and
 * extractSpecificAttributes in the same order. serialize() wraps the element in its own document
 * and returns the XML text. getFootPrint hashes only sender, reception time and body, so messages
 * that differ only in id, subject, read flag or send time give the same footprint.
 */
package eu.gardano.jmp.telephony;

import eu.gardano.jmp.crypt.Encrypter;
import eu.gardano.jmp.java.Base64;
import eu.gardano.jmp.text.Converter;

import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class Sms
{
	// <editor-fold desc="Fields">
	protected int _iID;
	protected String _sSender;
	protected Calendar _clnReception;
	protected Calendar _clnSending;
	protected boolean _fRead;
	protected String _sSubject;
	protected String _sText;
	// </editor-fold>

	// <editor-fold desc="Initialization">
	protected Sms()
	{
	}

	public Sms(int iID)
	{
		this._iID = iID;
	}
	// </editor-fold>

	// <editor-fold desc="Properties">
	public int getID()
	{
		return this._iID;
	}

	public void setID(int i)
	{
		this._iID = i;
	}

	public boolean isRead()
	{
		return this._fRead;
	}

	public void enableReadingStatus()
	{
		this._fRead = true;
	}

	public void disableReadingStatus()
	{
		this._fRead = false;
	}

	public Calendar getSendingDate()
	{
		return this._clnSending;
	}

	public void setSendingDate(Calendar cln)
	{
		this._clnSending = cln;
	}

	public Calendar getReceptionDate()
	{
		return this._clnReception;
	}

	public void setReceptionDate(Calendar cln)
	{
		this._clnReception = cln;
	}

	public String getSender()
	{
		return this._sSender;
	}

	public void setSender(String s)
	{
		this._sSender = s;
	}

	public String getSubject()
	{
		return this._sSubject;
	}

	public void setSubject(String s)
	{
		this._sSubject = s;
	}

	public String getText()
	{
		return this._sText;
	}

	public void setText(String s)
	{
		// Null is accepted and clears the body; only non-null text over 160 characters throws,
		// e.g. 161 characters. extractCommonAttributes writes _sText directly, so deserialized
		// bodies skip this check.
		if (s != null)
		{
			if (s.length() > 160)
			{
				throw new IllegalArgumentException();
			}
		}
		this._sText = s;
	}

	// </editor-fold>

	// <editor-fold desc="Base Methods">
	public byte[] getFootPrint()
	{
		byte[] ab = null;
		byte[] abTmp;
		// Bytes are appended in a fixed order (sender, reception time, body), skipping any null
		// field; String.getBytes uses the platform default charset.
		if (this._sSender != null)
		{
			if (ab == null)
			{
				ab = this._sSender.getBytes();
			} else
			{
				byte[] abStr = this._sSender.getBytes();
				abTmp = new byte[ab.length + abStr.length];
				System.arraycopy(ab, 0, abTmp, 0, ab.length);
				System.arraycopy(abStr, 0, abTmp, ab.length, abStr.length);
				ab = abTmp;
			}
		}
		if (this._clnReception != null)
		{
			// getTimeInMillis gives epoch millis, so the footprint depends on the instant and not
			// on the calendar's time zone.
			byte[] abTime = Converter.longToBytes(this._clnReception.getTimeInMillis());
			if (ab == null)
			{
				ab = abTime;
			} else
			{
				abTmp = new byte[ab.length + abTime.length];
				System.arraycopy(ab, 0, abTmp, 0, ab.length);
				System.arraycopy(abTime, 0, abTmp, ab.length, abTime.length);
				ab = abTmp;
			}
		}
		if (this._sText != null)
		{
			if (ab == null)
			{
				ab = this._sText.getBytes();
			} else
			{
				byte[] abStr = this._sText.getBytes();
				abTmp = new byte[ab.length + abStr.length];
				System.arraycopy(ab, 0, abTmp, 0, ab.length);
				System.arraycopy(abStr, 0, abTmp, ab.length, abStr.length);
				ab = abTmp;
			}
		}
		// With all three fields null, the hash is taken over a one-byte array instead of an empty
		// one.
		if (ab == null)
		{
			ab = new byte[1];
			ab[0] = 0;
		}
		return Encrypter.getMD5(ab);
	}

	protected void addCommonElements(Document dom, Element elmRoot)
	{
		Element elm = dom.createElement("Common");
		// Missing sender, dates, subject and body are written as the literal "null". A value that
		// really is "null" therefore reads back as null.
		elm.setAttribute("id", String.format("%d", this._iID));
		elmRoot.appendChild(elm);
		// The read flag is written as "1" or "0", and the id and both times as decimal strings;
		// extractCommonAttributes expects exactly these forms.
		String s = "0";
		Text txt;
		if (this._fRead)
		{
			s = "1";
		}
		elm.setAttribute("read", s);
		s = "null";
		if (this._sSender != null)
		{
			s = this._sSender;
		}
		elm.setAttribute("sender", s);
		s = "null";
		if (this._clnSending != null)
		{
			s = String.format("%d", this._clnSending.getTimeInMillis());
		}
		elm.setAttribute("sent", s);
		s = "null";
		if (this._clnReception != null)
		{
			s = String.format("%d", this._clnReception.getTimeInMillis());
		}
		elm.setAttribute("received", s);
		elm = dom.createElement("Subject");
		elmRoot.appendChild(elm);
		s = "null";
		if (this._sSubject != null)
		{
			s = this._sSubject;
		}
		// Subject and body travel as Base64 of default-charset bytes, and extractCommonAttributes
		// decodes them with new String(byte[]), so both ends must share that charset.
		s = Base64.encode(s.getBytes());
		txt = dom.createTextNode(s);
		elm.appendChild(txt);
		elm = dom.createElement("Body");
		elmRoot.appendChild(elm);
		s = "null";
		if (this._sText != null)
		{
			s = this._sText;
		}
		s = Base64.encode(s.getBytes());
		txt = dom.createTextNode(s);
		elm.appendChild(txt);
	}

	/**
	 * Hook for subclasses to add their own children after Common, Subject and Body; an Sms adds
	 * nothing.
	 */
	protected void addSpecificElements(Document dom, Element elmRoot)
	{
	}

	public Element serialize(Document dom)
	{
		String s;
		s = "0";
		// deserialize uses the mms attribute to choose the class to rebuild, so it must reflect
		// isMms of the runtime type.
		if (this.isMms())
		{
			s = "1";
		}
		Element elm = dom.createElement("Sms-Mms");
		elm.setAttribute("mms", s);
		this.addCommonElements(dom, elm);
		this.addSpecificElements(dom, elm);
		return elm;
	}

	public String serialize()
	{
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder dbl = dbf.newDocumentBuilder();
			Document dom = dbl.newDocument();
			dom.setXmlVersion("1.0");
			Element elm = this.serialize(dom);
			dom.appendChild(elm);
			dom.normalize();
			TransformerFactory tfc = TransformerFactory.newInstance();
			Transformer trn = tfc.newTransformer();
			trn.setOutputProperty(OutputKeys.METHOD, "xml");
			trn.setOutputProperty(OutputKeys.INDENT, "yes");
			// The transformer's own declaration is suppressed and a fixed utf-8 declaration
			// followed by CRLF is prepended; the returned String itself carries no encoding.
			trn.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter swr = new StringWriter();
			StreamResult srs = new StreamResult(swr);
			DOMSource dsr = new DOMSource(dom);
			trn.transform(dsr, srs);
			String sXmlString = swr.toString();
			return String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n%s", sXmlString);
		} catch (Throwable thw)
		{
			// Any parser, transformer or DOM failure, checked or not, comes out as
			// IllegalStateException.
			throw new IllegalStateException(thw);
		}
	}

	protected void extractCommonAttributes(Element elmRoot)
	{
		String sAtt;
		// getElementsByTagName searches all descendants, and only the first Common, Subject and
		// Body elements are read.
		NodeList nls = elmRoot.getElementsByTagName("Common");
		if (nls == null)
		{
			throw new IllegalArgumentException();
		}
		if (nls.getLength() <= 0)
		{
			throw new IllegalArgumentException();
		}
		Element elm = (Element) nls.item(0);
		sAtt = elm.getAttribute("id");
		if (sAtt == null)
		{
			throw new IllegalArgumentException();
		}
		if (sAtt.isEmpty())
		{
			throw new IllegalArgumentException();
		}
		// A non-numeric id makes parseInt throw NumberFormatException, which is a subclass of
		// IllegalArgumentException like the other failures here.
		this._iID = Integer.parseInt(sAtt);
		sAtt = elm.getAttribute("read");
		if (sAtt == null)
		{
			throw new IllegalArgumentException();
		}
		if (sAtt.isEmpty())
		{
			throw new IllegalArgumentException();
		}
		// Only "1" marks the message read; any other non-empty value, such as "0" or "yes", reads
		// as unread.
		this._fRead = sAtt.equals("1");
		sAtt = elm.getAttribute("sender");
		if (sAtt == null)
		{
			throw new IllegalArgumentException();
		}
		if (sAtt.isEmpty())
		{
			throw new IllegalArgumentException();
		}
		if (sAtt.equals("null"))
		{
			this._sSender = null;
		} else
		{
			this._sSender = sAtt;
		}
		sAtt = elm.getAttribute("sent");
		if (sAtt == null)
		{
			throw new IllegalArgumentException();
		}
		if (sAtt.isEmpty())
		{
			throw new IllegalArgumentException();
		}
		if (sAtt.equals("null"))
		{
			this._clnSending = null;
		} else
		{
			long l = Long.parseLong(sAtt);
			// A time of zero or below leaves the field untouched, which on a fresh instance from
			// deserialize means null; sent="0" therefore reads back as no send time.
			if (l > 0)
			{
				this._clnSending = Calendar.getInstance();
				this._clnSending.setTimeInMillis(l);
			}
		}
		sAtt = elm.getAttribute("received");
		if (sAtt == null)
		{
			throw new IllegalArgumentException();
		}
		if (sAtt.isEmpty())
		{
			throw new IllegalArgumentException();
		}
		if (sAtt.equals("null"))
		{
			this._clnReception = null;
		} else
		{
			long l = Long.parseLong(sAtt);
			if (l > 0)
			{
				this._clnReception = Calendar.getInstance();
				this._clnReception.setTimeInMillis(l);
			}
		}
		nls = elmRoot.getElementsByTagName("Subject");
		if (nls == null)
		{
			throw new IllegalArgumentException();
		}
		if (nls.getLength() <= 0)
		{
			throw new IllegalArgumentException();
		}
		elm = (Element) nls.item(0);
		// An element with no children leaves the field as it was; text that cannot be decoded
		// becomes IllegalArgumentException.
		if (elm.hasChildNodes())
		{
			String s = elm.getTextContent();
			try
			{
				byte[] ab = Base64.decode(s);
				this._sSubject = new String(ab);
				if (this._sSubject.equals("null"))
				{
					this._sSubject = null;
				}
			} catch (Throwable thw)
			{
				throw new IllegalArgumentException(thw);
			}
		}
		nls = elmRoot.getElementsByTagName("Body");
		if (nls == null)
		{
			throw new IllegalArgumentException();
		}
		if (nls.getLength() <= 0)
		{
			throw new IllegalArgumentException();
		}
		elm = (Element) nls.item(0);
		if (elm.hasChildNodes())
		{
			String s = elm.getTextContent();
			try
			{
				byte[] ab = Base64.decode(s);
				this._sText = new String(ab);
				if (this._sText.equals("null"))
				{
					this._sText = null;
				}
			} catch (Throwable thw)
			{
				throw new IllegalArgumentException(thw);
			}
		}
	}

	protected void extractSpecificAttributes(Element elmRoot)
	{
	}

	/**
	 * Rebuilds a message from an element shaped like serialize(Document) output; the new instance
	 * starts with id 0, unread and all other fields null before the extract methods fill it.
	 */
	public static Sms deserialize(Element elm)
	{
		// DOM getAttribute returns an empty string for a missing attribute, so an absent mms
		// attribute is rejected; "1" selects Mms and any other value selects Sms.
		String s = elm.getAttribute("mms");
		if (s == null)
		{
			throw new IllegalArgumentException();
		}
		if (s.isEmpty())
		{
			throw new IllegalArgumentException();
		}
		boolean fMms = false;
		if (s.equals("1"))
		{
			fMms = true;
		}
		Sms sms;
		if (fMms == false)
		{
			sms = new Sms();
		} else
		{
			sms = new Mms();
		}
		sms.extractCommonAttributes(elm);
		sms.extractSpecificAttributes(elm);
		return sms;
	}

	// </editor-fold>

	// <editor-fold desc="Virtual Methods">
	public boolean isSms()
	{
		return true;
	}

	/**
	 * serialize writes mms="1" only when this returns true, and deserialize creates an Mms only
	 * for that value.
	 */
	public boolean isMms()
	{
		return false;
	}
	// </editor-fold>

	@Override
	public String toString()
	{
		StringBuilder sbl = new StringBuilder();
		sbl.append(String.format("_iID=%d\n", this._iID));
		sbl.append(String.format("_fRead=%b\n", this._fRead));
		String s;
		s = "null";
		if (_clnSending != null)
		{
			// Dates use a long date and medium time in the JVM default locale and time zone, for
			// reading only; this format is not what extractCommonAttributes parses.
			s = SimpleDateFormat.getDateTimeInstance(DateFormat.LONG,
					DateFormat.MEDIUM).format(_clnSending.getTime());
		}
		sbl.append(String.format("_clnSending=%s\n", s));
		s = "null";
		if (_clnReception != null)
		{
			s = SimpleDateFormat.getDateTimeInstance(DateFormat.LONG,
					DateFormat.MEDIUM).format(_clnReception.getTime());
		}
		sbl.append(String.format("_clnReception=%s\n", s));
		s = "null";
		if (_sSender != null)
		{
			s = _sSender;
		}
		sbl.append(String.format("_sSender=%s\n", s));

		s = "null";
		if (_sSubject != null)
		{
			s = _sSubject;
		}
		sbl.append(String.format("_sSubject=%s\n", s));

		s = "null";
		if (_sText != null)
		{
			s = _sText;
		}
		sbl.append(String.format("_sText=%s\n", s));
		return sbl.toString();
	}
}
