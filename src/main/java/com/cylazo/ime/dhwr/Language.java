/*
 * Lists the recognition languages, each with a display name, an engine language code and default
 * type flags, which DHWRService.setMode reads directly.
 */
package com.cylazo.ime.dhwr;

import com.cylazo.dhwr.DHWR;

public enum Language
{
	TYPE_KOREAN("Korean", 101, DHWR.DTYPE_WANSUNG | DHWR.DTYPE_AUTO_SPACE), 
	TYPE_ENGLISH("English", 0, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_CURSIVE), 
	TYPE_NUMERIC("Number", 131, DHWR.DTYPE_MULTI_LINE),
	TYPE_SYMBOL("Symbol", 133, DHWR.DTYPE_MULTI_LINE),
	TYPE_PUNC("Punc", 132, DHWR.DTYPE_NONE);

	String text;
	int lang;
	int type;

	private Language(String text, int lang, int type)
	{
		this.text = text;
		this.lang = lang;
		this.type = type;
	}

	public String toString()
	{
		return text;
	}

	/**
	 * Indexes by declaration order; an index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
	 */
	public static Language get(int i)
	{
		return Language.values()[i];
	}

	/**
	 * Matches the display text exactly, case included, and returns null when none matches.
	 */
	public static Language get(String v)
	{
		int index = 0;
		for (Language language : Language.values())
		{
			if (language.text.compareTo(v) == 0)
				return get(index);
			index++;
		}
		return null;
	}

	/**
	 * Returns the declaration position, or -1 for null.
	 */
	public static int getIndex(Language v)
	{
		int index = 0;
		for (Language language : Language.values())
		{
			if (language == v)
				return index;

			index++;
		}
		return -1;
	}
}
