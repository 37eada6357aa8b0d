// Stand-in for the Bukkit API (stubs/), written from the plug-in's calls; not the real server.
package org.bukkit;

public enum Material {
    AIR, BEACON, BLAZE_ROD, ANCIENT_DEBRIS, BARRIER, NETHER_STAR, GRAY_STAINED_GLASS_PANE, WATER, STONE,
    POTION, DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS, DIAMOND_BOOTS,
    GOLDEN_APPLE(true), ENCHANTED_GOLDEN_APPLE(true), BREAD(true);

    private final boolean edible;

    Material() { this(false); }

    Material(boolean edible) { this.edible = edible; }

    public boolean isEdible() { return edible; }
}
