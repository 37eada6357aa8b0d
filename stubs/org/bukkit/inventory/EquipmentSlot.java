// Stand-in for the Bukkit API (stubs/), written from the plug-in's calls; not the real server.
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND }
