// Stand-in for the Bukkit server API (Minecraft 1.12).
package org.bukkit.event.block;

public enum Action {
	RIGHT_CLICK_BLOCK
}
