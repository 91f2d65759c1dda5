// Stand-in for the Bukkit server API (Minecraft 1.12).
package org.bukkit.util;

public class Vector {
	private double x, y, z;

	public Vector(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector subtract(Vector other) {
		x -= other.x;
		y -= other.y;
		z -= other.z;
		return this;
	}

	@Override
	public String toString() {
		// Bukkit's version omits the spaces.
		return x + ", " + y + ", " + z;
	}
}
