// Stand-in for the Bukkit server API (Minecraft 1.12): an online player, and the actions the
// server turns into events for him (crafting, placing, right-clicking, clicking slots, breaking).
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Dropper;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;

public class Player implements HumanEntity {
	private final String name;
	private final Location location;
	private final Inventory inventory = new Inventory(36, "Inventory");
	private Inventory open;
	public final List<String> messages = new ArrayList<String>();

	public Player(String name, Location location) {
		this.name = name;
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public Inventory getInventory() {
		return inventory;
	}

	public Inventory getOpenInventory() {
		return open;
	}

	public void sendMessage(String message) {
		System.out.println(name + " <- " + ChatColor.stripColor(message));
		messages.add(message);
	}

	/**
	 * Fires no InventoryOpenEvent, unlike Bukkit; only the previous inventory's close event.
	 */
	public void openInventory(Inventory inventory) {
		closeInventory();
		open = inventory;
		System.out.println(name + " opened \"" + inventory.getTitle() + "\"");
	}

	public void closeInventory() {
		Inventory closed = open;
		open = null;
		if (closed != null)
			fire(new InventoryCloseEvent(closed));
	}

	/** Crafts the nine materials, row by row, on a crafting table; gives the result, or null when no recipe matches. */
	public ItemStack craft(Material... grid) {
		for (ShapedRecipe recipe : Bukkit.getServer().getRecipes()) {
			if (recipe.matches(grid)) {
				ItemStack result = copy(recipe.getResult(), recipe.getResult().getAmount());
				inventory.addItem(result);
				return result;
			}
		}
		return null;
	}

	/** Places the block item of his inventory slot; a dropper takes the item's display name. */
	public void place(int slot, Block block) {
		ItemStack item = inventory.getItem(slot);
		if (item == null)
			throw new IllegalArgumentException("slot " + slot + " is empty");
		inventory.setItem(slot, item.getAmount() > 1 ? copy(item, item.getAmount() - 1) : null);
		block.setType(item.getType());
		if (item.getType() == Material.DROPPER && item.hasItemMeta()) {
			Dropper dropper = (Dropper) block.getState();
			dropper.setCustomName(item.getItemMeta().getDisplayName());
			dropper.update();
		}
	}

	public void use(Block block) {
		fire(new PlayerInteractEvent(this, Action.RIGHT_CLICK_BLOCK, block));
	}

	/** Shift-clicks a slot of the open inventory: unless cancelled, its item moves into his own. */
	public void click(int slot) {
		InventoryClickEvent event = new InventoryClickEvent(this, opened(), slot);
		ItemStack item = event.getCurrentItem();
		if (!fire(event) && item != null) {
			event.getInventory().setItem(slot, null);
			inventory.addItem(item);
		}
	}

	/** Puts the item of his slot into a slot of the open inventory: unless cancelled, the two swap. */
	public void put(int hisSlot, int slot) {
		InventoryClickEvent event = new InventoryClickEvent(this, opened(), slot);
		ItemStack item = event.getCurrentItem();
		if (!fire(event)) {
			event.getInventory().setItem(slot, inventory.getItem(hisSlot));
			inventory.setItem(hisSlot, item);
		}
	}

	/**
	 * Drops nothing itself, unlike a Bukkit block break.
	 */
	public void breakBlock(Block block) {
		if (!fire(new BlockBreakEvent(block)))
			block.setType(Material.AIR);
	}

	private Inventory opened() {
		if (open == null)
			throw new IllegalStateException("no inventory is open");
		return open;
	}

	private boolean fire(Event event) {
		Bukkit.getPluginManager().callEvent(event);
		return event.isCancelled();
	}

	private static ItemStack copy(ItemStack item, int amount) {
		ItemStack copy = new ItemStack(item.getType(), amount);
		if (item.hasItemMeta())
			copy.setItemMeta(item.getItemMeta());
		return copy;
	}
}
