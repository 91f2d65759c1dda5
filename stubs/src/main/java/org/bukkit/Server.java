// Stand-in for the Bukkit server API (Minecraft 1.12): one flat world, its online players,
// recipes, a plug-in manager and a scheduler, advanced 20 ticks a second.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private final World world = new World("world");
	private final List<Player> players = new ArrayList<Player>();
	private final List<ShapedRecipe> recipes = new ArrayList<ShapedRecipe>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();

	public Server() {
		Bukkit.setServer(this);
	}

	public World getWorld() {
		return world;
	}

	/**
	 * The live list; Bukkit's online players are unmodifiable.
	 */
	public List<Player> getOnlinePlayers() {
		return players;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public boolean addRecipe(ShapedRecipe recipe) {
		return recipes.add(recipe);
	}

	public List<ShapedRecipe> getRecipes() {
		return recipes;
	}

	public void runTicks(int ticks) {
		for (int i = 0; i < ticks; i++)
			scheduler.tick();
	}
}
