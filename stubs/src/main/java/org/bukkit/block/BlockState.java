// Stand-in for the Bukkit server API (Minecraft 1.12): a snapshot of a block.
package org.bukkit.block;

public class BlockState {
	protected final Block block;

	BlockState(Block block) {
		this.block = block;
	}

	/**
	 * Writes nothing back, unlike Bukkit.
	 */
	public boolean update() {
		return true;
	}
}
