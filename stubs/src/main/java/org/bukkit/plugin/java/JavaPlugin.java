// Stand-in for the Bukkit server API (Minecraft 1.12): the base of a plug-in's main class.
package org.bukkit.plugin.java;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {
	/**
	 * This starts empty, whereas Bukkit loads it from config.yml.
	 */
	private final FileConfiguration config = new FileConfiguration();

	public Server getServer() {
		return Bukkit.getServer();
	}

	public FileConfiguration getConfig() {
		return config;
	}

	/** The configuration stays in memory for the server's run. */
	public void saveConfig() {
	}

	public void onEnable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
