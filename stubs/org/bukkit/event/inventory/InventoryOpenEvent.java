// Stand-in for the Bukkit API (stubs/), written from the plug-in's calls; not the real server.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryOpenEvent extends Event {
    private final InventoryView view;

    public InventoryOpenEvent(InventoryView view) { this.view = view; }

    public Player getPlayer() { return view.getPlayer(); }
    public Inventory getInventory() { return view.getTopInventory(); }
}
