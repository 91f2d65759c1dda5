// Stand-in for the Bukkit server API (Minecraft 1.12).
package org.bukkit.event;

public interface Listener {
}
