/*
 * Holds key-to-text pairs for one fixed locale. Entries come from put, from a Properties object or
 * a map, or from a UTF-8 file of key=value lines read either by addProperties(File) into this
 * bundle or by load into a new one. put overwrites by default, so later sources win.
 */
package eu.gardano.jmp.text;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

public class TranslaterBundle
{
	/** Members **/
	private final Locale _loc;
	private final HashMap<String, String> _hmp;

	/** Initialization **/
	public TranslaterBundle(Locale loc)
	{
		if (loc == null)
		{
			throw new NullPointerException();
		}
		this._loc = loc;
		this._hmp = new HashMap<>();
	}

	/** Properties **/
	public Locale getLocale()
	{
		return _loc;
	}

	public String getLocaleString()
	{
		// Only language and variant are used: language "en" with variant "X" gives "en_X", and
		// en_US gives "en".
		String sLang = this._loc.getLanguage();
		String sCulture = this._loc.getVariant();
		if (sCulture.isEmpty() == false)
		{
			sCulture = String.format("_%s", sCulture);
		}
		return String.format("%s%s", sLang, sCulture);
	}

	public HashMap<String, String> getDictionary()
	{
		// Returns the live map, not a copy, so changes made through it alter the bundle.
		return this._hmp;
	}

	public String getString(String sKey)
	{
		return _hmp.get(sKey);
	}

	/** Methods **/
	public boolean put(String sKey, String sSentence, boolean fOverwriting)
	{
		if (sKey == null || sSentence == null)
		{
			throw new NullPointerException();
		}
		// Returns false only when the key exists and fOverwriting is false; the stored text is
		// then left unchanged.
		boolean fExist = _hmp.containsKey(sKey);
		if (fExist == true && fOverwriting == false)
		{
			return false;
		}
		_hmp.put(sKey, sSentence);
		return true;
	}

	public boolean put(String sKey, String sSentence)
	{
		return this.put(sKey, sSentence, true);
	}

	public void addProperties(Properties prp)
	{
		if (prp == null)
		{
			throw new NullPointerException();
		}
		Enumeration enm = prp.keys();
		while (enm.hasMoreElements())
		{
			// Keys must be Strings or the cast throws ClassCastException; getProperty returns null
			// for non-String values, which are skipped.
			String sKey = (String) enm.nextElement();
			String sValue = prp.getProperty(sKey);
			if (sValue != null)
			{
				this.put(sKey, sValue);
			}
		}
	}

	public void addProperties(HashMap<String, String> hmp)
	{
		if (hmp == null)
		{
			throw new NullPointerException();
		}
		Set<String> set = hmp.keySet();
		Iterator<String> itr = set.iterator();
		while (itr.hasNext())
		{
			String sKey = itr.next();
			String sValue = hmp.get(sKey);
			if (sValue != null)
			{
				this.put(sKey, sValue);
			}
		}
	}

	public void addProperties(File fil)
			throws IOException
	{
		FileInputStream fis;
		InputStreamReader isr;
		BufferedReader brd;
		Properties prp;
		String sKey;
		String sValue;
		int i;
		String s;
		fis = new FileInputStream(fil);
		isr = new InputStreamReader(fis, "UTF8");
		brd = new BufferedReader(isr);
		prp = new Properties();
		// Lines are split at the first "=", so a value may contain "="; nothing is trimmed, so "a
		// = b" gives key "a " and value " b". Empty lines, lines starting with "#" and lines
		// without "=" are skipped, and no escapes are processed.
		while ((s = brd.readLine()) != null)
		{
			if (s.isEmpty() == true || s.charAt(0) == '#')
			{
				continue;
			}
			i = s.indexOf("=");
			if (i == -1)
			{
				continue;
			}
			sKey = s.substring(0, i);
			sValue = s.substring(i + 1);
			prp.put(sKey, sValue);
		}
		brd.close();
		// Pairs then go through put with overwriting, so an existing key is replaced, as is an
		// earlier duplicate line.
		this.addProperties(prp);
	}

	/** Static Methods **/
	public static TranslaterBundle load(Locale loc, File fil)
			throws IOException
	{
		FileInputStream fis;
		InputStreamReader isr;
		BufferedReader brd;
		TranslaterBundle tbn;
		String sKey;
		String sValue;
		int i;
		String s;
		fis = new FileInputStream(fil);
		isr = new InputStreamReader(fis, "UTF8");
		brd = new BufferedReader(isr);
		tbn = new TranslaterBundle(loc);
		while ((s = brd.readLine()) != null)
		{
			if (s.isEmpty() == true || s.charAt(0) == '#')
			{
				continue;
			}
			i = s.indexOf("=");
			if (i == -1)
			{
				continue;
			}
			sKey = s.substring(0, i);
			sValue = s.substring(i + 1);
			tbn.put(sKey, sValue);
		}
		brd.close();
		return tbn;
	}

	@Override
	public String toString()
	{
		String sKey;
		StringBuffer sbf = new StringBuffer();
		Set<String> set = _hmp.keySet();
		Iterator<String> itr = set.iterator();
		while (itr.hasNext())
		{
			sKey = itr.next();
			// Writes one key=value line per entry in HashMap order, with no escaping.
			sbf.append(String.format("%s=%s\n", sKey, _hmp.get(sKey)));
		}
		return sbf.toString();
	}
}
