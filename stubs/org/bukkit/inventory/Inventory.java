// Stand-in for the Bukkit API (stubs/), written from the plug-in's calls; not the real server.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.event.inventory.InventoryType;

/** Slots of items (null when empty), with a type and the title a view of it shows. */
public class Inventory {
    protected final ItemStack[] contents;
    private final InventoryType type;
    private final String title;

    public Inventory(InventoryType type, int size, String title) { this.type = type; this.contents = new ItemStack[size]; this.title = title; }

    public InventoryType getType() { return type; }
    public String getTitle() { return title; }
    public int getSize() { return contents.length; }

    public ItemStack getItem(int slot) { return contents[slot]; }
    public void setItem(int slot, ItemStack item) { contents[slot] = item; }

    public int firstEmpty() {
        for (int i = 0; i < contents.length; i++) if (contents[i] == null) return i;
        return -1;
    }

    /** Puts each item in the first empty slot; what has no room is given back, by its argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int slot = firstEmpty();
            if (slot >= 0) contents[slot] = items[i]; else left.put(i, items[i]);
        }
        return left;
    }
}
