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

	@SuppressWarnings("unchecked")
	public <T> List<T> getList(String path) {
		Object value = values.get(path);
		return value instanceof List ? (List<T>) value : null;
	}
}
