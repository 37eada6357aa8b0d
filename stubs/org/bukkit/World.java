// Stand-in for the Bukkit API (stubs/), written from the plug-in's calls; not the real server.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/** One world: blocks by whole position (air until set), the entities in it and the items on the ground. */
public class World {
    private final Map<List<Integer>, Block> blocks = new HashMap<>();
    public final List<Entity> entities = new ArrayList<>();
    public final List<ItemStack> droppedItems = new ArrayList<>();

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), k -> new Block(Material.AIR, y));
    }

    public void dropItem(Location location, ItemStack item) { droppedItems.add(item); }

    /** The nearest entity passing the filter whose 0.6 x 1.8 x 0.6 box the ray enters within maxDistance. */
    public RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance, Predicate<Entity> filter) {
        double len = Math.sqrt(direction.getX() * direction.getX() + direction.getY() * direction.getY() + direction.getZ() * direction.getZ());
        double[] o = {start.getX(), start.getY(), start.getZ()};
        double[] d = {direction.getX() / len, direction.getY() / len, direction.getZ() / len};
        Entity best = null;
        double bestT = maxDistance;
        for (Entity e : entities) {
            if (!filter.test(e)) continue;
            Location l = e.getLocation();
            double[] lo = {l.getX() - 0.3, l.getY(), l.getZ() - 0.3}, hi = {l.getX() + 0.3, l.getY() + 1.8, l.getZ() + 0.3};
            double near = 0, far = bestT;
            for (int i = 0; i < 3; i++) {
                if (d[i] == 0) {
                    if (o[i] < lo[i] || o[i] > hi[i]) far = -1;
                } else {
                    double a = (lo[i] - o[i]) / d[i], b = (hi[i] - o[i]) / d[i];
                    near = Math.max(near, Math.min(a, b));
                    far = Math.min(far, Math.max(a, b));
                }
            }
            if (near <= far) { best = e; bestT = near; }
        }
        return best == null ? null : new RayTraceResult(best);
    }
}
