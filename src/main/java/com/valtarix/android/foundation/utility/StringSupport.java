package com.valtarix.android.foundation.utility;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

public class StringSupport
{
	/**
	 * Joins the camel-case tokens with underscores in lower case. For example, "HTTPServer"
	 * becomes "HTTP" and "Server", then "http_server".
	 */
	public static String underscore(String input)
	{
		String[] parts = splitByCharacterTypeCamelCase(input);

		return TextUtils.join("_", parts).toLowerCase(Locale.US);
	}

	public static String[] splitByCharacterTypeCamelCase(String str)
	{
		return splitByCharacterType(str, true);
	}

	/**
	 * <p>Splits a String by Character type as returned by
	 * {@code java.lang.Character.getType(char)}. Groups of contiguous
	 * characters of the same type are returned as complete tokens, with the
	 * following exception: if {@code camelCase} is {@code true},
	 * the character of type {@code Character.UPPERCASE_LETTER}
	 * immediately preceding a lowercase character will belong
	 * to the following token rather than to the preceding, if any;
	 * e.g. {@code "AaA"} will split into {@code "Aa", "A"}.</p>
	 *
	 * @param str
	 *            the String to split, may be {@code null}
	 * @param camelCase
	 *            whether to use so-called "camel-case" for letter types
	 * @return an array of parsed Strings, {@code null} if null String input
	 */
	private static String[] splitByCharacterType(String str, boolean camelCase)
	{
		if (str == null)
		{
			return null;
		}
		if (str.length() == 0)
		{
			return new String[0];
		}
		char[] c = str.toCharArray();
		ArrayList<String> list = new ArrayList<String>();
		int tokenStart = 0;
		// Tokens break on every change of Character type. For example, "ab12" splits into "ab" and
		// "12".
		int currentType = Character.getType(c[tokenStart]);
		for (int pos = tokenStart + 1; pos < c.length; pos++)
		{
			int type = Character.getType(c[pos]);
			if (type == currentType)
			{
				continue;
			}
			if (camelCase && type == Character.LOWERCASE_LETTER && currentType == Character.UPPERCASE_LETTER)
			{
				// The uppercase letter just before a lowercase one starts the next token.
				int newTokenStart = pos - 1;
				// A lone uppercase letter followed by lowercase stays in the same token, so "Ab"
				// is one token and no empty token is added.
				if (newTokenStart != tokenStart)
				{
					list.add(new String(c, tokenStart, newTokenStart - tokenStart));
					tokenStart = newTokenStart;
				}
			}
			else
			{
				list.add(new String(c, tokenStart, pos - tokenStart));
				tokenStart = pos;
			}
			currentType = type;
		}
		// The final token is always added, because the loop only closes tokens at a type change.
		list.add(new String(c, tokenStart, c.length - tokenStart));
		return list.toArray(new String[list.size()]);
	}

}
