// Stand-in for the Bukkit server API (Minecraft 1.12): an event the server fires to the
// registered @EventHandler methods; the events Droids cancels carry their flag here.
package org.bukkit.event;

/**
 * Every event here can be cancelled; in Bukkit only Cancellable ones.
 */
public abstract class Event {
	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
