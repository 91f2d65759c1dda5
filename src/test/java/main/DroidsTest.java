/*
 * Exercises the Droids plug-in end to end on an in-memory server whose world is flat, with grass
 * at y=60. Each test gets a fresh server, plug-in and player Steve from start, then acts only
 * through Steve: he crafts, places a droid, opens its menu, clicks slots and advances the
 * scheduler by ticks. The helpers build on each other: droid places and programs a droid through
 * lay and open, and run presses the execute slot and then ticks. The checks read chat through
 * said, slots through names and world events through exploded.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.Before;
import org.junit.Test;

public class DroidsTest {
	private Server server;
	private World world;
	/**
	 * Steve stands at (0, 61, 5), one block above the grass and a few blocks from the origin, so
	 * Say from droids placed near it reaches him.
	 */
	private Player steve;

	@Before
	public void start() throws Exception {
		// The constructor hands itself to Bukkit.setServer, so a new server per test also replaces
		// the static one that Player routes its events through.
		server = new Server();
		world = server.getWorld();
		server.getPluginManager().loadPlugin(getClass().getClassLoader());
		steve = new Player("Steve", new Location(world, 0, 61, 5));
		server.getOnlinePlayers().add(steve);
	}

	/**
	 * getItemMeta hands back a copy, so the renamed meta has to be set back on the stack or the
	 * name would be lost.
	 */
	private static ItemStack item(Material type, int amount, String name) {
		ItemStack is = new ItemStack(type, amount);
		ItemMeta im = is.getItemMeta();
		im.setDisplayName(name);
		is.setItemMeta(im);
		return is;
	}

	/** Places a droid and lays its program: a name makes a paper, an item stays as it is, null leaves the slot empty. */
	private Block droid(String tier, int x, int y, int z, Object... program) {
		// Slot 35, the last of Steve's 36, serves as his hand: place turns the block into a
		// dropper whose custom name is the item's display name, such as "§7Regular Droid".
		Block b = world.getBlockAt(x, y, z);
		steve.getInventory().setItem(35, item(Material.DROPPER, 1, ChatColor.GRAY + tier + " Droid"));
		steve.place(35, b);
		// Menu slot 0 opens the program; without program arguments the droid keeps an empty one,
		// which aBrokenProgramExplodes relies on.
		if (program.length > 0)
			lay(open(b, 0), program);
		return b;
	}

	private void lay(Inventory menu, Object... items) {
		// The array index is the menu slot, so a null entry leaves a gap at that slot, as in "Say:
		// a", null, "Stop".
		for (int slot = 0; slot < items.length; slot++) {
			if (items[slot] != null) {
				steve.getInventory().setItem(35, items[slot] instanceof String ? item(Material.PAPER, 1, (String) items[slot]) : (ItemStack) items[slot]);
				// put swaps, so whatever sat in the menu slot comes back into slot 35 and is
				// overwritten by the next item.
				steve.put(35, slot);
			}
		}
		// Closing fires InventoryCloseEvent for the menu; called with no items, lay only opens and
		// closes it.
		steve.closeInventory();
	}

	private Inventory open(Block droid, int menuSlot) {
		steve.use(droid);
		// A negative slot returns the menu itself; otherwise the clicked slot decides what is open
		// afterwards, and null means nothing opened, as for a locked inventory or a plain dropper.
		if (menuSlot >= 0)
			steve.click(menuSlot);
		return steve.getOpenInventory();
	}

	private void run(Block droid, int seconds) {
		// Slot 4 is the Execute/Terminate button, and the server advances 20 ticks for each second
		// asked for.
		open(droid, 4);
		server.runTicks(20 * seconds);
	}

	private List<String> said(Player p) {
		List<String> lines = new ArrayList<String>();
		// Colour codes are stripped, so a line reads as "[Droid]: Hello".
		for (String message : p.messages)
			lines.add(ChatColor.stripColor(message));
		return lines;
	}

	private String names(Inventory inv) {
		String names = "";
		for (int slot = 0; slot < inv.getSize(); slot++)
			names += inv.getItem(slot) == null ? "|" : inv.getItem(slot).getType() + " " + inv.getItem(slot).getItemMeta().getDisplayName() + "|";
		return names;
	}

	private boolean exploded(Block b, float power) {
		// Both must hold: the block is gone and the world logged that exact explosion; a droid at
		// (30, 61, 0) with power 1 must log "explosion at 30.0, 61.0, 0.0 with power 1.0".
		return b.getType() == Material.AIR && world.happened.contains("explosion at " + b.getLocation() + " with power " + power);
	}

	@Test
	public void enablesRecipesAndDocs() {
		List<String> results = new ArrayList<String>();
		for (ShapedRecipe recipe : server.getRecipes())
			results.add(recipe.getResult().getType() + " " + recipe.getResult().getItemMeta().getDisplayName());
		// Five recipes, one per tier, in the order the server received them.
		assertEquals("[DROPPER \u00a77Regular Droid, DROPPER \u00a77Advanced Droid, DROPPER \u00a77High-Tech Droid, DROPPER \u00a77Top-Secret Droid, DROPPER \u00a77Sci-fi Droid]", results.toString());
		server.getPluginManager().dispatchCommand(steve, "/droid");
		Inventory docs = steve.getOpenInventory();
		assertEquals("Droid-docs", docs.getTitle());
		// startsWith, since the docs menu has more slots than these entries; the trailing "||"
		// checks that the slot after Say is empty.
		assertTrue(names(docs).startsWith("PAPER Repeat|PAPER Stop|PAPER Explode|PAPER Mine: North|PAPER Mine: South|PAPER Mine: West|PAPER Mine: East|PAPER Mine: Up|"
				+ "PAPER Move: North|PAPER Move: South|PAPER Move: West|PAPER Move: East|PAPER Shoot: North|PAPER Shoot: South|PAPER Shoot: West|PAPER Shoot: East|PAPER Shoot: Up|"
				+ "PAPER Plant: North|PAPER Plant: South|PAPER Plant: West|PAPER Plant: East|PAPER Say: Example example||"));
	}

	@Test
	public void craftsADroidFromItsGridOnly() {
		Material r = Material.RAILS, s = Material.REDSTONE;
		// The grid goes row by row: rails at the corners, redstone on the edges, a dropper in the
		// middle.
		assertEquals("\u00a77Regular Droid", steve.craft(r, s, r, s, Material.DROPPER, s, r, s, r).getItemMeta().getDisplayName());
		// craft puts the result into the first empty slot, slot 0 of Steve's empty inventory.
		assertEquals(Material.DROPPER, steve.getInventory().getItem(0).getType());
		// A chest in the middle matches no recipe, so craft returns null.
		assertNull(steve.craft(r, s, r, s, Material.CHEST, s, r, s, r));
	}

	@Test
	public void docsGiveACopyOfAPaper() {
		server.getPluginManager().dispatchCommand(steve, "/droid");
		// Slot 3 of the docs is "Mine: North"; Steve gets it in his slot 0 while the docs keep
		// theirs.
		steve.click(3);
		assertEquals("Mine: North", steve.getInventory().getItem(0).getItemMeta().getDisplayName());
		assertEquals("Mine: North", steve.getOpenInventory().getItem(3).getItemMeta().getDisplayName());
	}

	@Test
	public void aDroidOpensItsMenu() {
		Inventory menu = open(droid("Regular", 0, 61, 0), -1);
		assertTrue(menu.getTitle().startsWith("Regular Droid Menu ID: "));
		assertEquals("PAPER \u00a77Program||||COMMAND \u00a77Execute Program||||CHEST \u00a77Inventory|", names(menu));
		assertTrue(open(droid("Sci-fi", 3, 61, 0), -1).getTitle().startsWith("Sci-fi Droid Menu ID: "));
		steve.closeInventory();
		// A dropper set directly has no custom name, so right-clicking it must open nothing.
		world.getBlockAt(6, 61, 0).setType(Material.DROPPER);
		assertNull(open(world.getBlockAt(6, 61, 0), -1));
	}

	@Test
	public void aProgramKeepsItsSlots() {
		Block regular = droid("Regular", 0, 61, 0, "Say: a", null, "Stop");
		assertEquals("PAPER Say: a||PAPER Stop|||||||", names(open(regular, 0)));
		steve.closeInventory();
		// A Sci-fi program has 45 slots; only the last, 44, is filled.
		Object[] program = new Object[45];
		program[44] = "Repeat";
		Inventory sciFi = open(droid("Sci-fi", 3, 61, 0, program), 0);
		assertEquals(45, sciFi.getSize());
		assertEquals("Repeat", sciFi.getItem(44).getItemMeta().getDisplayName());
	}

	@Test
	public void aDroidKeepsItsInventoryAndLocksItWhileRunning() {
		Block b = droid("Regular", 0, 61, 0, "Say: busy", "Repeat");
		// Menu slot 8 opens the droid's own inventory, here given five arrows.
		lay(open(b, 8), new ItemStack(Material.ARROW, 5));
		assertEquals(5, open(b, 8).getItem(0).getAmount());
		steve.closeInventory();
		run(b, 2);
		// Once running, the inventory no longer opens and Steve is told why instead.
		assertNull(open(b, 8));
		assertTrue(said(steve).contains("[Droids]: You must first terminate the program before attempting to enter the inventory!"));
	}

	@Test
	public void executeStartsASecondLaterAndTerminateStops() {
		Block b = droid("Regular", 0, 61, 0, "Say: tick", "Repeat");
		open(b, 4);
		assertTrue(said(steve).contains("[Droids]: Starting program..."));
		// 19 ticks fall just short of the one-second start delay, so the button still reads
		// Execute.
		server.runTicks(19);
		assertEquals("\u00a77Execute Program", open(b, -1).getItem(4).getItemMeta().getDisplayName());
		server.runTicks(1);
		assertEquals("\u00a77Terminate Program", open(b, -1).getItem(4).getItemMeta().getDisplayName());
		server.runTicks(60);
		steve.click(4);
		// Counts messages so far; after Terminate the repeating Say must add none in the next 100
		// ticks.
		int ticks = steve.messages.size();
		server.runTicks(100);
		assertEquals(ticks, steve.messages.size());
		assertEquals("\u00a77Execute Program", open(b, -1).getItem(4).getItemMeta().getDisplayName());
	}

	@Test
	public void everyRunningDroidTakesOneStepASecond() {
		Block walker = droid("Regular", 0, 61, 0, "Move: North", "Say: walked", "Stop"), talker = droid("Regular", 10, 61, 0, "Say: talked", "Stop");
		open(walker, 4);
		open(talker, 4);
		// The talker's Say is its first instruction while the walker's comes after a Move, so
		// after three seconds only the talker has spoken.
		server.runTicks(60);
		assertEquals("[[Droids]: Starting program..., [Droids]: Starting program..., [Droid]: talked]", said(steve).toString());
	}

	@Test
	public void sayReachesOnlyPlayersWithin25Blocks() {
		// Alex is 24 blocks from the droid at the origin and Sam 26, just either side of the
		// 25-block range.
		Player near = new Player("Alex", new Location(world, 0, 61, 24)), far = new Player("Sam", new Location(world, 0, 61, 26));
		server.getOnlinePlayers().add(near);
		server.getOnlinePlayers().add(far);
		run(droid("Regular", 0, 61, 0, "Say: Hello", "Stop"), 4);
		assertEquals("[[Droid]: Hello]", said(near).toString());
		assertTrue(far.messages.isEmpty());
	}

	@Test
	public void aProgramEndsAfterItsLastSlot() {
		Block b = droid("Regular", 0, 61, 0, "Say: 1", "Say: 2", "Say: 3", "Say: 4", "Say: 5", "Say: 6", "Say: 7", "Say: 8", "Say: 9");
		// Nine Say slots fill a Regular program; 14 seconds cover them all, then the button must
		// read Execute again.
		run(b, 14);
		assertEquals("[[Droids]: Starting program..., [Droid]: 1, [Droid]: 2, [Droid]: 3, [Droid]: 4, [Droid]: 5, [Droid]: 6, [Droid]: 7, [Droid]: 8, [Droid]: 9]", said(steve).toString());
		assertEquals("\u00a77Execute Program", open(b, -1).getItem(4).getItemMeta().getDisplayName());
		// An empty failure list means no scheduled task threw.
		assertTrue(server.getScheduler().failures.isEmpty());
	}

	@Test
	public void moveCarriesTheDroidOverGroundAndLedges() {
		Block b = droid("Regular", 0, 61, 0, "Move: North", "Say: moved", "Stop");
		// A hole far below the target column does not stop the move, since the ground at y=60 is
		// still there.
		world.getBlockAt(0, 50, -1).setType(Material.AIR);
		lay(open(b, 8), new ItemStack(Material.SEEDS, 3));
		run(b, 5);
		Block moved = world.getBlockAt(0, 61, -1);
		assertEquals(Material.AIR, b.getType());
		assertTrue(open(moved, -1).getTitle().startsWith("Regular Droid Menu ID: "));
		assertTrue(said(steve).contains("[Droid]: moved"));
		// The moved droid keeps its program and its three seeds.
		assertEquals("PAPER Move: North|PAPER Say: moved|PAPER Stop|||||||", names(open(moved, 0)));
		assertEquals(3, open(moved, 8).getItem(0).getAmount());
		steve.closeInventory();

		world.getBlockAt(10, 45, -1).setType(Material.AIR);
		// Placed at y=70 over air, the droid must land on the first free block above the grass,
		// y=61.
		run(droid("Regular", 10, 70, 0, "Move: North", "Stop"), 4);
		assertEquals(Material.DROPPER, world.getBlockAt(10, 61, -1).getType());
		world.getBlockAt(20, 61, -1).setType(Material.DIRT);
		run(droid("Regular", 20, 61, 0, "Move: North", "Stop"), 4);
		// One block of dirt ahead makes the droid climb to y=62.
		assertEquals(Material.DROPPER, world.getBlockAt(20, 62, -1).getType());
		world.getBlockAt(30, 61, -1).setType(Material.DIRT);
		world.getBlockAt(30, 62, -1).setType(Material.DIRT);
		Block walled = droid("Regular", 30, 61, 0, "Move: North", "Stop");
		run(walled, 4);
		// Two blocks ahead leave no way on, and the droid explodes with power 1.
		assertTrue(exploded(walled, 1));
	}

	@Test
	public void mineTakesWhatTheTierCanDig() {
		// At y=60 the droid takes the place of a grass block, with grass to the north.
		Block regular = droid("Regular", 0, 60, 0, "Mine: North", "Mine: South", "Stop");
		world.getBlockAt(0, 60, 1).setType(Material.STONE);
		run(regular, 5);
		assertEquals(Material.AIR, world.getBlockAt(0, 60, -1).getType());
		// The Regular tier must dig the grass to the north but explode at the stone to the south.
		assertTrue(exploded(regular, 1));

		Block advanced = droid("Advanced", 10, 60, 0, "Mine: North", "Stop");
		world.getBlockAt(10, 60, -1).setType(Material.STONE);
		lay(open(advanced, 8));
		run(advanced, 4);
		// An Advanced droid digs the stone and keeps it as the first item of its inventory.
		assertEquals(Material.STONE, open(advanced, 8).getItem(0).getType());
		steve.closeInventory();
		world.getBlockAt(20, 60, -1).setType(Material.OBSIDIAN);
		Block blocked = droid("Advanced", 20, 60, 0, "Mine: North", "Stop");
		run(blocked, 4);
		// Obsidian stops even Advanced, whose explosion has power 2 against the Regular's 1.
		assertTrue(exploded(blocked, 2));
		// Eleven slots, nine Mines then Say and Stop, so a High-Tech program must hold more than
		// nine.
		Object[] deep = new Object[11];
		Arrays.fill(deep, 0, 9, "Mine: North");
		deep[9] = "Say: deep";
		deep[10] = "Stop";
		Block highTech = droid("High-Tech", 5, 60, 10, deep);
		world.getBlockAt(5, 60, 9).setType(Material.STONE);
		run(highTech, 14);
		assertTrue(said(steve).contains("[Droid]: deep"));
		assertEquals(Material.STONE, open(highTech, 8).getItem(0).getType());
	}

	@Test
	public void aFullDroidLeavesTheGroundAndGoesOn() {
		Block b = droid("Regular", 0, 60, 0, "Mine: North", "Say: done", "Stop");
		// Nine stacks of 64 fill all nine inventory slots, so the dug block has no room.
		lay(open(b, 8), new ItemStack(Material.DIRT, 64), new ItemStack(Material.DIRT, 64), new ItemStack(Material.DIRT, 64), new ItemStack(Material.DIRT, 64),
				new ItemStack(Material.DIRT, 64), new ItemStack(Material.DIRT, 64), new ItemStack(Material.DIRT, 64), new ItemStack(Material.DIRT, 64), new ItemStack(Material.DIRT, 64));
		run(b, 5);
		// The grass stays, yet the program still reaches its Say.
		assertEquals(Material.GRASS, world.getBlockAt(0, 60, -1).getType());
		assertTrue(said(steve).contains("[Droid]: done"));
	}

	@Test
	public void plantAndShootUseUpTheirSupplies() {
		Block b = droid("Regular", 0, 61, 0, "Plant: North", "Shoot: East", "Stop");
		lay(open(b, 8), new ItemStack(Material.SEEDS, 2), new ItemStack(Material.ARROW, 2));
		run(b, 5);
		assertEquals(Material.CROPS, world.getBlockAt(0, 61, -1).getType());
		// The arrow starts one block east of the droid and heads along the vector (9, 2, 0).
		assertTrue(world.happened.contains("arrow from 1.0, 61.0, 0.0 towards 9.0, 2.0, 0.0"));
		Inventory left = open(b, 8);
		// Each action used up one of its two items.
		assertEquals("SEEDS x1", left.getItem(0).getType() + " x" + left.getItem(0).getAmount());
		assertEquals("ARROW x1", left.getItem(1).getType() + " x" + left.getItem(1).getAmount());
		steve.closeInventory();

		Block empty = droid("Regular", 10, 61, 0, "Plant: North", "Shoot: East", "Say: went on", "Stop");
		lay(open(empty, 8));
		run(empty, 6);
		assertEquals(Material.AIR, world.getBlockAt(10, 61, -1).getType());
		// The only logged event is the first droid's arrow: without supplies the second droid
		// neither planted nor shot, yet went on.
		assertEquals(1, world.happened.size());
		assertTrue(said(steve).contains("[Droid]: went on"));
		steve.closeInventory();

		Block walled = droid("Regular", 20, 61, 0, "Plant: North", "Stop");
		world.getBlockAt(20, 61, -1).setType(Material.STONE);
		lay(open(walled, 8), new ItemStack(Material.SEEDS, 2));
		run(walled, 4);
		// Stone in the way leaves the seeds unplanted and both still in the inventory.
		assertEquals(Material.STONE, world.getBlockAt(20, 61, -1).getType());
		assertEquals(2, open(walled, 8).getItem(0).getAmount());
	}

	@Test
	public void repeatStopExplodeAndNuke() {
		run(droid("Regular", 0, 61, 0, "Say: again", "Repeat"), 8);
		// Eight seconds give exactly three passes of Say and Repeat.
		assertEquals(3, Collections.frequency(said(steve), "[Droid]: again"));
		steve.messages.clear();
		Block stop = droid("Regular", 10, 61, 0, "Say: once", "Stop", "Say: never");
		run(stop, 8);
		assertFalse(said(steve).contains("[Droid]: never"));
		assertEquals("\u00a77Execute Program", open(stop, -1).getItem(4).getItemMeta().getDisplayName());
		Block explode = droid("Regular", 20, 61, 0, "Explode"), nuke = droid("Regular", 30, 61, 0, "Nuke");
		run(explode, 4);
		run(nuke, 4);
		// Explode gives power 4 and Nuke, which the docs do not list, power 14.
		assertTrue(exploded(explode, 4));
		assertTrue(exploded(nuke, 14));
	}

	@Test
	public void aBrokenProgramExplodes() {
		// An empty first slot, a paper without a name, and no program at all.
		Block empty = droid("Regular", 0, 61, 0, null, "Stop"), nameless = droid("Regular", 10, 61, 0, new ItemStack(Material.PAPER, 1)), none = droid("Regular", 20, 61, 0);
		run(empty, 4);
		run(nameless, 4);
		run(none, 4);
		// The empty slot gives power 2, the other two power 1.
		assertTrue(exploded(empty, 2));
		assertTrue(exploded(nameless, 1));
		assertTrue(exploded(none, 1));
	}

	@Test
	public void aBrokenDroidDropsItself() {
		Block b = droid("Advanced", 0, 61, 0);
		// Breaking fires BlockBreakEvent; left uncancelled, the block turns to air.
		steve.breakBlock(b);
		assertEquals(Material.AIR, b.getType());
		// The only world event is one drop of the named droid item, so the droid comes back as
		// itself rather than as a plain dropper.
		assertEquals("[dropped DROPPER x1 \"\u00a77Advanced Droid\" at 0.0, 61.0, 0.0]", world.happened.toString());
	}
}
