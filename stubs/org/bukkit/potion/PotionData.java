// Stand-in for the Bukkit API (stubs/), written from the plug-in's calls; not the real server.
package org.bukkit.potion;

public class PotionData {
    private final PotionType type;

    public PotionData(PotionType type) { this.type = type; }

    public PotionType getType() { return type; }
}
