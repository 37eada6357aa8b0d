// Stand-in for the Bukkit API (stubs/), written from the plug-in's calls; not the real server.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.StandInServer;

/** The static view of the running server, which the stand-in server sets when it starts. */
public final class Bukkit {
    private static StandInServer server;

    private Bukkit() { }

    public static void setServer(StandInServer running) { server = running; }

    public static PluginManager getPluginManager() { return server.pluginManager; }
    public static BukkitScheduler getScheduler() { return server.scheduler; }

    public static Collection<Player> getOnlinePlayers() { return new ArrayList<>(server.online.values()); }
    public static Player getPlayer(UUID uuid) { return server.online.get(uuid); }

    public static Player getPlayer(String name) {
        for (Player p : server.online.values()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public static boolean addRecipe(ShapedRecipe recipe) { return server.recipes.add(recipe); }

    public static Inventory createInventory(Object holder, int size, String title) { return new Inventory(InventoryType.CHEST, size, title); }
}
