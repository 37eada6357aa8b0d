// Stand-in for the Bukkit API (stubs/), written from the plug-in's calls; not the real server.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

/** A thrown or shot entity (an arrow, say), with the entity that shot it, or none. */
public class Projectile extends Entity {
    private final Entity shooter;

    public Projectile(String name, Location location, Entity shooter) {
        super(UUID.randomUUID(), name, location);
        this.shooter = shooter;
    }

    public Entity getShooter() { return shooter; }
}
