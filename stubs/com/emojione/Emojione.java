/*
 * Stand-in for the Emojione library, which no registry serves: it hands the conversion on to
 * emoji-java (com.vdurmont:emoji-java).
 */
package com.emojione;

import com.vdurmont.emoji.EmojiParser;

public class Emojione {
	
	/**
	 * Turn emoji shortnames such as ":smile:" into the emoji; the flag is not used here
	 */
	public static String shortnameToUnicode(String text, boolean flag) {
		return text == null ? null : EmojiParser.parseToUnicode(text);
	}
}
