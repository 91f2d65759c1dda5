// Stand-in for the Bukkit server API (Minecraft 1.12): runs plug-in tasks at their ticks; a task
// that throws is printed and kept, and the server goes on.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private long now;
	private final List<long[]> times = new ArrayList<long[]>();
	private final List<Runnable> tasks = new ArrayList<Runnable>();
	public final List<Throwable> failures = new ArrayList<Throwable>();

	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		times.add(new long[] {now + Math.max(1, delay), period});
		tasks.add(task);
		return tasks.size();
	}

	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		return scheduleSyncRepeatingTask(plugin, task, delay, 0);
	}

	public void tick() {
		now++;
		for (int i = 0; i < tasks.size(); i++) {
			long[] time = times.get(i);
			if (time[0] != now)
				continue;
			try {
				tasks.get(i).run();
			} catch (RuntimeException e) {
				e.printStackTrace();
				failures.add(e);
			}
			// A period of 0 runs the task once here, whereas Bukkit repeats it every tick.
			if (time[1] > 0)
				time[0] += time[1];
		}
	}
}
