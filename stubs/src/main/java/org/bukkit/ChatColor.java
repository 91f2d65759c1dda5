// Stand-in for the Bukkit server API (Minecraft 1.12): the chat colour codes Droids uses.
package org.bukkit;

public enum ChatColor {
	GOLD('6'), GRAY('7'), YELLOW('e'), WHITE('f'), ITALIC('o');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}

	/**
	 * Strips § before any character; Bukkit only before colour codes.
	 */
	public static String stripColor(String text) {
		return text == null ? null : text.replaceAll("\u00a7.", "");
	}
}
