/*
 * Keeps one TranslaterBundle per locale in a single shared instance and resolves keys with
 * fallbacks: the requested locale, then the default locale, then, only when forced, any bundle
 * holding the key. A key found nowhere comes back as "[?key?]". addBundle merges a bundle for an
 * already known locale into the stored one, so later bundles overwrite earlier entries.
 */
package eu.gardano.jmp.text;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Translater
{
	/** Fields **/
	private final HashMap<Locale, TranslaterBundle> _hmp;
	private Locale _locDefault;
	private static Translater _trn;

	/** Initialization **/
	protected Translater()
	{
		_hmp = new HashMap<>();
	}

	protected Translater(Locale loc)
	{
		this();
		_locDefault = loc;
	}

	/** Properties **/
	public Locale getDefaultLocale()
	{
		return _locDefault;
	}

	public void setDefaultLocale(Locale loc)
	{
		_locDefault = loc;
	}

	/** Methods **/
	public void addBundle(TranslaterBundle tbn)
	{
		if (tbn == null)
		{
			return;
		}
		Locale loc = tbn.getLocale();
		TranslaterBundle tbnIntern;
		HashMap<String, String> hmp;
		Map.Entry<String, String> ent;
		// The first bundle for a locale is stored as given, so later merges write into that same
		// object and its caller sees them.
		tbnIntern = _hmp.get(loc);
		if (tbnIntern == null)
		{
			_hmp.put(loc, tbn);
		} else
		{
			hmp = tbn.getDictionary();
			Set<Map.Entry<String, String>> set = hmp.entrySet();
			Iterator<Map.Entry<String, String>> itr = set.iterator();
			while (itr.hasNext())
			{
				ent = itr.next();
				tbnIntern.put(ent.getKey(), ent.getValue());
			}
		}
	}

	public String getString(String sKey, Locale loc, boolean fForced)
	{
		String s;
		if (loc == null)
		{
			// A null locale means the default; if the default is also null, the lookup goes
			// straight to the placeholder or to the forced search.
			loc = _locDefault;
		}
		if (loc != null)
		{
			// A locale without a bundle falls through to the fallbacks below
			TranslaterBundle tbnLoc = _hmp.get(loc);
			s = null;
			if (tbnLoc != null)
			{
				s = tbnLoc.getString(sKey);
			}
			if (s != null)
			{
				return s;
			}
			// Compares by reference, skipping a second lookup when loc is the default object
			// itself.
			if (loc != _locDefault && _locDefault != null)
			{
				TranslaterBundle tbnDefault = _hmp.get(_locDefault);
				if (tbnDefault != null)
				{
					s = tbnDefault.getString(sKey);
				}
			}
			if (s != null)
			{
				return s;
			}
			if (fForced == false)
			{
				return String.format("[?%s?]", sKey);
			}
		} else
		{
			if (fForced == false)
			{
				return String.format("[?%s?]", sKey);
			}
		}
		// Forced search walks the HashMap, whose order is unspecified, and returns the text from
		// the first bundle holding the key.
		TranslaterBundle tbn;
		Set<Locale> set = _hmp.keySet();
		Iterator<Locale> itr = set.iterator();
		while (itr.hasNext())
		{
			Locale locIntern = itr.next();
			tbn = _hmp.get(locIntern);
			s = tbn.getString(sKey);
			if (s != null)
			{
				return s;
			}
		}
		return String.format("[?%s?]", sKey);
	}

	public String getString(String sKey, Locale loc)
	{
		return this.getString(sKey, loc, false);
	}

	public String getString(String sKey)
	{
		Locale loc = _locDefault;
		if (loc == null)
		{
			// With no default, a JVM language of "fr" picks Locale.FRENCH and anything else picks
			// Locale.ENGLISH; these are language-only locales, so a bundle stored under a locale
			// with a country does not match.
			loc = Locale.getDefault();
			if (loc.getLanguage().equals("fr"))
			{
				loc = Locale.FRENCH;
			} else
			{
				loc = Locale.ENGLISH;
			}
		}
		return this.getString(sKey, loc, false);
	}

	public List<Locale> getLocales()
	{
		Set<Locale> set = _hmp.keySet();
		Iterator<Locale> itr = set.iterator();
		ArrayList<Locale> als = new ArrayList<>();
		while (itr.hasNext())
		{
			als.add(itr.next());
		}
		return als;
	}

	public String toString(Locale loc)
	{
		TranslaterBundle tbn = _hmp.get(loc);
		if (tbn == null)
		{
			return null;
		}
		return tbn.toString();
	}

	@Override
	public String toString()
	{
		if (_locDefault == null)
		{
			return null;
		}
		return this.toString(_locDefault);
	}

	/** Static Instantiation **/
	public static Translater getInstance(Locale loc)
	{
		if (loc == null)
		{
			throw new NullPointerException();
		}
		// Later calls keep the instance and its bundles but replace the default locale.
		if (_trn == null)
		{
			_trn = new Translater(loc);
		} else
		{
			_trn.setDefaultLocale(loc);
		}
		return _trn;
	}

	public static Translater getInstance()
	{
		// Never changes the default locale; a newly created instance has none until
		// getInstance(Locale) or setDefaultLocale sets one.
		if (_trn == null)
		{
			_trn = new Translater();
		}
		return _trn;
	}
}
