// Stand-in for the Bukkit server API (Minecraft 1.12).
package org.bukkit;

public enum Effect {
	SMOKE
}
