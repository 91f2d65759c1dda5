// Stand-in for the Bukkit server API (Minecraft 1.12): a 3x3 crafting recipe.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;

public class ShapedRecipe {
	private final ItemStack result;
	private String[] rows = new String[0];
	private final Map<Character, Material> ingredients = new HashMap<Character, Material>();

	public ShapedRecipe(ItemStack result) {
		this.result = result;
	}

	public ItemStack getResult() {
		return result;
	}

	public ShapedRecipe shape(String... shape) {
		// Unlike Bukkit, the rows are not checked for count or equal length here.
		rows = shape;
		return this;
	}

	public ShapedRecipe setIngredient(char key, Material ingredient) {
		ingredients.put(key, ingredient);
		return this;
	}

	/** Whether a crafting grid, nine materials row by row, holds this recipe. */
	public boolean matches(Material[] grid) {
		for (int cell = 0; cell < 9; cell++) {
			int row = cell / 3, column = cell % 3;
			Character key = row < rows.length && column < rows[row].length() ? rows[row].charAt(column) : ' ';
			Material wanted = ingredients.containsKey(key) ? ingredients.get(key) : Material.AIR;
			if (grid[cell] != wanted)
				return false;
		}
		return true;
	}
}
