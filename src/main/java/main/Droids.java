/*
 * Turns named droppers into programmable droids on a Bukkit server. Crafting recipes make droppers
 * whose names mark one of five tiers, and right-clicking such a block opens a menu to edit its
 * program, fill its inventory, or start and stop it. Programs are rows of named paper slips:
 * closing the editor saves them under the block's string form plus ".data" in the plugin config,
 * and saves the droid's inventory under ".inven". A repeating task walks the executers list, uses
 * nextSlot as each droid's program counter, and runs the slip at that index. The maps getInven and
 * nextSlot and the executers list are shared by the menus, the close handler and the task, and
 * each reads the tier again from title text.
 */
package main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Nameable;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Dropper;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class Droids extends JavaPlugin implements Listener {
	
	
	/**
	 * Handles only the "Droid" command with no arguments, which opens the read-only catalogue of
	 * instruction slips.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		
		if (cmd.getName().equalsIgnoreCase("Droid")) {
			if (args.length == 0){
				// The sender must be a player; a console sender fails this cast with a
				// ClassCastException.
				Player p = (Player) sender;
				this.programs(p);
			}
		}
		
		// Returns false in every case, which Bukkit treats as an unsuccessful command.
		return false;
	}
	
	/**
	 * Program counter per droid block: the index into that block's ".data" list of the instruction
	 * the next tick will run. The value is reset to 0 by Stop, Repeat, Terminate and after the
	 * last slot.
	 */
	HashMap<Block, Integer> nextSlot = new HashMap<Block, Integer>();
	/**
	 * Builds a single paper item whose display name is the instruction text. The tick loop
	 * dispatches on that display name, so the exact spelling here is what a program matches
	 * against.
	 */
	public ItemStack get(String name) {
		ItemStack is = new ItemStack(Material.PAPER, 1);
		ItemMeta im = is.getItemMeta();
		im.setDisplayName(name);
		is.setItemMeta(im);
		return is;
	}
	/**
	 * Fills a 54-slot chest view with one slip per supported instruction and shows it to the
	 * player. The click handler lets players take copies from it.
	 */
	public void programs(Player p) {
		// The click handler matches this title exactly, ignoring case, to cancel clicks and hand
		// out copies.
		Inventory inv = Bukkit.createInventory(p, 54, "Droid-docs");
		inv.addItem(this.get("Repeat"));
		inv.addItem(this.get("Stop"));
		inv.addItem(this.get("Explode"));
		inv.addItem(this.get("Mine: North"));
		inv.addItem(this.get("Mine: South"));
		inv.addItem(this.get("Mine: West"));
		inv.addItem(this.get("Mine: East"));
		inv.addItem(this.get("Mine: Up"));
		inv.addItem(this.get("Move: North"));
		inv.addItem(this.get("Move: South"));
		inv.addItem(this.get("Move: West"));
		inv.addItem(this.get("Move: East"));
		inv.addItem(this.get("Shoot: North"));
		inv.addItem(this.get("Shoot: South"));
		inv.addItem(this.get("Shoot: West"));
		inv.addItem(this.get("Shoot: East"));
		inv.addItem(this.get("Shoot: Up"));
		inv.addItem(this.get("Plant: North"));
		inv.addItem(this.get("Plant: South"));
		inv.addItem(this.get("Plant: West"));
		inv.addItem(this.get("Plant: East"));
		// "Say: " slips broadcast whatever follows the prefix, so players rename a copy to change
		// the message.
		inv.addItem(this.get("Say: Example example"));
		
		p.openInventory(inv);
	}

	/**
	 * Registers the listeners, adds the five droid recipes and starts the interpreter task. Every
	 * recipe yields a dropper whose gray display name becomes the title that interact and the tick
	 * loop later read to find the tier.
	 */
	public void onEnable() {
		Bukkit.getPluginManager().registerEvents(this, this);
		
		// The gray prefix is part of the name, and later checks compare or search for
		// ChatColor.GRAY plus the tier word, so the color code must stay.
		ItemStack regularDroid = new ItemStack(Material.DROPPER, 1);
		ItemMeta regularIm = regularDroid.getItemMeta();
		regularIm.setDisplayName(ChatColor.GRAY + "Regular Droid");
		regularDroid.setItemMeta(regularIm);
		ShapedRecipe regularRecipe = new ShapedRecipe(regularDroid);
		// The grid is corners '*', edges '%', bottom corners 'V' and the centre 'B', so one
		// dropper sits in the middle surrounded by four rails and four redstone.
		regularRecipe.shape(new String[] {"*%*", "%B%", "V%V"});
		regularRecipe.setIngredient('*', Material.RAILS);
		regularRecipe.setIngredient('V', Material.RAILS);
		regularRecipe.setIngredient('%', Material.REDSTONE);
		regularRecipe.setIngredient('B', Material.DROPPER);
		this.getServer().addRecipe(regularRecipe);
		
		ItemStack advancedDroid = new ItemStack(Material.DROPPER, 1);
		ItemMeta advancedIm = advancedDroid.getItemMeta();
		advancedIm.setDisplayName(ChatColor.GRAY + "Advanced Droid");
		advancedDroid.setItemMeta(advancedIm);
		ShapedRecipe advancedRecipe = new ShapedRecipe(advancedDroid);
		advancedRecipe.shape(new String[] {"*%*", "%B%", "V%V"});
		advancedRecipe.setIngredient('*', Material.ACTIVATOR_RAIL);
		advancedRecipe.setIngredient('V', Material.ACTIVATOR_RAIL);
		advancedRecipe.setIngredient('%', Material.REDSTONE_COMPARATOR);
		advancedRecipe.setIngredient('B', Material.DROPPER);
		this.getServer().addRecipe(advancedRecipe);
		
		ItemStack highTechDroid = new ItemStack(Material.DROPPER, 1);
		ItemMeta highTechIm = highTechDroid.getItemMeta();
		highTechIm.setDisplayName(ChatColor.GRAY + "High-Tech Droid");
		highTechDroid.setItemMeta(highTechIm);
		ShapedRecipe highTechRecipe = new ShapedRecipe(highTechDroid);
		highTechRecipe.shape(new String[] {"*%*", "%B%", "V%V"});
		highTechRecipe.setIngredient('*', Material.ACTIVATOR_RAIL);
		highTechRecipe.setIngredient('V', Material.REDSTONE_ORE);
		highTechRecipe.setIngredient('%', Material.SHULKER_SHELL);
		highTechRecipe.setIngredient('B', Material.DROPPER);
		this.getServer().addRecipe(highTechRecipe);
		
		ItemStack topSecretDroid = new ItemStack(Material.DROPPER, 1);
		ItemMeta topSecretIm = topSecretDroid.getItemMeta();
		topSecretIm.setDisplayName(ChatColor.GRAY + "Top-Secret Droid");
		topSecretDroid.setItemMeta(topSecretIm);
		ShapedRecipe topSecretRecipe = new ShapedRecipe(topSecretDroid);
		topSecretRecipe.shape(new String[] {"*%*", "%B%", "V%V"});
		topSecretRecipe.setIngredient('*', Material.OBSERVER);
		topSecretRecipe.setIngredient('V', Material.EMERALD);
		topSecretRecipe.setIngredient('%', Material.SHULKER_SHELL);
		topSecretRecipe.setIngredient('B', Material.DROPPER);
		this.getServer().addRecipe(topSecretRecipe);
		
		ItemStack sciFiDroid = new ItemStack(Material.DROPPER, 1);
		ItemMeta sciFiIm = sciFiDroid.getItemMeta();
		sciFiIm.setDisplayName(ChatColor.GRAY + "Sci-fi Droid");
		sciFiDroid.setItemMeta(sciFiIm);
		ShapedRecipe sciFiRecipe = new ShapedRecipe(sciFiDroid);
		// This tier differs from the others in its top middle cell, 'Q', which needs a nether star
		// instead of the edge ingredient.
		sciFiRecipe.shape(new String[] {"*Q*", "%B%", "V%V"});
		sciFiRecipe.setIngredient('Q', Material.NETHER_STAR);
		sciFiRecipe.setIngredient('*', Material.DAYLIGHT_DETECTOR);
		sciFiRecipe.setIngredient('V', Material.OBSERVER);
		sciFiRecipe.setIngredient('%', Material.SHULKER_SHELL);
		sciFiRecipe.setIngredient('B', Material.DROPPER);
		this.getServer().addRecipe(sciFiRecipe);
		
		// Runs one program instruction per second for every executing droid
		Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
		      // The task runs on the main server thread every 20 ticks, starting at once, so world
		      // and config changes here need no locking.
		      @Override
		      public void run() {

		    	// Iterates a copy because instructions remove the current block from executers and
		    	// Move adds a new one. With the copy, a droid moved during this tick first runs
		    	// from its new block on the next tick.
		    	List<Block> running = new ArrayList<Block>(executers);
		    	for (int i = 0; i < running.size(); i++){
		    		Block b = running.get(i);
		    		// Puffs smoke at every running droid each tick as a visible sign that it is
		    		// executing.
		    		b.getLocation().getWorld().playEffect(b.getLocation(), Effect.SMOKE, 100);
		    		// Program storage is keyed by Block.toString(), so the key depends on the
		    		// block's position and changes when Move relocates the droid.
		    		List<ItemStack> dataItems = (List<ItemStack>) getConfig().getList(b+".data");
		    	    // A running droid with no saved program is destroyed: the block is removed and
		    	    // a power-1 explosion is made at its spot.
		    	    if (dataItems == null){
		    	    	executers.remove(b);
		    	    	b.setType(Material.AIR);
		    	    	b.getWorld().createExplosion(b.getLocation(), 1);
		    	    }else{
		    	    	// A droid seen for the first time gets counter 0 (the else branch below)
		    	    	// and runs nothing that tick. So after Execute, the first slip runs on the
		    	    	// second interpreter pass.
		    	    	if (nextSlot.containsKey(b)){
		    	    		int where = nextSlot.get(b);
		    	    		// The saved program has 9*tier entries and every advance stops at
		    	    		// 9*tier-1, so for a list saved by the editor the index stays in
		    	    		// range.
		    	    		ItemStack is = dataItems.get(where);
		    	    		// Only named paper counts as an instruction; the branches after the
		    	    		// dispatch destroy the droid for anything else.
		    	    		if (is.getType() == Material.PAPER){
		    	    			if (is.hasItemMeta()){
		    	    				String display = is.getItemMeta().getDisplayName();
			    	    			// The checks below are separate ifs rather than else-ifs, so
			    	    			// after a destroying branch the later checks still run on the
			    	    			// same name. Those branches use no continue, and they leave
			    	    			// the block out of executers so the shared advance is skipped.
			    	    			if (display.contains("Nuke")){
			    	    				executers.remove(b);
				    	    	    	b.setType(Material.AIR);
				    	    	    	b.getWorld().createExplosion(b.getLocation(), 14);
			    	    			}
				    	    		// Unlike the Nuke check, this match is exact apart from case,
				    	    		// and it blasts with power 4 instead of 14.
				    	    		if (display.equalsIgnoreCase("Explode")){
				    	    			executers.remove(b);
			    	    	    		b.setType(Material.AIR);
			    	    	    		b.getWorld().createExplosion(b.getLocation(), 4);
				    	    		}
				    	    		// Stops the droid and rewinds it. The continue skips the
				    	    		// shared advance so the counter stays at 0 for the next
				    	    		// Execute.
				    	    		if (display.equalsIgnoreCase("Stop")){
				    	    			executers.remove(b);
				    	    			nextSlot.put(b, 0);
				    	    			continue;
				    	    		}
				    	    		// Rewinds to slot 0 but keeps the droid in executers. The
				    	    		// continue stops the shared advance from moving the counter to
				    	    		// 1, so slot 0 runs on the next tick.
				    	    		if (display.equalsIgnoreCase("Repeat")){
				    	    			nextSlot.put(b, 0);
				    	    			continue;
				    	    		}
				    	    		// Plants a crop in the adjacent block in the given direction,
				    	    		// taking one seed from the droid's stored inventory.
				    	    		if (display.contains("Plant: ")){
				    	    			String face = display.replace("Plant: ", "");
				    	    			// Any other direction text destroys the droid with a
				    	    			// power-2 explosion, in the else branch.
				    	    			if (face.equalsIgnoreCase("North")||face.equalsIgnoreCase("South")||face.equalsIgnoreCase("West")||face.equalsIgnoreCase("East")||face.equalsIgnoreCase("Up")){
				    	    				// The block must still be a dropper here; its state
				    	    				// gives the inventory title used to find the tier.
				    	    				Dropper dropper = (Dropper)b.getState();
				    	    				// North is -Z, South +Z, West -X and East +X, and Up
				    	    				// is one block higher.
				    	    				Location toMove = null;
				    	    				if (face.equalsIgnoreCase("North"))
				    	    					toMove = new Location(b.getWorld(), b.getX(), b.getY(), b.getZ()-1);
				    	    				if (face.equalsIgnoreCase("South"))
				    	    					toMove = new Location(b.getWorld(), b.getX(), b.getY(), b.getZ()+1);
				    	    				if (face.equalsIgnoreCase("West"))
				    	    					toMove = new Location(b.getWorld(), b.getX()-1, b.getY(), b.getZ());
				    	    				if (face.equalsIgnoreCase("East"))
				    	    					toMove = new Location(b.getWorld(), b.getX()+1, b.getY(), b.getZ());
				    	    				if (face.equalsIgnoreCase("Up"))
				    	    					toMove = new Location(b.getWorld(), b.getX(), b.getY()+1, b.getZ());
				    	    				// The inventory is the list saved from the Inventory
				    	    				// Menu, and it is null if the droid's inventory was
				    	    				// never opened and closed.
				    	    				List<ItemStack> inven = (List<ItemStack>) getConfig().getList(b+".inven");
				    	    				boolean contains = false;
				    	    				if (inven != null){
				    	    					for (ItemStack probe : inven){
				    	    						// Any of these four crop items satisfies the check,
				    	    						// though only wheat seeds are consumed and planted
				    	    						// below.
				    	    						if (probe.getType() == Material.BEETROOT_SEEDS || probe.getType() == Material.SEEDS || probe.getType() == Material.CARROT || probe.getType() == Material.POTATO){
				    	    							contains = true;
				    	    							break;
				    	    						}
				    	    					}
				    	    				}
				    	    				// Planting also needs the target block to be air. When
				    	    				// either condition fails nothing happens and no
				    	    				// advance is made here, so the shared advance at the
				    	    				// end moves on.
				    	    				if (contains && toMove.getBlock().getType() == Material.AIR){
				    	    					Material seedType = null;
				    	    					List<ItemStack> newInven = new ArrayList<ItemStack>();
				    	    					boolean has = false;
				    	    					// Rebuilds the list, taking one from the first SEEDS
				    	    					// stack only. For example, [SEEDS x3, DIRT x1]
				    	    					// becomes [SEEDS x2, DIRT x1], and a SEEDS x1 stack
				    	    					// is dropped from the list entirely.
				    	    					for (ItemStack stack : inven){
				    	    						if (stack.getType() == Material.SEEDS){
				    	    							seedType = stack.getType();
				    	    							if (has == false){
				    	    								
				    	    								if (stack.getAmount()-1 == 0){
				    	    									has = true;
					    	    								continue;
				    	    								}
				    	    								newInven.add(new ItemStack(stack.getType(), stack.getAmount()-1));
				    	    								has = true;
				    	    							}else{
				    	    								newInven.add(stack);
				    	    							}
				    	    							
				    	    						}else{
				    	    							newInven.add(stack);
				    	    						}
				    	    					}
				    	    					// The new list is written back and saved to disk at
				    	    					// once, so the stored inventory is kept even if the
				    	    					// server stops right after.
				    	    					getConfig().set(b+".inven", newInven);
				    	    					saveConfig();
				    	    					// seedType is set only when a SEEDS stack was seen,
				    	    					// so wheat crops are placed only in that case.
				    	    					if (seedType == Material.SEEDS){
				    	    						toMove.getBlock().setType(Material.CROPS);
				    	    					}
				    	    					// Rows follow the tier: Regular 1, Advanced 2,
				    	    					// High-Tech 3, Top-Secret 4, Sci-fi 5. These are
				    	    					// found by searching the title for the gray tier
				    	    					// word.
				    	    					int slotRows = 1;
												
												if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"Advanced"))
													slotRows = 2;
												if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"High-Tech"))
													slotRows = 3;
												if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"Top-Secret"))
													slotRows = 4;
												if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"Sci-fi"))
													slotRows = 5;
												// The last slot is 9*rows-1, for example 17 for
												// Advanced. At the last slot the counter is left
												// alone and the shared advance below wraps it to 0
												// and stops the droid.
												if (where != 9*slotRows-1)
				    	    						nextSlot.put(b, where+1);
				    	    					
				    	    				}
				    	    			}else{
			    	    					// An unknown direction after the prefix destroys the
			    	    					// droid with a power-2 explosion.
			    	    					executers.remove(b);
			    	    	    	    	b.setType(Material.AIR);
			    	    	    	    	b.getWorld().createExplosion(b.getLocation(), 2);
				    	    			}
				    	    		}
				    	    		// Fires one arrow from the block beside the droid toward a
				    	    		// point ten blocks away and two up, using an arrow from the
				    	    		// stored inventory.
				    	    		if (display.contains("Shoot: ")){
				    	    			String face = display.replace("Shoot: ", "");
				    	    			if (face.equalsIgnoreCase("North")||face.equalsIgnoreCase("South")||face.equalsIgnoreCase("West")||face.equalsIgnoreCase("East")||face.equalsIgnoreCase("Up")){
				    	    				Dropper dropper = (Dropper)b.getState();
				    	    				Location toMove = null, target = null;
				    	    				if (face.equalsIgnoreCase("North")){
				    	    					toMove = new Location(b.getWorld(), b.getX(), b.getY(), b.getZ()-1);
				    	    					// Each target lies 10 blocks out along the facing
				    	    					// axis and 2 blocks higher than the droid, which
				    	    					// gives the shot an upward slant.
				    	    					target = new Location(b.getWorld(), b.getX(), b.getY()+2, b.getZ()-10);
				    	    				}
				    	    				if (face.equalsIgnoreCase("South")){
				    	    					toMove = new Location(b.getWorld(), b.getX(), b.getY(), b.getZ()+1);
				    	    					target = new Location(b.getWorld(), b.getX(), b.getY()+2, b.getZ()+10);
				    	    				}
				    	    				if (face.equalsIgnoreCase("West")){
				    	    					toMove = new Location(b.getWorld(), b.getX()-1, b.getY(), b.getZ());
				    	    					target = new Location(b.getWorld(), b.getX()-10, b.getY()+2, b.getZ());
				    	    				}
				    	    				if (face.equalsIgnoreCase("East")){
				    	    					toMove = new Location(b.getWorld(), b.getX()+1, b.getY(), b.getZ());
				    	    					target = new Location(b.getWorld(), b.getX()+10, b.getY()+2, b.getZ());
				    	    				}
				    	    				if (face.equalsIgnoreCase("Up")){
				    	    					// For Up the arrow spawns two blocks above the droid
				    	    					// rather than one, and the target is straight
				    	    					// overhead at +10.
				    	    					toMove = new Location(b.getWorld(), b.getX(), b.getY()+2, b.getZ());
				    	    					target = new Location(b.getWorld(), b.getX(), b.getY()+10, b.getZ());
				    	    				}
				    	    				// The stored inventory is scanned for any ARROW stack,
				    	    				// and no arrow is fired without one.
				    	    				List<ItemStack> inven = (List<ItemStack>) getConfig().getList(b+".inven");
				    	    				boolean contains = false;
				    	    				if (inven != null){
				    	    					for (ItemStack probe : inven){
				    	    						if (probe.getType() == Material.ARROW){
				    	    							contains = true;
				    	    							break;
				    	    						}
				    	    					}
				    	    				}
				    	    				// With an arrow present, one is removed, the list is
				    	    				// saved, the arrow is spawned and the counter is
				    	    				// advanced.
				    	    				if (contains){
				    	    					
				    	    					List<ItemStack> newInven = new ArrayList<ItemStack>();
				    	    					boolean has = false;
				    	    					// Takes one arrow from the first ARROW stack only,
				    	    					// dropping the stack when its count reaches 0, as
				    	    					// the seed removal does.
				    	    					for (ItemStack stack : inven){
				    	    						if (stack.getType() == Material.ARROW){
				    	    							if (has == false){
				    	    								if (stack.getAmount()-1 == 0){
				    	    									has = true;
					    	    								continue;
				    	    								}
				    	    								newInven.add(new ItemStack(stack.getType(), stack.getAmount()-1));
				    	    								has = true;
				    	    							}else{
				    	    								newInven.add(stack);
				    	    							}
				    	    							
				    	    						}else{
				    	    							newInven.add(stack);
				    	    						}
				    	    					}
				    	    					getConfig().set(b+".inven", newInven);
				    	    					saveConfig();
				    	    					// The direction is target minus spawn point. For
				    	    					// North that is (x, y+2, z-10) minus (x, y, z-1),
				    	    					// giving (0, 2, -9).
				    	    					Vector from = new Vector(toMove.getX(), toMove.getY(), toMove.getZ());
				    	    					Vector to = new Vector(target.getX(), target.getY(), target.getZ());
				    	    					Vector vector = to.subtract(from);
				    	    					// Spawns at the block beside the droid with speed 3
				    	    					// and spread 0, so the path has no random scatter.
				    	    					toMove.getWorld().spawnArrow(toMove, vector, 3, 0);
				    	    					int slotRows = 1;
												
												if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"Advanced"))
													slotRows = 2;
												if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"High-Tech"))
													slotRows = 3;
												if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"Top-Secret"))
													slotRows = 4;
												if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"Sci-fi"))
													slotRows = 5;
												if (where != 9*slotRows-1)
				    	    						nextSlot.put(b, where+1);
				    	    					
				    	    				}else{
				    	    					// Without arrows the instruction is skipped. The
				    	    					// counter advances and the continue skips the shared
				    	    					// advance.
				    	    					int slotRows = 1;
												
												if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"Advanced"))
													slotRows = 2;
												if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"High-Tech"))
													slotRows = 3;
												if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"Top-Secret"))
													slotRows = 4;
												if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"Sci-fi"))
													slotRows = 5;
												if (where != 9*slotRows-1)
				    	    						nextSlot.put(b, where+1);
				    	    					continue;
				    	    				}
				    	    			}else{
			    	    					// An unknown direction after the prefix destroys the
			    	    					// droid with a power-2 explosion.
			    	    					executers.remove(b);
			    	    	    	    	b.setType(Material.AIR);
			    	    	    	    	b.getWorld().createExplosion(b.getLocation(), 2);
				    	    			}
				    	    		}
				    	    		// Breaks the adjacent block and stores it as one item in the
				    	    		// droid's inventory, within the droid's capacity.
				    	    		if (display.contains("Mine: ")){
				    	    			String face = display.replace("Mine: ", "");
				    	    			if (face.equalsIgnoreCase("North")||face.equalsIgnoreCase("South")||face.equalsIgnoreCase("West")||face.equalsIgnoreCase("East")||face.equalsIgnoreCase("Up")){
			    	    					Dropper dropper = (Dropper)b.getState();
			    	    					Location toMove = null;
			    	    					if (face.equalsIgnoreCase("North"))
			    	    						toMove = new Location(b.getWorld(), b.getX(), b.getY(), b.getZ()-1);
			    	    					if (face.equalsIgnoreCase("South"))
			    	    						toMove = new Location(b.getWorld(), b.getX(), b.getY(), b.getZ()+1);
			    	    					if (face.equalsIgnoreCase("West"))
			    	    						toMove = new Location(b.getWorld(), b.getX()-1, b.getY(), b.getZ());
			    	    					if (face.equalsIgnoreCase("East"))
			    	    						toMove = new Location(b.getWorld(), b.getX()+1, b.getY(), b.getZ());
			    	    					if (face.equalsIgnoreCase("Up"))
			    	    						toMove = new Location(b.getWorld(), b.getX(), b.getY()+1, b.getZ());
			    	    					// Regular droids can only dig soft ground; all other
			    	    					// tiers take the else branch, which refuses only
			    	    					// obsidian and bedrock.
			    	    					if (dropper.getInventory().getTitle().contains("Regular")){
				    	    					// Grass, dirt, gravel, sand, farmland and soul sand
				    	    					// are the only blocks a Regular droid may dig. Any
				    	    					// other block destroys it with a power-1 explosion.
				    	    					if (toMove.getBlock().getType() == Material.GRASS || toMove.getBlock().getType() == Material.DIRT || toMove.getBlock().getType() == Material.GRAVEL || toMove.getBlock().getType() == Material.SAND || toMove.getBlock().getType() == Material.SOIL || toMove.getBlock().getType() == Material.SOUL_SAND){
				    	    						// Passing an empty list as the default means a droid
				    	    						// whose inventory was never saved starts from an
				    	    						// empty list here.
				    	    						List<ItemStack> inven = (List<ItemStack>) getConfig().getList(b+".inven", new ArrayList<ItemStack>());
				    	    						if (inven != null){
				    	    							List<ItemStack> newInven = new ArrayList<ItemStack>();
				    	    							// Capacity is 9 entries per tier, found from the
				    	    							// title words without the color prefix.
				    	    							int tier = 0;
				    	    							if (dropper.getInventory().getTitle().contains("Regular"))
				    	    								tier = 1;
				    	    							if (dropper.getInventory().getTitle().contains("Advanced"))
				    	    								tier = 2;
				    	    							if (dropper.getInventory().getTitle().contains("High-Tech"))
				    	    								tier = 3;
				    	    							if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"Top-Secret"))
				    	    								tier = 4;
				    	    							if (dropper.getInventory().getTitle().contains("Sci-fi"))
				    	    								tier = 5;
				    	    							// Capacity counts list entries, not items. A Regular
				    	    							// droid holding 9 entries has 9 >= 9*1, so it digs
				    	    							// nothing but still moves to the next slot.
				    	    							if (inven.size() >= 9*tier){
				    	    								int slotRows = 1;
															
															if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"Advanced"))
																slotRows = 2;
															if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"High-Tech"))
																slotRows = 3;
															if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"Top-Secret"))
																tier = 4;
															if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"Sci-fi"))
																slotRows = 5;
															if (where != 9*slotRows-1)
			    	    										nextSlot.put(b, where+1);
			    	    									// Writes back the unchanged list, so the stored
			    	    									// entry exists from here on even if it was missing
			    	    									// before.
			    	    									getConfig().set(b+".inven", inven);
			    	    									saveConfig();
			    	    									continue;
				    	    							}
				    	    							// Copies the old entries first so the mined item is
				    	    							// appended at the end.
				    	    							for (ItemStack entry : inven){
				    	    								newInven.add(entry);
				    	    							}

				    	    							// Air yields nothing and stays untouched; any other
				    	    							// block becomes a single item of the same material
				    	    							// and is replaced by air.
				    	    							Block ground = toMove.getBlock();
				    	    							if (ground.getType() != Material.AIR){
				    	    								// Each dig adds its own one-item stack, so ten
				    	    								// blocks of dirt take up ten entries of capacity
				    	    								// rather than one stack.
				    	    								newInven.add(new ItemStack(ground.getType(), 1));
				    	    								ground.setType(Material.AIR);
				    	    								
				    	    							}
				    	    							getConfig().set(b+".inven", newInven);
				    	    							saveConfig();
				    	    							int slotRows = 1;
														
														if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"Advanced"))
															slotRows = 2;
														if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"High-Tech"))
															tier = 3;
														if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"Top-Secret"))
															tier = 4;
														if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"Sci-fi"))
															slotRows = 5;
														// Advances unless this is the last slot, and the
														// continue skips the shared advance.
														if (where != 9*slotRows-1)
		    	    										nextSlot.put(b, where+1);
														continue;
				    	    						}else{
				    	    							int slotRows = 1;
														
														if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"Advanced"))
															slotRows = 2;
														if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"High-Tech"))
															slotRows = 3;
														if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"Top-Secret"))
															slotRows = 4;
														if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"Sci-fi"))
															slotRows = 5;
														
														if (where != 9*slotRows-1)
	    	    									nextSlot.put(b, where+1);
				    	    							
				    	    						}
				    	    					}else{
				    	    						// A Regular droid facing anything other than soft
				    	    						// ground destroys itself with a power-1 explosion.
				    	    						executers.remove(b);
				    	    						b.setType(Material.AIR);
				    	    						b.getWorld().createExplosion(b.getLocation(), 1);
				    	    					}
			    	    					}else{
			    	    						// Higher tiers can dig anything except obsidian and
			    	    						// bedrock; those destroy the droid with a power-2
			    	    						// explosion.
			    	    						if (toMove.getBlock().getType() == Material.OBSIDIAN || toMove.getBlock().getType() == Material.BEDROCK){
			    	    							executers.remove(b);
			    	    							b.setType(Material.AIR);
			    	    							b.getWorld().createExplosion(b.getLocation(), 2);
			    	    						}else{
			    	    							// From here on the steps are the same as the Regular
			    	    							// branch: read the inventory with an empty default,
			    	    							// check capacity, append one item for the dug block,
			    	    							// save and advance.
			    	    							List<ItemStack> inven = (List<ItemStack>) getConfig().getList(b+".inven", new ArrayList<ItemStack>());
			    	    							if (inven != null){
			    	    								List<ItemStack> newInven = new ArrayList<ItemStack>();
			    	    								int tier = 0;
			    	    								if (dropper.getInventory().getTitle().contains("Regular"))
			    	    									tier = 1;
			    	    								if (dropper.getInventory().getTitle().contains("Advanced"))
			    	    									tier = 2;
			    	    								if (dropper.getInventory().getTitle().contains("High-Tech"))
			    	    									tier = 3;
			    	    								if (dropper.getInventory().getTitle().contains("Top-Secret"))
			    	    									tier = 4;
			    	    								if (dropper.getInventory().getTitle().contains("Sci-fi"))
			    	    									tier = 5;
			    	    								// For example, a High-Tech droid can hold 27 entries
			    	    								// before digging stops.
			    	    								if (inven.size() >= 9*tier){
			    	    									int slotRows = 1;
															
															if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"Advanced"))
																slotRows = 2;
															if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"High-Tech"))
																slotRows = 3;
															if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"Top-Secret"))
																slotRows = 4;
															if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"Sci-fi"))
																slotRows = 5;
															if (where != 9*slotRows-1)
			    	    										nextSlot.put(b, where+1);
			    	    									getConfig().set(b+".inven", inven);
			    	    									saveConfig();
			    	    									continue;
			    	    								}
			    	    								for (ItemStack entry : inven){
			    	    									newInven.add(entry);
			    	    								}
		
			    	    								// The block is read again after the capacity check
			    	    								// so the current material is the one stored.
			    	    								Block ground = toMove.getBlock();
			    	    								if (ground.getType() != Material.AIR){
			    	    									newInven.add(new ItemStack(ground.getType(), 1));
			    	    									ground.setType(Material.AIR);
			    	    								}
			    	    								getConfig().set(b+".inven", newInven);
			    	    								saveConfig();
			    	    								int slotRows = 1;
														
														if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"Advanced"))
															slotRows = 2;
														if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"High-Tech"))
															slotRows = 3;
														if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"Top-Secret"))
															slotRows = 4;
														if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"Sci-fi"))
															slotRows = 5;
														if (where != 9*slotRows-1)
		    	    										nextSlot.put(b, where+1);
														continue;
			    	    							}else{
			    	    								int slotRows = 1;
														
														if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"Advanced"))
															slotRows = 2;
														if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"High-Tech"))
															slotRows = 3;
														if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"Top-Secret"))
															slotRows = 4;
														if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"Sci-fi"))
															slotRows = 5;
														if (where != 9*slotRows-1)
	    	    											nextSlot.put(b, where+1);
			    	    									
			    	    							}
			    	    						}
			    	    					}
		    	    					}
		    	    				}
		    	    				// Moves the droid one block in a direction, dropping it to the
		    	    				// ground if the target is open or stepping up one block if it
		    	    				// is blocked. Its program, inventory and name are carried to
		    	    				// the new block.
		    	    				if (display.contains("Move: ")){
		    	    					// The old block is taken out of executers first, so the
		    	    					// shared advance at the end of the loop is skipped for it.
		    	    					// The counter is carried over to the new block below.
		    	    					executers.remove(b);
		    	    					boolean cont = true;
		    	    					String face = display.replace("Move: ", "");
		    	    					// Move accepts only the four horizontal directions; "Up"
		    	    					// or anything else destroys the droid with a power-1
		    	    					// explosion.
		    	    					if (face.equalsIgnoreCase("North")||face.equalsIgnoreCase("South")||face.equalsIgnoreCase("West")||face.equalsIgnoreCase("East")){
		    	    						Location toMove = null;
		    	    						if (face.equalsIgnoreCase("North"))
		    	    							toMove = new Location(b.getWorld(), b.getX(), b.getY(), b.getZ()-1);
		    	    						if (face.equalsIgnoreCase("South"))
		    	    							toMove = new Location(b.getWorld(), b.getX(), b.getY(), b.getZ()+1);
		    	    						if (face.equalsIgnoreCase("West"))
		    	    							toMove = new Location(b.getWorld(), b.getX()-1, b.getY(), b.getZ());
		    	    						if (face.equalsIgnoreCase("East"))
		    	    							toMove = new Location(b.getWorld(), b.getX()+1, b.getY(), b.getZ());
		    	    						// An open target makes the droid fall: the loop below
		    	    						// searches downward for the lowest air block above
		    	    						// solid ground.
		    	    						if (toMove.getBlock().getType() == Material.AIR){
		    	    							Location landing = null;
		    	    							// Scans up to 254 blocks down. For example, with the
		    	    							// target at y=64 air, y=63 air and y=62 stone,
		    	    							// landing ends at y=63; if y=63 is already solid,
		    	    							// landing stays null and the droid stays at y=64.
		    	    							for (int depth = 1; depth < 255; depth ++){
		    	    								Location below = new Location(toMove.getWorld(), toMove.getBlockX(), toMove.getBlockY()-depth, toMove.getBlockZ());
		    	    								if (below.getBlock().getType() == Material.AIR)
		    	    									landing = below;
		    	    								else{
		    	    									if (landing != null)
		    	    										toMove = landing;
		    	    									break;
		    	    								}
		    	    							}
		    	    						}else{
		    	    							// A blocked target is climbed. The block one higher
		    	    							// must be air, otherwise the droid destroys itself
		    	    							// with a power-1 explosion and the move is
		    	    							// cancelled.
		    	    							toMove = new Location(toMove.getWorld(), toMove.getBlockX(), toMove.getBlockY()+1, toMove.getBlockZ());
		    	    							if (toMove.getBlock().getType() != Material.AIR){
		    	    								cont = false;
		    	    							    executers.remove(b);
		    	    							    b.setType(Material.AIR);
		    	    							    b.getWorld().createExplosion(b.getLocation(), 1);
		    	    							}
		    	    						}
		    	    						if (cont){
		    	    							// Both lists are read before the old keys are
		    	    							// cleared, because the config is keyed by block
		    	    							// position and the new block has a different key.
		    	    							List<ItemStack> data = (List<ItemStack>) getConfig().getList(b+".data");
				    	    					List<ItemStack> inven = (List<ItemStack>) getConfig().getList(b+".inven");
		    	    							// Setting null removes the old position's entries,
		    	    							// so the old spot no longer holds a program.
		    	    							getConfig().set(b+".data", null);
		    	    							saveConfig();
		    	    							getConfig().set(b+".inven", null);
		    	    							saveConfig();
		    	    							// The state is taken before the block is set to air,
		    	    							// so the custom name is still readable when it is
		    	    							// copied.
		    	    							Dropper dropper = (Dropper)b.getState();
		    	    							b.setType(Material.AIR);
		    	    							toMove.getBlock().setType(Material.DROPPER);
		    	    							Nameable named = (Nameable)toMove.getBlock().getState();
		    	    							// Copying the custom name keeps the inventory title,
		    	    							// which is how the tier and droid status are found
		    	    							// at the new block.
		    	    							named.setCustomName(dropper.getCustomName());
		    	    							((BlockState) named).update();
		    	    							// The saved lists are stored under the new block's
		    	    							// key, so later ticks and menus find them there.
		    	    							getConfig().set(toMove.getBlock()+".data", data);
		    	    							getConfig().set(toMove.getBlock()+".inven", inven);
		    	    							saveConfig();
		    	    							executers.remove(b);
		    	    							// Because the loop runs over a snapshot, the new
		    	    							// block first executes on the next tick.
		    	    							executers.add(toMove.getBlock());
		    	    							Dropper newDropper = (Dropper)toMove.getBlock().getState();
		    	    							// Tier is read again from the new dropper, which now
		    	    							// carries the copied name.
		    	    							int tier = 1;
		    	    							if (newDropper.getInventory().getTitle().contains(ChatColor.GRAY + "Advanced"))
		    	    								tier = 2;
		    	    							if (newDropper.getInventory().getTitle().contains(ChatColor.GRAY +"High-Tech"))
		    	    								tier = 3;
		    	    							if (newDropper.getInventory().getTitle().contains(ChatColor.GRAY +"Top-Secret"))
		    	    								tier = 4;
		    	    							if (newDropper.getInventory().getTitle().contains(ChatColor.GRAY +"Sci-fi"))
		    	    								tier = 5;
		    	    							// At the last slot the new block gets no counter
		    	    							// here, so its next pass goes through the
		    	    							// first-sight path, which sets it to 0.
		    	    							if (where != 9*tier-1)
      	    		    							nextSlot.put(toMove.getBlock(), where+1);
		    	    						}
		    	    					}else{
		    	    						executers.remove(b);
		    	    						b.setType(Material.AIR);
		    	    						b.getWorld().createExplosion(b.getLocation(), 1);
		    	    					}
		    	    					
		    	    				}
		    	    				// Sends the text after "Say: " to every player in the droid's
		    	    				// world who is closer than 25 blocks. The counter then
		    	    				// advances through the shared step.
		    	    				if (display.contains("Say: ")){
		    	    					for (Player p : Bukkit.getOnlinePlayers()){
		    	    						if (p.getWorld() == b.getWorld()){
		    	    							
		    	    							  double distance = p.getLocation().distance(b.getLocation());
		    	    							  // Distance is straight-line distance between the
		    	    							  // player's position and the block's corner.
		    	    							  if (distance < 25){
		    	    								  p.sendMessage(ChatColor.YELLOW + "[" + ChatColor.GOLD + "Droid" + ChatColor.YELLOW + "]" + ChatColor.WHITE + ": " + ChatColor.ITALIC + display.replace("Say: ", ""));
		    	    							  }
		    	    						}
		    	    					}
		    	    				}
		    	    			}else{
		    	    				// Paper with no item meta destroys the droid with a power-1
		    	    				// explosion.
		    	    				executers.remove(b);
		    	    	    		b.setType(Material.AIR);
		    	    	    		b.getWorld().createExplosion(b.getLocation(), 1);
		    	    			}
		    	    		}else{
		    	    			// Any non-paper slot destroys the droid with a power-2 explosion.
		    	    			// This includes the barriers the editor writes for empty slots.
		    	    			executers.remove(b);
		    	    	    	b.setType(Material.AIR);
		    	    	    	b.getWorld().createExplosion(b.getLocation(), 2);
		    	    		}
			    	    	// This is the shared advance for droids still running after their
			    	    	// instruction, such as Say, a skipped Plant or Mine, or a Shoot that
			    	    	// already advanced. Re-putting where+1 gives the same value, because
			    	    	// both use the local where.
			    	    	if (executers.contains(b)){
			    	    		Dropper dropper = (Dropper)b.getState();
			    	    		int tier = 1;
			    	    		if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"Advanced"))
									tier = 2;
			    	    		if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"High-Tech"))
									tier = 3;
			    	    		if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"Top-Secret"))
									tier = 4;
			    	    		if (dropper.getInventory().getTitle().contains(ChatColor.GRAY +"Sci-fi"))
									tier = 5;
			    	    		// For a Sci-fi droid, 9*5-1 = 44, so slot 44 is the last. After it
			    	    		// the counter wraps to 0 and the droid stops, so a program ends
			    	    		// unless it reaches a Repeat.
			    	    		if (where != 9*tier-1)
			    	    			nextSlot.put(b, where+1);
								else{
		    	    				nextSlot.put(b, 0);
			    	    			executers.remove(b);
			    	    		}
		    	    		}
		    	    	}else{
		    	    		// First sight of a running droid: sets the counter so execution starts
		    	    		// at slot 0 on the next tick.
		    	    		nextSlot.put(b, 0);
		    	    	}
		    	    }
		    	}
		      }
		    }, 0, 20);
		
		
	}
	
	/**
	 * Reports whether the text parses as a Java double. For example, "3.5", "-2" and "1e3" give
	 * true and "abc" gives false; a null argument throws NullPointerException from parseDouble
	 * instead of returning false.
	 */
	public static boolean isNumeric(String str)  
	{  
	  try  
	  {  
	    Double.parseDouble(str);  
	  }  
	  catch(NumberFormatException nfe)  
	  {  
	    return false;  
	  }  
	  return true;  
	}
	
	/**
	 * Saves whichever droid editor the player just closed, finding the droid through getInven and
	 * sizing the read by the tier word in the title.
	 */
	@EventHandler
	public void save(InventoryCloseEvent event){
		// The tier defaults to 1 when no tier word is found, so only the first 9 slots are read.
		int tier = 1;
		if (event.getInventory().getTitle().contains("Advanced"))
			tier = 2;
		if (event.getInventory().getTitle().contains("High-Tech"))
			tier = 3;
		if (event.getInventory().getTitle().contains("Top-Secret"))
			tier = 4;
		if (event.getInventory().getTitle().contains("Sci-fi"))
			tier = 5;
		// Program slots are saved by position. Every one of the 9*tier slots produces exactly one
		// entry, and that is the length the interpreter's counter relies on.
		if (event.getInventory().getTitle().contains("Program Menu")){
			// Empty slots are stored as barriers so instruction positions are kept
			List<ItemStack> items = new ArrayList<ItemStack>();
			for (int i = 0; i < 9*tier; i++){
				if (event.getInventory().getItem(i) != null){
					if (event.getInventory().getItem(i).getType() != Material.AIR)
						items.add(event.getInventory().getItem(i));
					else if (event.getInventory().getItem(i).getType() == Material.AIR)
						items.add(new ItemStack(Material.BARRIER, 1));
				}
				else
					items.add(new ItemStack(Material.BARRIER, 1));
			}
			// The key is the droid block that opened this inventory. If that inventory was never
			// recorded in getInven, the lookup gives null and the key becomes "null.data".
			getConfig().set(getInven.get(event.getInventory())+".data", items);
			saveConfig();
			return;
		}
		// Inventory contents are compacted: empty slots are skipped, so only real stacks are
		// stored and list size counts stacks for the Mine capacity check.
		if (event.getInventory().getTitle().contains("Inventory Menu")){
			List<ItemStack> items = new ArrayList<ItemStack>();
			for (int i = 0; i < 9*tier; i++){
				if (event.getInventory().getItem(i) != null){
					if (event.getInventory().getItem(i).getType() != Material.AIR)
						items.add(event.getInventory().getItem(i));
				}
			}
			getConfig().set(getInven.get(event.getInventory())+".inven", items);
			saveConfig();
			return;
		}
		
	}
	
	/**
	 * Blocks whose programs are running. The interpreter task reads this list each pass; Execute
	 * and Move add to it, and Stop, Terminate, explosions and program end remove from it.
	 */
	ArrayList<Block> executers = new ArrayList<Block>();
	
	/**
	 * Routes clicks in the plugin's own menus by their titles; clicks in all other inventories
	 * pass through.
	 */
	@EventHandler
	public void click(InventoryClickEvent event){
		// The catalogue cannot be rearranged; clicking a slip puts a copy in the player's own
		// inventory instead.
		if (event.getInventory().getTitle().equalsIgnoreCase("Droid-docs")){
			event.setCancelled(true);
			if (event.getCurrentItem() != null && event.getCurrentItem().getType() == Material.PAPER){
				event.getWhoClicked().getInventory().addItem(event.getCurrentItem());
				
			}
		}
		// The three-button droid menu is locked. Clicks on its paper, command block or chest open
		// the editor, start or stop the program, or open storage.
		if (event.getInventory().getTitle().contains("Droid Menu")){
			event.setCancelled(true);
			if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR)
				return;
			if (event.getCurrentItem().getType() == Material.PAPER){
				
				// The stored program may be null for a droid never programmed; the editor then
				// opens empty.
				List<ItemStack> dataItems = (List<ItemStack>) getConfig().getList(getInven.get(event.getInventory())+".data");
				event.getWhoClicked().closeInventory();
				// Rank stays 0 if the title has no tier word, and the editor's size is 9*rank.
				int rank = 0;
				if (event.getInventory().getTitle().contains("Regular"))
					rank = 1;
				if (event.getInventory().getTitle().contains("Advanced"))
					rank = 2;
				if (event.getInventory().getTitle().contains("High-Tech"))
					rank = 3;
				if (event.getInventory().getTitle().contains("Top-Secret"))
					rank = 4;
				if (event.getInventory().getTitle().contains("Sci-fi"))
					rank = 5;
				if (dataItems != null)
					this.program((Player)event.getWhoClicked(), dataItems, getInven.get(event.getInventory()), rank);
				else 
					this.program((Player)event.getWhoClicked(), null, getInven.get(event.getInventory()), rank);
				event.setCancelled(true);
			}
			else if (event.getCurrentItem().getType() == Material.COMMAND){
				if (event.getCurrentItem().hasItemMeta()){
					
					// Colors are stripped so the gray label matches the plain text.
					if (ChatColor.stripColor(event.getCurrentItem().getItemMeta().getDisplayName()).equalsIgnoreCase("Execute Program")){
						event.getWhoClicked().sendMessage(ChatColor.YELLOW + "[" + ChatColor.GOLD + "Droids"+ ChatColor.YELLOW +"]" + ChatColor.WHITE + ": " + ChatColor.ITALIC + "Starting program...");
						event.getWhoClicked().closeInventory();
						// The droid joins executers 20 ticks after the click rather than at once,
						// and then needs one more pass to set its counter before the first slip
						// runs.
						getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
						      @Override
						      public void run() {
						    	  executers.add(getInven.get(event.getInventory()));
						      }
						    }, 20);
					}else if (event.getCurrentItem().hasItemMeta()){
						// Stopping removes the droid and resets its counter to 0, so the next
						// Execute starts from the first slot.
						if (ChatColor.stripColor(event.getCurrentItem().getItemMeta().getDisplayName()).equalsIgnoreCase("Terminate Program")){
							event.getWhoClicked().sendMessage(ChatColor.YELLOW + "[" + ChatColor.GOLD + "Droids"+ ChatColor.YELLOW +"]" + ChatColor.WHITE + ": " + ChatColor.ITALIC + "Terminating program...");
							event.getWhoClicked().closeInventory();
							executers.remove(getInven.get(event.getInventory()));
							nextSlot.put(getInven.get(event.getInventory()), 0);
							// Schedules the removal again on each of the next nine ticks, for i
							// from 1 to 9.
							for (int i = 1; i < 10; i ++){
								getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
								      @Override
								      public void run() {
								    	  if (executers.contains(getInven.get(event.getInventory())))
								    		  executers.remove(getInven.get(event.getInventory()));
								      }
								}, i);
							}
						}
					}
				}
			}else if (event.getCurrentItem().getType() == Material.CHEST){
				int rank = 0;
				// Rank comes from the dropper block's own title rather than the menu's title.
				Dropper d = (Dropper)getInven.get(event.getInventory()).getState();
				if (d.getInventory().getTitle().contains("Regular"))
					rank = 1;
				if (d.getInventory().getTitle().contains("Advanced"))
					rank = 2;
				if (d.getInventory().getTitle().contains("High-Tech"))
					rank = 3;
				if (d.getInventory().getTitle().contains("Top-Secret"))
					rank = 4;
				if (d.getInventory().getTitle().contains("Sci-fi"))
					rank = 5;
				// A running droid's storage cannot be opened; the player gets a message and the
				// menu closes.
				if (executers.contains(getInven.get(event.getInventory()))){
					event.getWhoClicked().sendMessage(ChatColor.YELLOW + "[" + ChatColor.GOLD + "Droids"+ ChatColor.YELLOW +"]" + ChatColor.WHITE + ": " + ChatColor.ITALIC + "You must first terminate the program before attempting to enter the inventory!");
					event.getWhoClicked().closeInventory();
					
				}else{
					event.getWhoClicked().closeInventory();
					this.inventory((Player) event.getWhoClicked(), getInven.get(event.getInventory()), rank);
				}
			}
		}
		
	}
	
	/**
	 * Opens the storage editor for a droid, with one row per rank, filled from its saved ".inven"
	 * list, and records the inventory-to-block link that the close handler uses.
	 */
	public void inventory(Player p, Block b, int rank){
		String name = null;
		// The ID is the coordinates joined as text in x, z, y order. For example, x=10, z=-5, y=64
		// gives "10-564".
		if (rank == 1)
			name = "Regular Inventory Menu ID: " + b.getX() + b.getZ() + b.getY();
		if (rank == 2)
			name = "Advanced Inventory Menu ID: " + b.getX() + b.getZ() + b.getY();
		if (rank == 3)
			name = "High-Tech Inventory Menu ID: " + b.getX() + b.getZ() + b.getY();
		if (rank == 4)
			name = "Top-Secret Inventory Menu ID: " + b.getX() + b.getZ() + b.getY();
		if (rank == 5)
			name = "Sci-fi Inventory Menu ID: " + b.getX() + b.getZ() + b.getY();
		Inventory inv = Bukkit.createInventory(p, 9*rank, name);
		List<ItemStack> items = (List<ItemStack>) getConfig().getList(b+".inven");
		if (items != null){
			for (ItemStack is : items){
				// addItem fills the first free slots and may merge matching stacks, so stored
				// entries do not keep their slot positions.
				inv.addItem(is);
			}
			p.openInventory(inv);
		}else{
			p.openInventory(inv);
		}
		// Records which block this view belongs to; the close handler looks the droid up by this
		// inventory.
		getInven.put(inv, b);
		
	}
	/**
	 * Opens the program editor with one row per rank, placing each saved slip back in its original
	 * slot.
	 */
	public void program(Player p, List<ItemStack> items, Block b, int rank){
		String name = null;
		if (rank == 1)
			name = "Regular Program Menu ID: " + b.getX() + b.getZ() + b.getY();
		if (rank == 2)
			name = "Advanced Program Menu ID: " + b.getX() + b.getZ() + b.getY();
		if (rank == 3)
			name = "High-Tech Program Menu ID: " + b.getX() + b.getZ() + b.getY();
		if (rank == 4)
			name = "Top-Secret Program Menu ID: " + b.getX() + b.getZ() + b.getY();
		if (rank == 5)
			name = "Sci-fi Program Menu ID: " + b.getX() + b.getZ() + b.getY();
		Inventory inv = Bukkit.createInventory(p, 9*rank, name);
		if (items != null){
			int where = 0;
			for (ItemStack is : items){
				// Barriers stand for empty slots, so they are shown as air; the other entries go
				// back to their index, which keeps instruction positions.
				if (is.getType() == Material.BARRIER){
					inv.setItem(where, new ItemStack(Material.AIR, 1));
				}else
					inv.setItem(where, is);
				where ++;
			}
		}
		p.openInventory(inv);
		getInven.put(inv, b);
	}
	/**
	 * Links each opened menu inventory to the droid block it belongs to, so click and close
	 * handlers can find the droid from the inventory alone.
	 */
	HashMap<Inventory, Block> getInven = new HashMap<Inventory, Block>();
	/**
	 * Builds the droid's main menu: Program paper in slot 0, the run toggle in slot 4 and
	 * Inventory chest in slot 8, all in a single row whatever the rank.
	 */
	public void openGUI(Player p, Block b, int rank){
		String name = null;
		if (rank == 1)
			name = "Regular Droid Menu ID: " + b.getX() + b.getZ() + b.getY();
		if (rank == 2)
			name = "Advanced Droid Menu ID: " + b.getX() + b.getZ() + b.getY();
		if (rank == 3)
			name = "High-Tech Droid Menu ID: " + b.getX() + b.getZ() + b.getY();
		if (rank == 4)
			name = "Top-Secret Droid Menu ID: " + b.getX() + b.getZ() + b.getY();
		if (rank == 5)
			name = "Sci-fi Droid Menu ID: " + b.getX() + b.getZ() + b.getY();
		Inventory inv = Bukkit.createInventory(p, 9, name);
		ItemStack programItem = new ItemStack(Material.PAPER, 1);
		ItemMeta programMeta = programItem.getItemMeta();
		programMeta.setDisplayName(ChatColor.GRAY + "Program");
		programItem.setItemMeta(programMeta);
		inv.setItem(0, programItem);
		
		ItemStack inventoryItem = new ItemStack(Material.CHEST, 1);
		ItemMeta inventoryMeta = inventoryItem.getItemMeta();
		inventoryMeta.setDisplayName(ChatColor.GRAY + "Inventory");
		inventoryItem.setItemMeta(inventoryMeta);
		inv.setItem(8, inventoryItem);
		
		ItemStack executeItem = new ItemStack(Material.COMMAND, 1);
		ItemMeta executeMeta = executeItem.getItemMeta();
		// The command block is labelled for the droid's current state, so the same slot both
		// starts and stops the program.
		if (executers.contains(b))
			executeMeta.setDisplayName(ChatColor.GRAY + "Terminate Program");
		else
			executeMeta.setDisplayName(ChatColor.GRAY + "Execute Program");
		executeItem.setItemMeta(executeMeta);
		inv.setItem(4, executeItem);
		p.openInventory(inv);
		getInven.put(inv, b);
	}
	/**
	 * Opens the droid menu when a player right-clicks a droid dropper, sending each recognised
	 * title to openGUI with its rank.
	 */
	@EventHandler
	public void interact(PlayerInteractEvent event){
		if (event.getAction() == Action.RIGHT_CLICK_BLOCK){
			if (event.getClickedBlock().getType() == Material.DROPPER){
				Dropper d = (Dropper)event.getClickedBlock().getState();
				// Titles must match the gray droid names exactly, apart from case. Other droppers,
				// even with a similar name, keep their normal behavior because the event is only
				// cancelled on a match.
				if (d.getInventory().getTitle().equalsIgnoreCase(ChatColor.GRAY + "Regular Droid")){
					// Cancelling the event keeps the dropper's own inventory screen from opening
					// over the droid menu.
					event.setCancelled(true);
					this.openGUI(event.getPlayer(), event.getClickedBlock(), 1);
				}
				else if (d.getInventory().getTitle().equalsIgnoreCase(ChatColor.GRAY + "Advanced Droid")){
					event.setCancelled(true);
					this.openGUI(event.getPlayer(), event.getClickedBlock(), 2);
				}
				else if (d.getInventory().getTitle().equalsIgnoreCase(ChatColor.GRAY + "High-Tech Droid")){
					event.setCancelled(true);
					this.openGUI(event.getPlayer(), event.getClickedBlock(), 3);
				}else if (d.getInventory().getTitle().equalsIgnoreCase(ChatColor.GRAY + "Sci-fi Droid")){
					event.setCancelled(true);
					this.openGUI(event.getPlayer(), event.getClickedBlock(), 5);
				}else if (d.getInventory().getTitle().equalsIgnoreCase(ChatColor.GRAY + "Top-Secret Droid")){
					event.setCancelled(true);
					this.openGUI(event.getPlayer(), event.getClickedBlock(), 4);
				}
			}
		}
	}
	/**
	 * On breaking a block whose dropper title contains "Droid" once colors are stripped, drops a
	 * dropper item named with that title so the droid tier can be placed again.
	 */
	@EventHandler
	public void remove(BlockBreakEvent event){
		if (event.getBlock().getType() == Material.DROPPER){
			Dropper d = (Dropper)event.getBlock().getState();
			if (ChatColor.stripColor(d.getInventory().getTitle()).contains("Droid")){
				event.getBlock().getDrops().clear();
				ItemStack droidItem = new ItemStack(Material.DROPPER, 1);
				ItemMeta droidMeta = droidItem.getItemMeta();
				// The full title is reused with its color codes, so the dropped item's name is the
				// same gray name the recipes give and interact matches.
				droidMeta.setDisplayName(d.getInventory().getTitle());
				droidItem.setItemMeta(droidMeta);
				event.getBlock().getLocation().getWorld().dropItemNaturally(event.getBlock().getLocation(), droidItem);
			}
		}
	}
}
