/*
 * Base for a per-locale string table: a subclass's fillDictionary fills the shared map, and
 * buildBundle copies the entries with non-null text into a new TranslaterBundle for the
 * constructor's locale, so fillDictionary must run first.
 */
package eu.gardano.jmp.text;

import java.util.HashMap;
import java.util.Locale;

public abstract class AbstractStrings
{
	// Fields
	protected final HashMap<String, String> _hmp;
	private final Locale _loc;

	// Initialization
	public AbstractStrings(Locale loc)
	{
		if (loc == null)
		{
			throw new IllegalArgumentException();
		}
		this._loc = loc;
		this._hmp = new HashMap<>();
	}

	// Properties
	public Locale getLocale()
	{
		return this._loc;
	}

	public HashMap<String, String> getDictionary()
	{
		return this._hmp;
	}

	// Helpers
	public TranslaterBundle buildBundle()
	{
		TranslaterBundle tbn = new TranslaterBundle(this._loc);
		tbn.addProperties(this._hmp);
		return tbn;
	}

	// Methods
	public abstract void fillDictionary();
}
