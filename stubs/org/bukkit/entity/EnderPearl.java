// Stand-in for the Bukkit API (stubs/), written from the plug-in's calls; not the real server.
package org.bukkit.entity;

public class EnderPearl extends Projectile {
    public EnderPearl(Player shooter) { super("Ender Pearl", shooter.getEyeLocation(), shooter); }
}
