// Stand-in for the Bukkit API (stubs/), written from the plug-in's calls; not the real server.
package org.bukkit.potion;

public enum PotionEffectType { SPEED, INVISIBILITY, DARKNESS, WITHER, INCREASE_DAMAGE, DAMAGE_RESISTANCE }
