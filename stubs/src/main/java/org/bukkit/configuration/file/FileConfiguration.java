// Stand-in for the Bukkit server API (Minecraft 1.12): a plug-in's configuration, kept in memory.
package org.bukkit.configuration.file;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileConfiguration {
	private final Map<String, Object> values = new HashMap<String, Object>();

	public void set(String path, Object value) {
		if (value == null)
			values.remove(path);
		else
			values.put(path, value);
	}

	public List<?> getList(String path) {
		return getList(path, null);
	}

	public List<?> getList(String path, List<?> def) {
		Object value = values.get(path);
		return value instanceof List ? (List<?>) value : def;
	}
}
