// Stand-in for the Bukkit server API (Minecraft 1.12): hands on to the one server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
	private static Server server;

	private Bukkit() {
	}

	static void setServer(Server server) {
		Bukkit.server = server;
	}

	public static Server getServer() {
		return server;
	}

	public static PluginManager getPluginManager() {
		return server.getPluginManager();
	}

	public static Collection<Player> getOnlinePlayers() {
		return server.getOnlinePlayers();
	}

	/**
	 * The holder is ignored here; Bukkit makes it the inventory's holder.
	 */
	public static Inventory createInventory(Player holder, int size, String title) {
		return new Inventory(size, title);
	}
}
