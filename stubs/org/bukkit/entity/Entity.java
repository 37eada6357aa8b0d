// Stand-in for the Bukkit API (stubs/), written from the plug-in's calls; not the real server.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class Entity {
    private final UUID uuid;
    private final String name;
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);

    public Entity(UUID uuid, String name, Location location) { this.uuid = uuid; this.name = name; this.location = location; }

    public UUID getUniqueId() { return uuid; }
    public String getName() { return name; }
    public World getWorld() { return location.getWorld(); }

    /** Locations are immutable here, so the caller's copy never moves with the entity. */
    public Location getLocation() { return location; }

    public boolean teleport(Location location) { this.location = location; return true; }

    public Vector getVelocity() { return velocity; }
    public void setVelocity(Vector velocity) { this.velocity = velocity; }

    /** The other entities of the world within the given half-sizes of this one's location. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> near = new ArrayList<>();
        for (Entity e : getWorld().entities) {
            Location l = e.getLocation();
            if (e != this && Math.abs(l.getX() - location.getX()) <= x && Math.abs(l.getY() - location.getY()) <= y
                    && Math.abs(l.getZ() - location.getZ()) <= z) near.add(e);
        }
        return near;
    }
}
