// Stand-in for the Bukkit API (stubs/), written from the plug-in's calls; not the real server.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe {
    private final NamespacedKey key;
    private final ItemStack result;
    private final Map<Character, Material> ingredients = new HashMap<>();
    private String[] rows;

    public ShapedRecipe(NamespacedKey key, ItemStack result) { this.key = key; this.result = result; }

    public ItemStack getResult() { return result.clone(); }

    public ShapedRecipe shape(String... rows) { this.rows = rows; return this; }

    public ShapedRecipe setIngredient(char c, Material material) { ingredients.put(c, material); return this; }

    /** True when the 3x3 grid (row by row, null for an empty cell) holds the shape's ingredients. */
    public boolean matches(Material[] grid) {
        for (int i = 0; i < 9; i++) {
            int r = i / 3, c = i % 3;
            char ch = r < rows.length && c < rows[r].length() ? rows[r].charAt(c) : ' ';
            if (grid[i] != ingredients.get(ch)) return false;
        }
        return true;
    }
}
