// Stand-in for the Bukkit server API (Minecraft 1.12): a flat world, grass at y=60, dirt below,
// bedrock at 0 and air above and below. Explosions, arrows and dropped items are printed and kept.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class World {
	private final String name;
	private final Map<String, Block> blocks = new HashMap<String, Block>();
	public final List<String> happened = new ArrayList<String>();

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Block getBlockAt(int x, int y, int z) {
		String key = x + "," + y + "," + z;
		Block block = blocks.get(key);
		if (block == null) {
			Material ground = y == 60 ? Material.GRASS : y > 0 && y < 60 ? Material.DIRT : y == 0 ? Material.BEDROCK : Material.AIR;
			block = new Block(this, x, y, z, ground);
			blocks.put(key, block);
		}
		return block;
	}

	/**
	 * Shows nothing, unlike Bukkit.
	 */
	public void playEffect(Location location, Effect effect, int data) {
	}

	/**
	 * Logs only and returns true; Bukkit's explosion also breaks blocks.
	 */
	public boolean createExplosion(Location location, float power) {
		tell("explosion at " + location + " with power " + power);
		return true;
	}

	public void spawnArrow(Location location, Vector direction, float speed, float spread) {
		tell("arrow from " + location + " towards " + direction);
	}

	public void dropItemNaturally(Location location, ItemStack item) {
		tell("dropped " + item + " at " + location);
	}

	private void tell(String line) {
		System.out.println(line);
		happened.add(line);
	}
}
