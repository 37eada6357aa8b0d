// Stand-in for the Bukkit API (stubs/), written from the plug-in's calls; not the real server.
package org.bukkit.potion;

public enum PotionType { WATER, INSTANT_HEAL, REGEN }
