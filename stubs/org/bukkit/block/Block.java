// Stand-in for the Bukkit API (stubs/), written from the plug-in's calls; not the real server.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.persistence.PersistentDataContainer;

public class Block {
    private Material type;
    private final int y;
    /** What a tile entity such as a beacon keeps, saved with the world; a block set anew starts empty. */
    PersistentDataContainer data = new PersistentDataContainer();

    public Block(Material type, int y) { this.type = type; this.y = y; }

    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; data = new PersistentDataContainer(); }
    public int getY() { return y; }

    /** A snapshot of the block; a beacon's is a TileState. */
    public BlockState getState() { return type == Material.BEACON ? new TileState(this) : new BlockState(); }
}
