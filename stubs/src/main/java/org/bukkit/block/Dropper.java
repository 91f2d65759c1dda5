// Stand-in for the Bukkit server API (Minecraft 1.12): a dropper's state; its inventory is
// titled with the block's custom name.
package org.bukkit.block;

import org.bukkit.Nameable;
import org.bukkit.inventory.Inventory;

public class Dropper extends BlockState implements Nameable {
	private String customName;

	Dropper(Block block) {
		super(block);
		customName = block.customName;
	}

	public String getCustomName() {
		return customName;
	}

	public void setCustomName(String name) {
		customName = name;
	}

	@Override
	public boolean update() {
		block.customName = customName;
		return true;
	}

	/**
	 * New and empty each call, unlike Bukkit.
	 */
	public Inventory getInventory() {
		return new Inventory(9, customName != null ? customName : "Dropper");
	}
}
