// Stand-in for the Bukkit API (stubs/), written from the plug-in's calls; not the real server.
package org.bukkit.block;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.metadata.FixedMetadataValue;

public class Block {
    private final Map<String, FixedMetadataValue> metadata = new HashMap<>();
    private Material type;
    private final int y;

    public Block(Material type, int y) { this.type = type; this.y = y; }

    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; }
    public int getY() { return y; }

    public void setMetadata(String key, FixedMetadataValue value) { metadata.put(key, value); }
    public boolean hasMetadata(String key) { return metadata.containsKey(key); }
}
