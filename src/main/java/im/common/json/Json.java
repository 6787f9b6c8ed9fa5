/*
 * Encodes and decodes objects with one shared Gson instance; a null result, as from empty text,
 * throws ProgramError.
 */
package im.common.json;

import com.google.gson.Gson;

import im.common.Ensure;

public class Json
{
	public static String encode(Object value) { return Ensure.notNull(_gson.toJson(value)); }
	public static <T> T decode(String text, Class<T> type) { return Ensure.notNull(_gson.fromJson(text, type)); }
	private Json() {}
	
	private static final Gson _gson = new Gson();
}
