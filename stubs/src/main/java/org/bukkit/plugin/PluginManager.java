// Stand-in for the Bukkit server API (Minecraft 1.12): loads a plug-in through its plugin.yml,
// fires events to its @EventHandler methods and hands it the commands it declares.
package org.bukkit.plugin;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
	private final List<Listener> listeners = new ArrayList<Listener>();
	private final List<Method> handlers = new ArrayList<Method>();
	private final Map<String, JavaPlugin> commands = new HashMap<String, JavaPlugin>();

	/** Creates and enables the main class that plugin.yml names, as found through the class loader. */
	public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
		Map<String, Object> description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			if (in == null)
				throw new IllegalArgumentException("no plugin.yml");
			description = new Yaml().load(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		Object declared = description.get("commands");
		if (declared instanceof Map)
			for (Object command : ((Map<?, ?>) declared).keySet())
				commands.put(command.toString().toLowerCase(), plugin);
		plugin.onEnable();
		System.out.println("Enabled " + description.get("name") + " v" + description.get("version"));
		return plugin;
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1) {
				listeners.add(listener);
				handlers.add(method);
			}
		}
	}

	public void callEvent(Event event) {
		// Handlers run in registration order, whereas Bukkit orders them by EventHandler priority
		// and honours ignoreCancelled.
		for (int i = 0; i < handlers.size(); i++) {
			if (handlers.get(i).getParameterTypes()[0].isInstance(event)) {
				try {
					handlers.get(i).invoke(listeners.get(i), event);
				} catch (InvocationTargetException e) {
					e.getCause().printStackTrace();
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/** Runs a typed command line, "/label args", for the plug-in that declares the label. */
	public void dispatchCommand(CommandSender sender, String line) {
		String[] words = line.replaceFirst("^/", "").trim().split(" +");
		// A false result from onCommand is ignored here, whereas Bukkit then sends the command's
		// usage message.
		JavaPlugin plugin = commands.get(words[0].toLowerCase());
		if (plugin == null)
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
		else
			plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
	}
}
