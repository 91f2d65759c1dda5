// Stand-in for the Bukkit server API (Minecraft 1.12).
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public interface HumanEntity extends CommandSender {
	Inventory getInventory();

	void openInventory(Inventory inventory);

	void closeInventory();
}
