// Stand-in for a Minecraft server (stubs/): does the host's part for the plug-in; not a real server.
package standin;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * One world, its players and one plug-in, loaded from the plugin.yml on the class path with the data
 * folder plugins/<name>/ under the server's folder. Events, commands, ticks, crafting and damage go
 * through it as a server's would.
 */
public class StandInServer {
    public final PluginManager pluginManager = new PluginManager();
    public final BukkitScheduler scheduler = new BukkitScheduler();
    public final World world = new World();
    public final Map<UUID, Player> online = new LinkedHashMap<>();
    public final List<ShapedRecipe> recipes = new ArrayList<>();
    public final List<String> consoleMessages = new ArrayList<>();
    public final CommandSender console = message -> {
        consoleMessages.add(message);
        System.out.println("[console] " + message);
    };
    private final Map<String, Command> commands = new HashMap<>();
    private final File folder;
    private JavaPlugin plugin;

    public StandInServer(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    /** Reads plugin.yml, creates its main class and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load() throws Exception {
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet().forEach(c -> commands.put(c, new Command()));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(folder, "plugins/" + name), commands);
        plugin.onEnable();
        return plugin;
    }

    /** Disables the plug-in and drops its handlers and tasks; the world stays, as saved, and load() starts the plug-in anew. */
    public void stop() {
        plugin.onDisable();
        pluginManager.clear();
        scheduler.clear();
    }

    /** A player's UUID follows from its name, so one who comes back is the same player. */
    public static UUID uuidOf(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }

    public Player join(String name) {
        Player player = new Player(uuidOf(name), name, new Location(world, 0, 64, 0, 0, 0));
        online.put(player.getUniqueId(), player);
        world.entities.add(player);
        call(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        call(new PlayerQuitEvent(player));
        player.online = false;
        online.remove(player.getUniqueId());
        world.entities.remove(player);
    }

    public <E extends Event> E call(E event) {
        pluginManager.callEvent(event);
        return event;
    }

    /** A typed line such as "/ab show quest" goes to the executor set for its command, with the words after it as args. */
    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").trim().split("\\s+");
        Command command = commands.get(words[0].toLowerCase());
        return command != null && command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void tick(int ticks) { scheduler.tick(ticks); }

    /** The result of the registered recipe that a 3x3 grid (row by row, null for empty) matches, or null. */
    public ItemStack craft(Material... grid) {
        for (ShapedRecipe recipe : recipes) if (recipe.matches(grid)) return recipe.getResult();
        return null;
    }

    /** The player places the item as a block at the position. */
    public Block place(Player player, ItemStack item, int x, int y, int z) {
        Block block = world.getBlockAt(x, y, z);
        block.setType(item.getType());
        call(new BlockPlaceEvent(block, item, player));
        return block;
    }

    /**
     * Damage to a player, by a damager (a player, or a projectile and its shooter) or by none. Unless
     * cancelled the final damage comes off health, and at 0 the player dies with the killer set.
     */
    public EntityDamageEvent damage(Player victim, Entity damager, EntityDamageEvent.DamageCause cause, double amount) {
        EntityDamageEvent event = call(damager == null ? new EntityDamageEvent(victim, cause, amount)
                : new EntityDamageByEntityEvent(damager, victim, cause, amount));
        if (event.isCancelled()) return event;
        victim.setHealth(Math.max(0, victim.getHealth() - event.getFinalDamage()));
        if (victim.getHealth() == 0) {
            Entity source = damager instanceof Projectile p ? p.getShooter() : damager;
            victim.killer = source instanceof Player killer ? killer : null;
            List<ItemStack> drops = new ArrayList<>();
            for (int i = 0; i < victim.getInventory().getSize(); i++) drops.add(victim.getInventory().getItem(i));
            drops.addAll(Arrays.asList(victim.getInventory().getArmorContents()));
            drops.removeIf(item -> item == null);
            call(new PlayerDeathEvent(victim, drops));
        }
        return event;
    }
}
