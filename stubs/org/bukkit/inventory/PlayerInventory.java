// Stand-in for the Bukkit API (stubs/), written from the plug-in's calls; not the real server.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

/** 36 slots, the first nine the hotbar, plus four armor slots and the off hand. */
public class PlayerInventory extends Inventory {
    private ItemStack[] armor = new ItemStack[4];
    private ItemStack offHand;
    private int heldSlot;

    public PlayerInventory() { super(InventoryType.PLAYER, 36, "Inventory"); }

    public ItemStack[] getArmorContents() { return armor.clone(); }
    public void setArmorContents(ItemStack[] items) { armor = items.clone(); }

    public int getHeldItemSlot() { return heldSlot; }
    public void setHeldItemSlot(int slot) { heldSlot = slot; }

    public ItemStack getItemInMainHand() { return contents[heldSlot]; }
    public void setItemInMainHand(ItemStack item) { contents[heldSlot] = item; }
    public ItemStack getItemInOffHand() { return offHand; }
    public void setItemInOffHand(ItemStack item) { offHand = item; }
}
