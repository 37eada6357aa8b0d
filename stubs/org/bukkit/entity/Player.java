// Stand-in for the Bukkit API (stubs/), written from the plug-in's calls; not the real server.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** A player: health 20 of 20, eye height 1.62; what it is told is kept (without colours) and printed. */
public class Player extends Entity implements CommandSender {
    public final List<String> messages = new ArrayList<>();
    public final List<String> actionBars = new ArrayList<>();
    public final Set<NamespacedKey> discoveredRecipes = new HashSet<>();
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private final PlayerInventory inventory = new PlayerInventory();
    private InventoryView openView;
    private double health = 20;
    /** Set by the host. */
    public boolean online = true, op, onGround = true, climbing, swimming;
    public float fallDistance;
    public Player killer;

    public Player(UUID uuid, String name, Location location) { super(uuid, name, location); }

    public boolean isOnline() { return online; }
    public boolean isOp() { return op; }
    public boolean isOnGround() { return onGround; }
    public boolean isClimbing() { return climbing; }
    public boolean isSwimming() { return swimming; }
    public float getFallDistance() { return fallDistance; }
    public Player getKiller() { return killer; }

    @Override
    public void sendMessage(String message) {
        messages.add(message.replaceAll("\u00a7.", ""));
        System.out.println("[to " + getName() + "] " + messages.get(messages.size() - 1));
    }

    public Spigot spigot() { return new Spigot(); }

    public class Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            actionBars.add(BaseComponent.toPlainText(components));
            System.out.println("[" + type + " of " + getName() + "] " + actionBars.get(actionBars.size() - 1));
        }
    }

    public PlayerInventory getInventory() { return inventory; }

    public void discoverRecipe(NamespacedKey key) { discoveredRecipes.add(key); }

    /** Opens the inventory, as a server does, with an InventoryOpenEvent. */
    public InventoryView openInventory(Inventory top) {
        openView = new InventoryView(top, this);
        // A cancelled open event still opens the view here, while in Bukkit the inventory then
        // does not open.
        Bukkit.getPluginManager().callEvent(new InventoryOpenEvent(openView));
        return openView;
    }

    public InventoryView getOpenInventory() { return openView; }
    /**
     * No InventoryCloseEvent is fired here, unlike Bukkit.
     */
    public void closeInventory() { openView = null; }

    public Location getEyeLocation() { return getLocation().add(0, 1.62, 0); }

    public boolean addPotionEffect(PotionEffect effect) { effects.put(effect.type(), effect); return true; }
    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }

    /**
     * Every attribute reads a fixed 20 in this stub, unlike Bukkit, where the value follows the
     * player's modifiers.
     */
    public AttributeInstance getAttribute(Attribute attribute) { return () -> 20; }
    public double getHealth() { return health; }
    /**
     * No range check here, unlike Bukkit, which throws IllegalArgumentException for health below
     * zero or above the maximum.
     */
    public void setHealth(double health) { this.health = health; }
}
