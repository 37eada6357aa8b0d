// Stand-in for the Bukkit API (stubs/), written from the plug-in's calls; not the real server.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;

public class ItemStack {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }

    public boolean hasItemMeta() { return meta != null; }

    /** A copy: changes reach the item only through setItemMeta. A potion's meta is a PotionMeta. */
    public ItemMeta getItemMeta() { return meta != null ? meta.clone() : type == Material.POTION ? new PotionMeta() : new ItemMeta(); }

    public void setItemMeta(ItemMeta meta) { this.meta = meta.clone(); }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        if (meta != null) copy.meta = meta.clone();
        return copy;
    }
}
