// Stand-in for the Bukkit server API (Minecraft 1.12).
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);
}
