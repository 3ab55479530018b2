/*
 * Case-insensitive enum lookup by constant name that returns null when nothing matches.
 */
package com.torsara.player.util;

public class EnumConverter {

	public static <T extends Enum<?>> T valueOf(final Class<T> enumeration, final String name) {
		T result = null;
		for (T value : enumeration.getEnumConstants()) {
			// "red" matches constant RED; a null name never matches, so null is returned.
			if (value.name().equalsIgnoreCase(name)) {
				result = value;
				break;
			}
		}
		return result;
	}

}
