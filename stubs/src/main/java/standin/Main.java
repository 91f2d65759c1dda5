// Stand-in for a Minecraft 1.12 server's start: loads the plug-in jar named on the command line
// through its plugin.yml, puts one player, Steve, in the flat world, and turns each line typed
// on standard input into one of his actions.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Nameable;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Main {
	private static final String HELP = "lines: /<command> [args] | give <MATERIAL> [amount] [display name] | craft <9 materials, row by row>"
			+ " | place <slot> <x> <y> <z> | use <x> <y> <z> | click <slot> | put <his slot> <slot> | close"
			+ " | break <x> <y> <z> | look <x> <y> <z> | inv | wait <seconds>";

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.out.println("usage: java -jar <server jar> <plug-in jar>");
			System.exit(2);
		}
		Server server = new Server();
		server.getPluginManager().loadPlugin(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Main.class.getClassLoader()));
		Player steve = new Player("Steve", new Location(server.getWorld(), 0, 61, 5));
		server.getOnlinePlayers().add(steve);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			if (line.trim().isEmpty())
				continue;
			System.out.println("> " + line);
			try {
				act(server, steve, line.trim());
			} catch (RuntimeException e) {
				System.out.println("cannot: " + e.getMessage());
			}
		}
	}

	private static void act(Server server, Player steve, String line) {
		if (line.startsWith("/")) {
			server.getPluginManager().dispatchCommand(steve, line);
			return;
		}
		String[] words = line.split(" +");
		int[] numbers = new int[words.length];
		for (int i = 1; i < words.length; i++)
			numbers[i] = words[i].matches("-?\\d+") ? Integer.parseInt(words[i]) : 0;
		Block block = words.length == 4 ? server.getWorld().getBlockAt(numbers[1], numbers[2], numbers[3]) : null;
		String action = words[0] + "/" + words.length;
		if (action.equals("use/4"))
			steve.use(block);
		else if (action.equals("break/4"))
			steve.breakBlock(block);
		else if (action.equals("place/5"))
			steve.place(numbers[1], server.getWorld().getBlockAt(numbers[2], numbers[3], numbers[4]));
		else if (action.equals("click/2"))
			steve.click(numbers[1]);
		else if (action.equals("put/3"))
			steve.put(numbers[1], numbers[2]);
		else if (action.equals("close/1"))
			steve.closeInventory();
		else if (action.equals("wait/2"))
			server.runTicks(20 * numbers[1]);
		else if (action.equals("look/4"))
			System.out.println(block.getType() + (block.getType() == Material.DROPPER ? " \"" + ((Nameable) block.getState()).getCustomName() + "\"" : ""));
		else if (action.equals("inv/1")) {
			if (steve.getOpenInventory() != null)
				show(steve.getOpenInventory());
			show(steve.getInventory());
		} else if (words[0].equals("give") && words.length >= 2) {
			boolean counted = words.length > 2 && numbers[2] > 0;
			ItemStack item = new ItemStack(Material.valueOf(words[1].toUpperCase()), counted ? numbers[2] : 1);
			int name = counted ? 3 : 2;
			if (words.length > name) {
				ItemMeta meta = item.getItemMeta();
				meta.setDisplayName(String.join(" ", Arrays.copyOfRange(words, name, words.length)));
				item.setItemMeta(meta);
			}
			steve.getInventory().addItem(item);
		} else if (action.equals("craft/10")) {
			Material[] grid = new Material[9];
			for (int i = 0; i < 9; i++)
				grid[i] = Material.valueOf(words[i + 1].toUpperCase());
			ItemStack result = steve.craft(grid);
			System.out.println(result == null ? "no recipe matches" : "crafted " + result);
		} else
			System.out.println(HELP);
	}

	private static void show(Inventory inventory) {
		System.out.println("\"" + inventory.getTitle() + "\":");
		for (int slot = 0; slot < inventory.getSize(); slot++)
			if (inventory.getItem(slot) != null)
				System.out.println("  " + slot + ": " + inventory.getItem(slot));
	}
}
