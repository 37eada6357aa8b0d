// Stand-in for the Bukkit API (stubs/), written from the plug-in's calls; not the real server.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A click on a raw slot of a view: the top inventory's slots first, then the player's own. */
public class InventoryClickEvent extends Event {
    private final InventoryView view;
    private final int rawSlot;

    public InventoryClickEvent(InventoryView view, int rawSlot) { this.view = view; this.rawSlot = rawSlot; }

    public InventoryView getView() { return view; }
    public int getRawSlot() { return rawSlot; }
    public Player getWhoClicked() { return view.getPlayer(); }

    public ItemStack getCurrentItem() {
        Inventory top = view.getTopInventory();
        return rawSlot < top.getSize() ? top.getItem(rawSlot) : view.getPlayer().getInventory().getItem(rawSlot - top.getSize());
    }
}
