// Stand-in for the Bukkit API (stubs/), written from the plug-in's calls; not the real server.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

/** An open inventory: the top one and the player who looks at it. */
public class InventoryView {
    private final Inventory top;
    private final Player player;

    public InventoryView(Inventory top, Player player) { this.top = top; this.player = player; }

    public Inventory getTopInventory() { return top; }
    public Player getPlayer() { return player; }
    public String getTitle() { return top.getTitle(); }
}
