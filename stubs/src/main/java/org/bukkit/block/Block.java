// Stand-in for the Bukkit server API (Minecraft 1.12): one block of a world, the same object
// for its position.
package org.bukkit.block;

import java.util.ArrayList;
import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

public class Block {
	private final World world;
	private final int x, y, z;
	private Material type;
	String customName;

	public Block(World world, int x, int y, int z, Material type) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
		this.type = type;
	}

	public Material getType() {
		return type;
	}

	public void setType(Material type) {
		this.type = type;
		customName = null;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public World getWorld() {
		return world;
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	public BlockState getState() {
		return type == Material.DROPPER ? new Dropper(this) : new BlockState(this);
	}

	/**
	 * One item of the block's own type; in Bukkit grass, for example, drops dirt.
	 */
	public Collection<ItemStack> getDrops() {
		Collection<ItemStack> drops = new ArrayList<ItemStack>();
		if (type != Material.AIR)
			drops.add(new ItemStack(type, 1));
		return drops;
	}

	@Override
	public String toString() {
		return "Block{" + world.getName() + "," + x + "," + y + "," + z + "}";
	}
}
