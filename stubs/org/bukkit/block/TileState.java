// Stand-in for the Bukkit API (stubs/), written from the plug-in's calls; not the real server.
package org.bukkit.block;

import org.bukkit.persistence.PersistentDataContainer;

/** A snapshot of a tile entity's block with a copy of its data, which update() writes back. */
public class TileState extends BlockState {
    private final Block block;
    private final PersistentDataContainer data;

    TileState(Block block) { this.block = block; this.data = block.data.copy(); }

    public PersistentDataContainer getPersistentDataContainer() { return data; }

    public void update() { block.data = data.copy(); }
}
