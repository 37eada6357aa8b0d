// Stand-in for the Bukkit API (stubs/), written from the plug-in's calls; not the real server.
package org.bukkit.potion;

public record PotionEffect(PotionEffectType type, int duration, int amplifier) { }
