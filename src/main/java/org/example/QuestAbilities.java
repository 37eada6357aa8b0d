/*
 * A Bukkit plugin that gives each player a shuffled chain of ten quests, counts progress from game
 * events, and grants a random ability they do not own when a chain ends while they hold fewer than
 * two. All state sits in per-UUID maps: onEnable loads it from the config, many handlers write
 * parts of it back right away, and onDisable saves the rest. Players trigger abilities with /ab
 * use, and combat and death handlers apply the passive ones. A crafted, tagged beacon opens a menu
 * that wipes abilities and restarts quests. /ab extract turns an owned ability into a tagged
 * nether star that a right-click learns again.
 */
package org.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.TileState;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * Registered in onEnable as both the /ab command executor and the event listener, so every handler
 * below and onCommand share the same maps.
 */
public class QuestAbilities extends JavaPlugin implements CommandExecutor, Listener {

    /**
     * Number of finished chains per player. Having a key here marks a player as known:
     * onPlayerJoin skips first-join setup for them, and onDisable saves quest fields only for
     * these keys.
     */
    private final HashMap<UUID, Integer> completedChains = new HashMap<>();
    /**
     * Ability names in the lowercase spelling used by ALL_ABILITIES. Methods often change the
     * stored list in place and then put it back. completeQuestChain and onAbilityItemUse both keep
     * the size at two or below.
     */
    private final HashMap<UUID, List<String>> playerAbilities = new HashMap<>();
    /**
     * One stolen ability name per player, removed 200 ticks after the hijack. onPlayerKill reads
     * it when checking for siphon.
     */
    private final HashMap<UUID, String> hijackedAbilities = new HashMap<>();
    /**
     * Last-use time in milliseconds, keyed "uuid-ability". passCooldownCheck writes it and the
     * action bar reads it, so both must build the key the same way. It is not saved, so cooldowns
     * reset when the plugin restarts.
     */
    private final HashMap<String, Long> cooldownTracker = new HashMap<>();
    /**
     * Set to true by the reroll button and saved to the config with the other player fields.
     */
    private final HashMap<UUID, Boolean> hasRerolled = new HashMap<>();

    /**
     * Current chain as an ordered list of quest IDs. An empty list means no chain is running,
     * which the action bar and /ab show quest treat as having the maximum number of abilities.
     */
    private final HashMap<UUID, List<Integer>> playerActiveQuests = new HashMap<>();
    /**
     * Position of the current quest within that player's list. It starts at 0.
     */
    private final HashMap<UUID, Integer> currentQuestIndex = new HashMap<>();
    /**
     * Progress toward the current quest's target. It goes back to 0 whenever a quest finishes or a
     * new chain is generated.
     */
    private final HashMap<UUID, Integer> questProgressCounter = new HashMap<>();

    /**
     * Time in milliseconds when the player started sneaking. The entry is removed when they stop.
     */
    private final HashMap<UUID, Long> sneakStartTimes = new HashMap<>();
    /**
     * Leftover fraction of a block swum, carried over between move events so that short steps
     * still add up to whole blocks.
     */
    private final HashMap<UUID, Double> swimDistanceTracker = new HashMap<>();
    /**
     * Armor that smokebomb took off a player and that is waiting to be restored by the timer,
     * quit, disable or death handler.
     */
    private final HashMap<UUID, ItemStack[]> hiddenArmorTracker = new HashMap<>();

    /**
     * Fourteen names: the pool for random grants and the whitelist for token names. onCommand's
     * switch acts on hijack, leap, smokebomb, grapple, disarm, shockwave and swap. The combat and
     * kill handlers read siphon, fleetfoot, heavyshield, berserk, bleed, retaliate and laststand.
     */
    private final List<String> ALL_ABILITIES = Arrays.asList(
            "hijack", "siphon", "leap", "smokebomb", "grapple", "disarm",
            "shockwave", "swap", "retaliate", "bleed", "berserk", "heavyshield",
            "fleetfoot", "laststand"
    );

    /**
     * Used as the recipe key, as the byte tag on the crafted beacon item, and as the tag copied
     * onto the placed beacon block.
     */
    private NamespacedKey beaconKey;
    /**
     * Key under which an extracted token stores its ability name as a string.
     */
    private NamespacedKey abilityTokenKey;
    /**
     * onMenuClick recognizes the menu by comparing the view title with this string, so the menu
     * and the click check must use the same value.
     */
    private final String GUI_TITLE = ChatColor.DARK_PURPLE + "ᴀʙɪʟɪᴛʏ ᴍᴀɴᴀɢᴇᴍᴇɴᴛ";

    @Override
    public void onEnable() {
        saveDefaultConfig();
        getCommand("ab").setExecutor(this);
        Bukkit.getPluginManager().registerEvents(this, this);

        beaconKey = new NamespacedKey(this, "reroll_beacon");
        abilityTokenKey = new NamespacedKey(this, "ability_token");

        // Loads each saved player into the maps. A missing integer field reads as 0 and a missing
        // list as empty.
        if (getConfig().getConfigurationSection("players") != null) {
            for (String key : getConfig().getConfigurationSection("players").getKeys(false)) {
                // Section keys that are not valid UUIDs make UUID.fromString throw
                // IllegalArgumentException. The empty catch skips those entries and keeps loading
                // the rest.
                try {
                    UUID uuid = UUID.fromString(key);
                    int quests = getConfig().getInt("players." + key + ".quests");
                    List<String> abilities = getConfig().getStringList("players." + key + ".abilities");
                    boolean rerolled = getConfig().getBoolean("players." + key + ".rerolled", false);
                    int index = getConfig().getInt("players." + key + ".questIndex", 0);
                    int progress = getConfig().getInt("players." + key + ".questProgress", 0);
                    List<Integer> assigned = getConfig().getIntegerList("players." + key + ".assignedQuests");

                    completedChains.put(uuid, quests);
                    playerAbilities.put(uuid, abilities);
                    hasRerolled.put(uuid, rerolled);
                    currentQuestIndex.put(uuid, index);
                    questProgressCounter.put(uuid, progress);
                    // A missing assignedQuests path gives an empty list rather than null. The rest
                    // of the code reads an empty list as no running chain.
                    if (assigned != null) playerActiveQuests.put(uuid, assigned);
                } catch (IllegalArgumentException e) { }
            }
        }

        registerRerollBeaconRecipe();
        // Starts the repeating action-bar task, which also polls the full-armor quest.
        startActionBarScheduler();
    }

    @Override
    public void onDisable() {
        // Iterates over a copy of the keys because the loop removes entries from
        // hiddenArmorTracker, which would otherwise break the iteration.
        for (UUID uuid : new ArrayList<>(hiddenArmorTracker.keySet())) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null && player.isOnline()) {
                // Worn pieces are moved into the inventory first, so restoring the saved set does
                // not overwrite them.
                returnWornArmor(player);
                player.getInventory().setArmorContents(hiddenArmorTracker.remove(uuid));
            }
        }

        // Quest fields are written only for UUIDs in completedChains, while abilities are written
        // for every UUID in playerAbilities.
        for (UUID uuid : completedChains.keySet()) {
            // Saves the progress fields that are otherwise kept only in memory: questIndex and
            // questProgress are written only here.
            getConfig().set("players." + uuid.toString() + ".quests", completedChains.get(uuid));
            getConfig().set("players." + uuid.toString() + ".rerolled", hasRerolled.getOrDefault(uuid, false));
            getConfig().set("players." + uuid.toString() + ".questIndex", currentQuestIndex.getOrDefault(uuid, 0));
            getConfig().set("players." + uuid.toString() + ".questProgress", questProgressCounter.getOrDefault(uuid, 0));
            getConfig().set("players." + uuid.toString() + ".assignedQuests", playerActiveQuests.getOrDefault(uuid, new ArrayList<>()));
        }

        for (UUID uuid : playerAbilities.keySet()) {
            getConfig().set("players." + uuid.toString() + ".abilities", playerAbilities.get(uuid));
        }
        // A single write of the whole config after all players are set.
        saveConfig();
    }

    /**
     * Builds the crafted result: a beacon with a display name, lore and the beaconKey byte tag.
     * Blaze rods go in the corners, ancient debris on the edges and an enchanted golden apple in
     * the center. The tag, not the name, is what onBeaconPlace later checks.
     */
    private void registerRerollBeaconRecipe() {
        ItemStack rerollBeacon = new ItemStack(Material.BEACON);
        ItemMeta meta = rerollBeacon.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.LIGHT_PURPLE + "ʀᴇʀᴏʟʟ ʙᴇᴀᴄᴏɴ");
            meta.setLore(Arrays.asList(
                    ChatColor.GRAY + "ᴘʟᴀᴄᴇ ᴛʜɪs ʙᴇᴀᴄᴏɴ ᴀɴᴅ ɪɴᴛᴇʀᴀᴄᴛ",
                    ChatColor.GRAY + "ᴛᴏ ᴍᴀɴᴀɢᴇ ᴏʀ ʀᴇsᴇᴛ ᴀʙɪʟɪᴛɪᴇs."
            ));
            meta.getPersistentDataContainer().set(beaconKey, PersistentDataType.BYTE, (byte) 1);
            rerollBeacon.setItemMeta(meta);
        }

        ShapedRecipe recipe = new ShapedRecipe(beaconKey, rerollBeacon);
        recipe.shape("BAB", "AKA", "BAB");
        recipe.setIngredient('B', Material.BLAZE_ROD);
        recipe.setIngredient('A', Material.ANCIENT_DEBRIS);
        recipe.setIngredient('K', Material.ENCHANTED_GOLDEN_APPLE);

        // The recipe is registered under beaconKey, the same key onPlayerJoin passes to
        // discoverRecipe.
        Bukkit.addRecipe(recipe);
    }

    private void startActionBarScheduler() {
        // Runs with no delay and then every 20 ticks, about once a second at normal tick rate. For
        // each online player it shows the current quest if a chain is running, or else ability
        // cooldowns.
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                UUID uuid = player.getUniqueId();
                List<Integer> activeList = playerActiveQuests.get(uuid);

                if (activeList != null && !activeList.isEmpty()) {
                    int currentIndex = currentQuestIndex.getOrDefault(uuid, 0);
                    // An index past the end of the list means no quest to show, so the player gets
                    // no action bar this tick.
                    if (currentIndex >= activeList.size()) continue;

                    int activeQuestId = activeList.get(currentIndex);
                    int currentProgress = questProgressCounter.getOrDefault(uuid, 0);
                    int target = getQuestTarget(activeQuestId);
                    String description = getQuestDescription(activeQuestId);

                    // Quest 10 has no matching event, so it is polled here. All four armor slots
                    // must be filled. One call with amount 1 reaches the target of 1 and completes
                    // the quest at once. The bar then still shows the old quest for this tick,
                    // because the description was read beforehand.
                    if (activeQuestId == 10) {
                        ItemStack[] armor = player.getInventory().getArmorContents();
                        boolean hasFullArmor = true;
                        for (ItemStack piece : armor) {
                            if (piece == null || piece.getType() == Material.AIR) { hasFullArmor = false; break; }
                        }
                        if (hasFullArmor) checkQuestProgress(player, 10, 1);
                    }

                    // The denominator is written as 10 because generateRandomQuestsForPlayer
                    // always builds ten-entry chains.
                    String actionBarMessage = ChatColor.GOLD + "ǫᴜᴇsᴛ [" + (currentIndex + 1) + "/10]: " + ChatColor.YELLOW + description + ChatColor.DARK_GRAY + " | " + ChatColor.GREEN + currentProgress + ChatColor.WHITE + "/" + ChatColor.GREEN + target;
                    player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(actionBarMessage));
                } else {
                    List<String> abilities = playerAbilities.getOrDefault(uuid, new ArrayList<>());
                    if (abilities.isEmpty()) {
                        String noAbilitiesMessage = ChatColor.GRAY + "ɴᴏ ᴀᴄᴛɪᴠᴇ ǫᴜᴇsᴛs ᴏʀ ᴀʙɪʟɪᴛɪᴇs.";
                        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(noAbilitiesMessage));
                    } else {
                        StringBuilder abilityDisplay = new StringBuilder(ChatColor.LIGHT_PURPLE + "ᴀʙɪʟɪᴛɪᴇs: ");
                        long now = System.currentTimeMillis();

                        for (int i = 0; i < abilities.size(); i++) {
                            String ab = abilities.get(i);
                            // Same "uuid-ability" key format as passCooldownCheck, so the display
                            // matches what the use check will decide.
                            String cooldownKey = uuid.toString() + "-" + ab.toLowerCase();
                            // Cooldown length comes from cooldowns.<ability> in the config, 30
                            // seconds if unset.
                            int cooldownSeconds = getConfig().getInt("cooldowns." + ab.toLowerCase(), 30);
                            long cooldownMillis = cooldownSeconds * 1000L;
                            String status = ChatColor.GREEN + "ʀᴇᴀᴅʏ";

                            if (cooldownTracker.containsKey(cooldownKey)) {
                                long lastUsed = cooldownTracker.get(cooldownKey);
                                if (now - lastUsed < cooldownMillis) {
                                    // Whole seconds, rounded down. Example: a 30 s cooldown used
                                    // 12.5 s ago leaves 17500 ms, shown as "17s". During the last
                                    // second it shows "0s".
                                    long secondsLeft = ((lastUsed + cooldownMillis) - now) / 1000L;
                                    status = ChatColor.RED + String.valueOf(secondsLeft) + "s";
                                }
                            }
                            abilityDisplay.append(ChatColor.GOLD).append(ab.toUpperCase()).append(ChatColor.DARK_GRAY).append(" (").append(status).append(ChatColor.DARK_GRAY).append(")");
                            if (i < abilities.size() - 1) abilityDisplay.append(ChatColor.GRAY).append(" | ");
                        }
                        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(abilityDisplay.toString()));
                    }
                }
            }
        }, 0L, 20L);
    }

    private void generateRandomQuestsForPlayer(UUID uuid) {
        // Every quest ID from 1 to 10 appears once, in random order. The new list replaces any
        // existing chain, and index and progress are reset to match.
        List<Integer> pool = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            pool.add(i);
        }
        Collections.shuffle(pool);
        playerActiveQuests.put(uuid, pool);
        currentQuestIndex.put(uuid, 0);
        questProgressCounter.put(uuid, 0);
    }

    /**
     * Text for each quest ID. It must stay in step with getQuestTarget and with the handlers that
     * report each ID.
     */
    private String getQuestDescription(int id) {
        switch (id) {
            case 1: return "ᴇᴀᴛ ɢᴏʟᴅᴇɴ ᴀᴘᴘʟᴇs";
            case 2: return "ᴛʜʀᴏᴡ ᴇɴᴅᴇʀ ᴘᴇᴀʀʟs";
            case 3: return "sᴜʀᴠɪᴠᴇ ᴀ 10+ ʙʟᴏᴄᴋ ғᴀʟʟ";
            case 4: return "sɴᴇᴀᴋ ғᴏʀ 30 sᴇᴄᴏɴᴅs";
            case 5: return "ᴅʀɪɴᴋ A ʜᴇᴀʟ ᴏʀ ʀᴇɢᴇɴ ᴘᴏᴛɪᴏɴ";
            case 6: return "ᴘʟᴀᴄᴇ ʙʟᴏᴄᴋs ᴡʜɪʟᴇ ᴊᴜᴍᴘɪɴɢ";
            case 7: return "sᴡɪᴍ ᴛʜʀᴏᴜɢʜ ᴡᴀᴛᴇʀ";
            case 8: return "ᴏᴘᴇɴ A ᴄʜᴇsᴛ ᴏʀ ʙᴀʀʀᴇʟ";
            case 9: return "ᴇᴀᴛ ғᴏᴏᴅ";
            case 10: return "ᴡᴇᴀʀ ғᴜʟʟ ᴀʀᴍᴏʀ";
            default: return "ᴜɴᴋɴᴏᴡɴ ǫᴜᴇsᴛ";
        }
    }

    /**
     * Target count per quest ID, in the units the handlers report: most count single events, and
     * quest 7 counts whole blocks swum. An unknown ID gets 999.
     */
    private int getQuestTarget(int id) {
        switch (id) {
            case 1: return 3;
            case 2: return 5;
            case 3: return 3;
            case 4: return 30;
            case 5: return 3;
            case 6: return 20;
            case 7: return 50;
            case 8: return 10;
            case 9: return 10;
            case 10: return 1;
            default: return 999;
        }
    }

    /**
     * Handlers report every matching event, but progress only counts when questId is the player's
     * current quest. The count builds up in questProgressCounter, and reaching the target hands
     * over to forceCompleteCurrentQuest. Example: quest 2 has a target of 5, so four pearls leave
     * the count at 4 and the fifth completes it. Players with no chain return early.
     */
    public void checkQuestProgress(Player player, int questId, int amount) {
        UUID uuid = player.getUniqueId();
        List<Integer> activeList = playerActiveQuests.get(uuid);

        if (activeList == null || activeList.isEmpty()) return;

        int currentIndex = currentQuestIndex.getOrDefault(uuid, 0);
        if (currentIndex >= activeList.size()) return;

        int activeQuestId = activeList.get(currentIndex);

        if (activeQuestId == questId) {
            int progress = questProgressCounter.getOrDefault(uuid, 0) + amount;
            int target = getQuestTarget(questId);

            if (progress >= target) {
                forceCompleteCurrentQuest(player);
            } else {
                questProgressCounter.put(uuid, progress);
                player.sendMessage(ChatColor.YELLOW + "ǫᴜᴇsᴛ ᴘʀᴏɢʀᴇss: " + ChatColor.GOLD + progress + "/" + target);
            }
        }
    }

    /**
     * Moves on to the next quest no matter what the progress is, which is also what /ab complete
     * relies on. The counter is reset before branching, so both the next quest and a new chain
     * start from 0.
     */
    private void forceCompleteCurrentQuest(Player player) {
        UUID uuid = player.getUniqueId();
        List<Integer> activeList = playerActiveQuests.get(uuid);

        if (activeList == null || activeList.isEmpty()) return;

        int currentIndex = currentQuestIndex.getOrDefault(uuid, 0);
        questProgressCounter.put(uuid, 0);
        int nextIndex = currentIndex + 1;

        // Finishing the last quest at index 9 gives nextIndex 10, equal to the list size, so the
        // whole chain is complete.
        if (nextIndex >= activeList.size()) {
            completeQuestChain(player);
        } else {
            currentQuestIndex.put(uuid, nextIndex);
            player.sendMessage(ChatColor.GREEN + "ǫᴜᴇsᴛ ᴄᴏᴍᴘʟᴇᴛᴇᴅ. ɴᴇxᴛ ᴛᴀsᴋ (" + (nextIndex + 1) + "/" + activeList.size() + "):");
            player.sendMessage(ChatColor.GOLD + "ɴᴇᴡ ǫᴜᴇsᴛ: " + getQuestDescription(activeList.get(nextIndex)));
        }
    }

    /**
     * Adds one to the chain count, then draws one random ability from those the player does not
     * own, if they hold fewer than two. Example: holding none, the player gains one, ends at one,
     * and gets a new chain. Holding one, the player reaches two, and the empty list stops quests.
     */
    private void completeQuestChain(Player player) {
        UUID uuid = player.getUniqueId();
        int totalCompleted = completedChains.getOrDefault(uuid, 0) + 1;
        completedChains.put(uuid, totalCompleted);

        player.sendMessage(ChatColor.GREEN + "ǫᴜᴇsᴛ ᴄʜᴀɪɴ ᴄᴏᴍᴘʟᴇᴛᴇᴅ.");

        // The list may be a fresh empty list when the player has no entry. It is put back into the
        // map only when an ability is added.
        List<String> currentList = playerAbilities.getOrDefault(uuid, new ArrayList<>());
        List<String> pool = new ArrayList<>(ALL_ABILITIES);
        pool.removeAll(currentList);

        if (!pool.isEmpty() && currentList.size() < 2) {
            Collections.shuffle(pool);
            String chosenAbility = pool.get(0);
            currentList.add(chosenAbility);
            playerAbilities.put(uuid, currentList);
            player.sendMessage(ChatColor.GOLD + "ᴀʙɪʟɪᴛʏ ᴜɴʟᴏᴄᴋᴇᴅ: [" + chosenAbility.toUpperCase() + "]");
        }

        if (currentList.size() < 2) {
            generateRandomQuestsForPlayer(uuid);
            List<Integer> activeList = playerActiveQuests.get(uuid);
            player.sendMessage(ChatColor.YELLOW + "1/2 ᴀʙɪʟɪᴛɪᴇs ᴜɴʟᴏᴄᴋᴇᴅ. ɴᴇᴡ ᴄʜᴀɪɴ sᴛᴀʀᴛᴇᴅ.");
            if (activeList != null && !activeList.isEmpty()) {
                player.sendMessage(ChatColor.AQUA + "ɴᴇxᴛ ᴛᴀsᴋ (1/10): " + ChatColor.WHITE + getQuestDescription(activeList.get(0)));
            }
        } else {
            playerActiveQuests.put(uuid, new ArrayList<>());
            player.sendMessage(ChatColor.LIGHT_PURPLE + "ᴍᴀxɪᴍᴜᴍ ᴀʙɪʟɪᴛɪᴇs ᴜɴʟᴏᴄᴋᴇᴅ. ǫᴜᴇsᴛs ᴄᴏᴍᴘʟᴇᴛᴇ.");
        }

        // Writes chain count, abilities and quest order right away. Index and progress are saved
        // later by onDisable.
        getConfig().set("players." + uuid.toString() + ".quests", totalCompleted);
        getConfig().set("players." + uuid.toString() + ".abilities", currentList);
        getConfig().set("players." + uuid.toString() + ".assignedQuests", playerActiveQuests.get(uuid));
        saveConfig();
    }

    @EventHandler
    public void onPlayerEat(PlayerItemConsumeEvent event) {
        Player player = event.getPlayer();
        ItemStack item = event.getItem();

        if (item.getType() == Material.GOLDEN_APPLE || item.getType() == Material.ENCHANTED_GOLDEN_APPLE) {
            checkQuestProgress(player, 1, 1);
        } else if (item.getType() == Material.POTION) {
            if (item.getItemMeta() instanceof PotionMeta) {
                PotionMeta meta = (PotionMeta) item.getItemMeta();
                // Only the base potion type is checked. Healing and regeneration count toward
                // quest 5 and any other potion counts toward nothing.
                PotionType type = meta.getBasePotionData().getType();
                if (type == PotionType.INSTANT_HEAL || type == PotionType.REGEN) {
                    checkQuestProgress(player, 5, 1);
                }
            }
        } else if (item.getType().isEdible()) {
            checkQuestProgress(player, 9, 1);
        }
    }

    @EventHandler
    public void onPearlThrow(ProjectileLaunchEvent event) {
        if (event.getEntity() instanceof EnderPearl) {
            if (event.getEntity().getShooter() instanceof Player) {
                Player player = (Player) event.getEntity().getShooter();
                checkQuestProgress(player, 2, 1);
            }
        }
    }

    @EventHandler
    public void onFallDamage(EntityDamageEvent event) {
        if (event.getEntity() instanceof Player && event.getCause() == EntityDamageEvent.DamageCause.FALL) {
            Player player = (Player) event.getEntity();
            if (player.getFallDistance() >= 10.0f) {
                checkQuestProgress(player, 3, 1);
            }
        }
    }

    @EventHandler
    public void onSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        if (event.isSneaking()) {
            sneakStartTimes.put(uuid, System.currentTimeMillis());
        } else {
            if (sneakStartTimes.containsKey(uuid)) {
                long durationSeconds = (System.currentTimeMillis() - sneakStartTimes.remove(uuid)) / 1000L;
                if (durationSeconds >= 30) {
                    checkQuestProgress(player, 4, 1);
                }
            }
        }
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        if (!player.isOnGround() && player.getLocation().getY() > event.getBlockPlaced().getY()) {
            checkQuestProgress(player, 6, 1);
        }
    }

    @EventHandler
    public void onPlayerSwim(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        if (player.isSwimming() || player.getLocation().getBlock().getType() == Material.WATER) {
            double distance = event.getFrom().distance(event.getTo());
            UUID uuid = player.getUniqueId();
            double totalDistance = swimDistanceTracker.getOrDefault(uuid, 0.0) + distance;

            if (totalDistance >= 1.0) {
                int blocksSwam = (int) totalDistance;
                swimDistanceTracker.put(uuid, totalDistance - blocksSwam);
                checkQuestProgress(player, 7, blocksSwam);
            } else {
                swimDistanceTracker.put(uuid, totalDistance);
            }
        }
    }

    @EventHandler
    public void onInventoryOpen(InventoryOpenEvent event) {
        if (event.getPlayer() instanceof Player) {
            Player player = (Player) event.getPlayer();
            InventoryType type = event.getInventory().getType();
            if (type == InventoryType.CHEST || type == InventoryType.BARREL) {
                checkQuestProgress(player, 8, 1);
            }
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        if (beaconKey != null) {
            player.discoverRecipe(beaconKey);
        }

        // Presence in completedChains marks a known player, so loaded or returning players skip
        // this first-join setup.
        if (!completedChains.containsKey(uuid)) {
            completedChains.put(uuid, 0);
            playerAbilities.put(uuid, new ArrayList<>());
            hasRerolled.put(uuid, false);

            generateRandomQuestsForPlayer(uuid);

            // Writes the first-join fields right away. The quest order stays in memory until
            // onDisable or a chain completion saves it.
            getConfig().set("players." + uuid.toString() + ".quests", 0);
            getConfig().set("players." + uuid.toString() + ".abilities", new ArrayList<>());
            getConfig().set("players." + uuid.toString() + ".rerolled", false);
            saveConfig();

            List<Integer> activeList = playerActiveQuests.get(uuid);
            // The chain was generated just above, so it always has ten entries and index 0 exists.
            int firstQuestId = activeList.get(0);

            player.sendMessage(ChatColor.GOLD + "ǫᴜᴇsᴛ sʏsᴛᴇᴍ ᴀᴄᴛɪᴠᴀᴛᴇᴅ.");
            player.sendMessage(ChatColor.AQUA + "ᴄᴜʀʀᴇɴᴛ ᴛᴀsᴋ (1/10): " + ChatColor.WHITE + getQuestDescription(firstQuestId));
        }
    }

    private void openBeaconMenu(Player player) {
        // A 27-slot, three-row menu with no holder, filled with blank glass first. Slots 12 and 14
        // show the two ability slots and slot 22 holds the reroll button. onMenuClick checks for
        // that same slot.
        Inventory gui = Bukkit.createInventory(null, 27, GUI_TITLE);

        ItemStack glass = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta glassMeta = glass.getItemMeta();
        if (glassMeta != null) { glassMeta.setDisplayName(" "); glass.setItemMeta(glassMeta); }
        for (int i = 0; i < 27; i++) gui.setItem(i, glass);

        UUID uuid = player.getUniqueId();
        List<String> abilities = playerAbilities.getOrDefault(uuid, new ArrayList<>());

        if (abilities.size() > 0) gui.setItem(12, createAbilityItem(abilities.get(0), 1));
        else gui.setItem(12, createEmptySlotItem(1));

        if (abilities.size() > 1) gui.setItem(14, createAbilityItem(abilities.get(1), 2));
        else gui.setItem(14, createEmptySlotItem(2));

        ItemStack rerollBtn = new ItemStack(Material.NETHER_STAR);
        ItemMeta rMeta = rerollBtn.getItemMeta();
        if (rMeta != null) {
            rMeta.setDisplayName(ChatColor.RED + "ʀᴇsᴇᴛ & ʀᴇʀᴏʟʟ");
            rMeta.setLore(Arrays.asList(
                    ChatColor.GRAY + "ᴄʟɪᴄᴋ ᴛᴏ ʀᴇsᴇᴛ ᴀʟʟ ᴀʙɪʟɪᴛɪᴇs",
                    ChatColor.GRAY + "ᴀɴᴅ ǫᴜᴇsᴛ ᴘʀᴏɢʀᴇss."
            ));
            rerollBtn.setItemMeta(rMeta);
        }
        gui.setItem(22, rerollBtn);

        player.openInventory(gui);
    }

    private ItemStack createAbilityItem(String abilityName, int slotNum) {
        // An item for display only. It has no abilityTokenKey tag, so onAbilityItemUse ignores it,
        // and the cancelled menu clicks keep it from being taken.
        ItemStack item = new ItemStack(Material.NETHER_STAR);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.GOLD + "ᴀʙɪʟɪᴛʏ #" + slotNum + ": " + ChatColor.LIGHT_PURPLE + abilityName.toUpperCase());
            meta.setLore(Arrays.asList(
                    ChatColor.GRAY + "sᴛᴀᴛᴜs: " + ChatColor.GREEN + "ᴜɴʟᴏᴄᴋᴇᴅ",
                    ChatColor.YELLOW + "ᴜsᴇ /ᴀʙ ᴇxᴛʀᴀᴄᴛ " + abilityName + " ᴛᴏ ɪᴛᴇᴍɪᴢᴇ."
            ));
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack createEmptySlotItem(int slotNum) {
        // Barrier item shown for an ability slot the player has not filled yet.
        ItemStack item = new ItemStack(Material.BARRIER);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.RED + "ᴀʙɪʟɪᴛʏ sʟᴏᴛ #" + slotNum + ": " + ChatColor.GRAY + "ʟᴏᴄᴋᴇᴅ");
            meta.setLore(Arrays.asList(
                    ChatColor.GRAY + "ᴄᴏᴍᴘʟᴇᴛᴇ ǫᴜᴇsᴛs ᴛᴏ ᴜɴʟᴏᴄᴋ."
            ));
            item.setItemMeta(meta);
        }
        return item;
    }

    @EventHandler
    public void onMenuClick(InventoryClickEvent event) {
        if (event.getView().getTitle().equals(GUI_TITLE)) {
            event.setCancelled(true);
            if (event.getCurrentItem() == null) return;
            Player player = (Player) event.getWhoClicked();

            // Raw slot 22 is the reroll button in the top (menu) inventory
            if (event.getRawSlot() == 22) {
                player.closeInventory();
                UUID uuid = player.getUniqueId();

                List<String> unlocked = playerAbilities.getOrDefault(uuid, new ArrayList<>());

                // Clears the existing list in place and then stores a fresh one, so anything still
                // holding the old list also sees it as empty.
                unlocked.clear();
                playerAbilities.put(uuid, new ArrayList<>());
                completedChains.put(uuid, 0);
                hasRerolled.put(uuid, true);

                // Index and progress are reset here as well. Abilities, chain count and the
                // rerolled flag are saved at once, and the new quest order is saved later.
                generateRandomQuestsForPlayer(uuid);

                getConfig().set("players." + uuid.toString() + ".abilities", new ArrayList<>());
                getConfig().set("players." + uuid.toString() + ".quests", 0);
                getConfig().set("players." + uuid.toString() + ".rerolled", true);
                saveConfig();

                player.sendMessage(ChatColor.DARK_RED + "ʀᴇʀᴏʟʟ ᴀᴄᴛɪᴠᴀᴛᴇᴅ. ᴀʙɪʟɪᴛɪᴇs ʀᴇsᴇᴛ, ɴᴇᴡ ǫᴜᴇsᴛs ᴀssɪɢɴᴇᴅ.");
                List<Integer> activeList = playerActiveQuests.get(uuid);
                if (activeList != null && !activeList.isEmpty()) {
                    player.sendMessage(ChatColor.AQUA + "ɴᴇᴡ ᴛᴀsᴋ (1/10): " + ChatColor.WHITE + getQuestDescription(activeList.get(0)));
                }
            }
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Only players can use the command. Subcommands are complete <player> (operators only),
        // extract <ability>, show quest and use <ability>. Anything else falls through to the help
        // text at the end.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "ᴏɴʟʏ ᴘʟᴀʏᴇʀs ᴄᴀɴ ᴜsᴇ ᴛʜɪs ᴄᴏᴍᴍᴀɴᴅ.");
            return true;
        }

        UUID uuid = player.getUniqueId();
        // Either the stored list or a fresh empty one when the player has no entry. Changes to the
        // fresh one count only where it is put back into the map.
        List<String> unlocked = playerAbilities.getOrDefault(uuid, new ArrayList<>());

        if (args.length >= 1) {

            if (args[0].equalsIgnoreCase("complete")) {
                if (!player.isOp()) {
                    player.sendMessage(ChatColor.RED + "ʏᴏᴜ ᴅᴏ ɴᴏᴛ ʜᴀᴠᴇ ᴘᴇʀᴍɪssɪᴏɴ.");
                    return true;
                }
                if (args.length < 2) {
                    player.sendMessage(ChatColor.RED + "ᴜsᴀɢᴇ: /ᴀʙ ᴄᴏᴍᴘʟᴇᴛᴇ <ᴘʟᴀʏᴇʀ>");
                    return true;
                }
                Player targetPlayer = Bukkit.getPlayer(args[1]);
                if (targetPlayer == null || !targetPlayer.isOnline()) {
                    player.sendMessage(ChatColor.RED + "ᴘʟᴀʏᴇʀ ɴᴏᴛ ғᴏᴜɴᴅ.");
                    return true;
                }
                // Skips the target's current quest whatever their progress. If it was the last
                // quest, the whole chain completes.
                forceCompleteCurrentQuest(targetPlayer);
                player.sendMessage(ChatColor.GREEN + "ғᴏʀᴄᴇ-ᴄᴏᴍᴘʟᴇᴛᴇᴅ ǫᴜᴇsᴛ ғᴏʀ " + targetPlayer.getName() + ".");
                return true;
            }

            if (args[0].equalsIgnoreCase("extract") && args.length >= 2) {
                // Ability names are lowercased to match ALL_ABILITIES and the stored lists.
                String abilityName = args[1].toLowerCase();
                if (!unlocked.contains(abilityName)) {
                    player.sendMessage(ChatColor.RED + "ʏᴏᴜ ᴅᴏ ɴᴏᴛ ᴏᴡɴ ᴛʜɪs ᴀʙɪʟɪᴛʏ.");
                    return true;
                }

                ItemStack item = new ItemStack(Material.NETHER_STAR, 1);
                ItemMeta meta = item.getItemMeta();
                if (meta != null) {
                    meta.setDisplayName(ChatColor.LIGHT_PURPLE + "ᴀʙɪʟɪᴛʏ ᴛᴏᴋᴇɴ: " + ChatColor.GOLD + abilityName.toUpperCase());
                    meta.setLore(Arrays.asList(
                            ChatColor.GRAY + "ʀɪɢʜᴛ-ᴄʟɪᴄᴋ ᴛᴏ ʟᴇᴀʀɴ ᴛʜɪs ᴀʙɪʟɪᴛʏ."
                    ));
                    meta.getPersistentDataContainer().set(abilityTokenKey, PersistentDataType.STRING, abilityName);
                    item.setItemMeta(meta);
                }

                // The inventory is checked before the ability is removed, so a full inventory
                // leaves ownership unchanged. firstEmpty returns -1 when there is no empty slot.
                if (player.getInventory().firstEmpty() == -1) {
                    player.sendMessage(ChatColor.RED + "ɪɴᴠᴇɴᴛᴏʀʏ ɪs ғᴜʟʟ.");
                    return true;
                }

                unlocked.remove(abilityName);
                playerAbilities.put(uuid, unlocked);
                getConfig().set("players." + uuid.toString() + ".abilities", unlocked);
                // Below the cap a chain runs again, so the freed slot can be earned through quests.
                if (playerActiveQuests.getOrDefault(uuid, new ArrayList<>()).isEmpty()) {
                    generateRandomQuestsForPlayer(uuid);
                    getConfig().set("players." + uuid.toString() + ".assignedQuests", playerActiveQuests.get(uuid));
                }
                saveConfig();

                player.getInventory().addItem(item);
                player.sendMessage(ChatColor.GREEN + "ᴇxᴛʀᴀᴄᴛᴇᴅ ᴀʙɪʟɪᴛʏ: " + ChatColor.GOLD + abilityName);
                return true;
            }

            if (args[0].equalsIgnoreCase("show") && args.length >= 2 && args[1].equalsIgnoreCase("quest")) {
                int totalCompletedChains = completedChains.getOrDefault(uuid, 0);
                List<Integer> activeList = playerActiveQuests.get(uuid);

                player.sendMessage(ChatColor.GRAY + "--------- " + ChatColor.GOLD + "sᴛᴀᴛᴜs" + ChatColor.GRAY + " ---------");

                if (activeList != null && !activeList.isEmpty()) {
                    int currentIndex = currentQuestIndex.getOrDefault(uuid, 0);
                    // Reads the current quest entry by index, which must lie within the list.
                    int activeQuestId = activeList.get(currentIndex);
                    int currentProgress = questProgressCounter.getOrDefault(uuid, 0);
                    int target = getQuestTarget(activeQuestId);

                    player.sendMessage(ChatColor.YELLOW + "ǫᴜᴇsᴛ ᴘʀᴏɢʀᴇss: " + ChatColor.GOLD + (currentIndex + 1) + "/" + activeList.size());
                    player.sendMessage(ChatColor.AQUA + "ᴄᴜʀʀᴇɴᴛ ᴛᴀsᴋ: " + ChatColor.DARK_AQUA + getQuestDescription(activeQuestId));
                    player.sendMessage(ChatColor.AQUA + "ᴘʀᴏɢʀᴇss: " + ChatColor.WHITE + currentProgress + "/" + target);
                } else {
                    player.sendMessage(ChatColor.GREEN + "ᴍᴀxɪᴍᴜᴍ ᴀʙɪʟɪᴛɪᴇs ʀᴇᴀᴄʜᴇᴅ.");
                }

                player.sendMessage(ChatColor.GREEN + "ᴄᴏᴍᴘʟᴇᴛᴇᴅ ᴄʜᴀɪɴs: " + ChatColor.WHITE + totalCompletedChains);
                if (!unlocked.isEmpty()) {
                    player.sendMessage(ChatColor.LIGHT_PURPLE + "ᴀᴄᴛɪᴠᴇ ᴀʙɪʟɪᴛɪᴇs: " + ChatColor.GRAY + "(" + String.join(", ", unlocked).toLowerCase() + ")");
                }
                player.sendMessage(ChatColor.GRAY + "--------------------------------------");
                return true;
            }

            if (args[0].equalsIgnoreCase("use") && args.length >= 2) {
                // The ability must be owned. passCooldownCheck stamps the cooldown before the
                // switch runs, so an ability that finds no target still starts its cooldown.
                String ability = args[1].toLowerCase();
                if (!unlocked.contains(ability)) { player.sendMessage(ChatColor.RED + "ʏᴏᴜ ʜᴀᴠᴇ ɴᴏᴛ ᴜɴʟᴏᴄᴋᴇᴅ ᴛʜɪs ᴀʙɪʟɪᴛʏ."); return true; }
                if (!passCooldownCheck(player, ability)) return true;

                switch (ability) {
                    case "hijack": executeHijack(player); break;
                    // Launches along the view direction at 1.5 times its length, with the vertical
                    // speed then set to 1.0.
                    case "leap": player.setVelocity(player.getLocation().getDirection().multiply(1.5).setY(1.0)); player.sendMessage(ChatColor.GREEN + "ʟᴇᴀᴘ ᴀᴄᴛɪᴠᴀᴛᴇᴅ."); break;

                    case "smokebomb":
                        // Invisibility and Speed II for 100 ticks, which is 5 seconds. The armor
                        // is then taken off, because invisible players still show their worn
                        // armor.
                        player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 100, 0));
                        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, 1));
                        ItemStack[] armorContents = player.getInventory().getArmorContents();
                        // A second use while a set is still hidden keeps that set, and armor put on
                        // since goes into the inventory instead of being stripped away.
                        if (hiddenArmorTracker.putIfAbsent(uuid, armorContents) != null) returnWornArmor(player);
                        player.getInventory().setArmorContents(new ItemStack[4]);

                        // Every other player within a 7-block box gets Darkness for the same 5
                        // seconds.
                        for (Entity entity : player.getNearbyEntities(7, 7, 7)) {
                            if (entity instanceof Player && !entity.equals(player)) {
                                Player target = (Player) entity;
                                target.addPotionEffect(new PotionEffect(PotionEffectType.DARKNESS, 100, 0));
                                target.sendMessage(ChatColor.DARK_GRAY + "ᴄᴀᴜɢʜᴛ ɪɴ A sᴍᴏᴋᴇ ʙᴏᴍʙ.");
                            }
                        }
                        player.sendMessage(ChatColor.GREEN + "sᴍᴏᴋᴇʙᴏᴍʙ ᴀᴄᴛɪᴠᴀᴛᴇᴅ.");
                        // After 100 ticks the hidden set is restored, unless quit, death or
                        // disable has already removed the entry. The containsKey check stops the
                        // armor from being restored twice.
                        Bukkit.getScheduler().runTaskLater(this, () -> {
                            if (player.isOnline() && hiddenArmorTracker.containsKey(uuid)) {
                                returnWornArmor(player);
                                player.getInventory().setArmorContents(hiddenArmorTracker.remove(uuid));
                                player.sendMessage(ChatColor.YELLOW + "sᴍᴏᴋᴇʙᴏᴍʙ ᴇxᴘɪʀᴇᴅ.");
                            }
                        }, 100L);
                        break;

                    case "grapple":
                        // Traces up to 15 blocks from the eyes along the view, matching only other
                        // players. The target is pushed along the line from them to the user,
                        // pulling them closer.
                        RayTraceResult rayG = player.getWorld().rayTraceEntities(player.getEyeLocation(), player.getLocation().getDirection(), 15.0, entity -> entity instanceof Player && !entity.equals(player));
                        if (rayG != null && rayG.getHitEntity() instanceof Player) {
                            Player targetG = (Player) rayG.getHitEntity(); Vector direction = player.getLocation().toVector().subtract(targetG.getLocation().toVector()).normalize();
                            targetG.setVelocity(direction.multiply(1.5)); player.sendMessage(ChatColor.GREEN + "ɢʀᴀᴘᴘʟᴇᴅ " + targetG.getName() + ".");
                        } else player.sendMessage(ChatColor.RED + "ɴᴏ ᴘʟᴀʏᴇʀ ɪɴ sɪɢʜᴛ ᴡɪᴛʜɪɴ 15 ʙʟᴏᴄᴋs.");
                        break;

                    case "disarm":
                        RayTraceResult rayD = player.getWorld().rayTraceEntities(player.getEyeLocation(), player.getLocation().getDirection(), 5.0, entity -> entity instanceof Player && !entity.equals(player));
                        if (rayD != null && rayD.getHitEntity() instanceof Player) {
                            // Moves the victim's selected hotbar slot one to the right, wrapping
                            // from slot 8 back to slot 0.
                            Player victim = (Player) rayD.getHitEntity(); int currentSlot = victim.getInventory().getHeldItemSlot();
                            victim.getInventory().setHeldItemSlot((currentSlot + 1) % 9); player.sendMessage(ChatColor.GREEN + "ᴅɪsᴀʀᴍᴇᴅ " + victim.getName() + ".");
                        } else player.sendMessage(ChatColor.RED + "ɴᴏ ᴘʟᴀʏᴇʀ ɪɴ sɪɢʜᴛ ᴡɪᴛʜɪɴ 5 ʙʟᴏᴄᴋs.");
                        break;

                    case "shockwave":
                        // Pushes every player in a 5-block box away from the user. Y is set to 0.5
                        // after normalizing, so after multiplying by 2 the upward speed is 1.0.
                        for (Entity e : player.getNearbyEntities(5, 5, 5)) { if (e instanceof Player) { Vector push = e.getLocation().toVector().subtract(player.getLocation().toVector()).normalize().setY(0.5); e.setVelocity(push.multiply(2)); } }
                        player.sendMessage(ChatColor.GREEN + "sʜᴏᴄᴋᴡᴀᴠᴇ ᴀᴄᴛɪᴠᴀᴛᴇᴅ.");
                        break;

                    case "swap":
                        RayTraceResult rayS = player.getWorld().rayTraceEntities(player.getEyeLocation(), player.getLocation().getDirection(), 20.0, entity -> entity instanceof Player && !entity.equals(player));
                        if (rayS != null && rayS.getHitEntity() instanceof Player) {
                            // Both locations are read before either teleport, so the second
                            // teleport uses the user's original position.
                            Player targetS = (Player) rayS.getHitEntity(); Location locA = player.getLocation(); Location locB = targetS.getLocation();
                            player.teleport(locB); targetS.teleport(locA); player.sendMessage(ChatColor.GREEN + "sᴡᴀᴘᴘᴇᴅ ʟᴏᴄᴀᴛɪᴏɴs.");
                        } else player.sendMessage(ChatColor.RED + "ɴᴏ ᴘʟᴀʏᴇʀ ɪɴ sɪɢʜᴛ ᴡɪᴛʜɪɴ 20 ʙʟᴏᴄᴋs.");
                        break;

                    // Passive abilities take effect in onCombat and onPlayerKill. Using them here
                    // only prints a message, after the cooldown has been stamped.
                    default: player.sendMessage(ChatColor.YELLOW + "ᴘᴀssɪᴠᴇ ᴀʙɪʟɪᴛʏ."); break;
                }
                return true;
            }
        }

        // Help text for no arguments, unknown subcommands and subcommands missing their second
        // argument.
        player.sendMessage(ChatColor.YELLOW + "ᴜɴʟᴏᴄᴋᴇᴅ ᴀʙɪʟɪᴛɪᴇs: " + unlocked.toString());
        player.sendMessage(ChatColor.GRAY + "ᴜsᴇ /ᴀʙ sʜᴏᴡ ǫᴜᴇsᴛ ᴛᴏ ᴠɪᴇᴡ ᴘʀᴏɢʀᴇss.");
        player.sendMessage(ChatColor.GRAY + "ᴜsᴇ /ᴀʙ ᴇxᴛʀᴀᴄᴛ <ᴀʙɪʟɪᴛʏ> ᴛᴏ ᴇxᴛʀᴀᴄᴛ.");
        return true;
    }

    private boolean passCooldownCheck(Player player, String abilityName) {
        // Returns false and tells the player the time left while the cooldown runs. Otherwise it
        // records now and returns true, so a call that passes starts the cooldown. Example: with
        // the 30 s default, use at t=0 passes, and a check at t=10 s fails showing "20s".
        String key = player.getUniqueId().toString() + "-" + abilityName.toLowerCase();
        long now = System.currentTimeMillis();
        int cooldownSeconds = getConfig().getInt("cooldowns." + abilityName.toLowerCase(), 30);
        long cooldownMillis = cooldownSeconds * 1000L;

        if (cooldownTracker.containsKey(key)) {
            long lastUsed = cooldownTracker.get(key);
            if (now - lastUsed < cooldownMillis) {
                long secondsLeft = ((lastUsed + cooldownMillis) - now) / 1000;
                player.sendMessage(ChatColor.RED + "ᴀʙɪʟɪᴛʏ ᴏɴ ᴄᴏᴏʟᴅᴏᴡɴ (" + secondsLeft + "s).");
                return false;
            }
        }
        cooldownTracker.put(key, now); return true;
    }

    private void executeHijack(Player player) {
        // Traces up to 30 blocks for another player and copies the first ability in their list
        // into hijackedAbilities for 200 ticks, which is 10 seconds. The target keeps the ability.
        // A stolen siphon also restores the user to full health at once.
        RayTraceResult rayH = player.getWorld().rayTraceEntities(player.getEyeLocation(), player.getLocation().getDirection(), 30.0, entity -> entity instanceof Player && !entity.equals(player));
        if (rayH != null && rayH.getHitEntity() instanceof Player) {
            Player target = (Player) rayH.getHitEntity(); List<String> targetAbilities = playerAbilities.getOrDefault(target.getUniqueId(), new ArrayList<>());
            if (targetAbilities.isEmpty()) { player.sendMessage(ChatColor.RED + "ᴛᴀʀɢᴇᴛ ʜᴀs ɴᴏ ᴀʙɪʟɪᴛɪᴇs."); return; }
            String stolen = targetAbilities.get(0); player.sendMessage(ChatColor.GREEN + "ʜɪᴊᴀᴄᴋᴇᴅ " + target.getName() + "'s " + stolen + ".");
            hijackedAbilities.put(player.getUniqueId(), stolen);
            if (stolen.equals("siphon")) { double maxHealth = player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue(); player.setHealth(maxHealth); }
            Bukkit.getScheduler().runTaskLater(this, () -> hijackedAbilities.remove(player.getUniqueId()), 200L);
        } else player.sendMessage(ChatColor.RED + "ɴᴏ ᴘʟᴀʏᴇʀ ɪɴ sɪɢʜᴛ.");
    }

    @EventHandler
    public void onBeaconPlace(BlockPlaceEvent event) {
        ItemStack item = event.getItemInHand();
        if (item.getType() == Material.BEACON && item.hasItemMeta()) {
            ItemMeta meta = item.getItemMeta();
            // Marks the placed block so a right-click can tell it apart from an ordinary beacon. The
            // mark is in the beacon's own data, which is saved with the world and survives a restart.
            if (meta.getPersistentDataContainer().has(beaconKey, PersistentDataType.BYTE)) {
                // The mark lives in the beacon's own data, so a right-click can tell the block
                // apart from an ordinary beacon even after a restart.
                TileState state = (TileState) event.getBlockPlaced().getState();
                state.getPersistentDataContainer().set(beaconKey, PersistentDataType.BYTE, (byte) 1);
                state.update();
            }
        }
    }

    @EventHandler
    public void onBeaconInteract(PlayerInteractEvent event) {
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK && event.getClickedBlock() != null) {
            // The cast to TileState runs only after the beacon type check passes, because the &&
            // stops early for other blocks.
            if (event.getClickedBlock().getType() == Material.BEACON && ((TileState) event.getClickedBlock().getState()).getPersistentDataContainer().has(beaconKey, PersistentDataType.BYTE)) {
                // Cancelling the event stops the normal beacon screen from opening in place of the
                // menu.
                event.setCancelled(true);
                openBeaconMenu(event.getPlayer());
            }
        }
    }

    @EventHandler
    public void onAbilityItemUse(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        if (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            ItemStack item = event.getItem();
            if (item != null && item.getType() == Material.NETHER_STAR && item.hasItemMeta()) {
                ItemMeta meta = item.getItemMeta();

                String abilityName = meta.getPersistentDataContainer().get(abilityTokenKey, PersistentDataType.STRING);

                if (abilityName != null && ALL_ABILITIES.contains(abilityName)) {
                    event.setCancelled(true);
                    UUID uuid = player.getUniqueId();
                    List<String> currentAbilities = playerAbilities.getOrDefault(uuid, new ArrayList<>());

                    if (currentAbilities.contains(abilityName)) {
                        player.sendMessage(ChatColor.RED + "ᴀʙɪʟɪᴛʏ ᴀʟʀᴇᴀᴅʏ ᴀᴄᴛɪᴠᴇ."); return;
                    }
                    if (currentAbilities.size() >= 2) {
                        player.sendMessage(ChatColor.RED + "ᴍᴀxɪᴍᴜᴍ 2 ᴀʙɪʟɪᴛɪᴇs ᴀʟʟᴏᴡᴇᴅ."); return;
                    }

                    currentAbilities.add(abilityName);
                    playerAbilities.put(uuid, currentAbilities);

                    getConfig().set("players." + uuid.toString() + ".abilities", currentAbilities);

                    // Reaching two abilities ends any running chain, the same way
                    // completeQuestChain does.
                    if (currentAbilities.size() >= 2) {
                        playerActiveQuests.put(uuid, new ArrayList<>());
                        getConfig().set("players." + uuid.toString() + ".assignedQuests", new ArrayList<>());
                    }

                    saveConfig();

                    // Uses up one token. A stack is reduced by one. A single item is removed from
                    // the hand that clicked, so an off-hand token clears the off hand and not the
                    // main hand.
                    if (item.getAmount() > 1) {
                        item.setAmount(item.getAmount() - 1);
                    } else if (event.getHand() == EquipmentSlot.OFF_HAND) {
                        player.getInventory().setItemInOffHand(null);
                    } else {
                        player.getInventory().setItemInMainHand(null);
                    }

                    player.sendMessage(ChatColor.GOLD + "ʟᴇᴀʀɴᴇᴅ ᴀʙɪʟɪᴛʏ: [" + abilityName.toUpperCase() + "]");
                }
            }
        }
    }

    @EventHandler
    public void onPlayerKill(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Player killer = victim.getKiller();
        if (killer != null) {
            UUID kUUID = killer.getUniqueId();
            List<String> abilities = playerAbilities.getOrDefault(kUUID, new ArrayList<>());
            if (abilities.contains("siphon") || "siphon".equals(hijackedAbilities.get(kUUID))) {
                double maxHealth = killer.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
                killer.setHealth(maxHealth);
                killer.sendMessage(ChatColor.GOLD + "[sɪᴘʜᴏɴ] ʜᴇᴀʟᴛʜ ʀᴇsᴛᴏʀᴇᴅ.");
            }
        }
    }

    // Armor put on while smokebomb hides the old set goes into the inventory, or onto the ground
    // when there is no room, so restoring the old set over it does not delete it.
    private void returnWornArmor(Player player) {
        for (ItemStack worn : player.getInventory().getArmorContents()) {
            if (worn == null || worn.getType() == Material.AIR) continue;
            // addItem returns the pieces that did not fit, and each of them is dropped at the
            // player's feet.
            for (ItemStack left : player.getInventory().addItem(worn).values()) player.getWorld().dropItem(player.getLocation(), left);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        if (hiddenArmorTracker.containsKey(uuid)) {
            returnWornArmor(player);
            player.getInventory().setArmorContents(hiddenArmorTracker.remove(uuid));
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        UUID uuid = player.getUniqueId();
        if (hiddenArmorTracker.containsKey(uuid)) {
            ItemStack[] savedArmor = hiddenArmorTracker.remove(uuid);
            for (ItemStack item : savedArmor) {
                if (item != null && item.getType() != Material.AIR) event.getDrops().add(item);
            }
        }
    }

    @EventHandler
    public void onCombat(EntityDamageByEntityEvent event) {
        // A projectile's hit counts as a hit by the player who shot it.
        Object damager = event.getDamager() instanceof Projectile shot ? shot.getShooter() : event.getDamager();
        // Hits by non-players, including projectiles from mobs or dispensers, and hits on
        // non-players are ignored.
        if (!(event.getEntity() instanceof Player) || !(damager instanceof Player)) return;
        Player victim = (Player) event.getEntity();
        Player attacker = (Player) damager;

        UUID aUUID = attacker.getUniqueId();
        UUID vUUID = victim.getUniqueId();

        List<String> attackerAbilities = playerAbilities.getOrDefault(aUUID, new ArrayList<>());
        List<String> victimAbilities = playerAbilities.getOrDefault(vUUID, new ArrayList<>());

        if (attackerAbilities.contains("fleetfoot")) attacker.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 30, 0));
        // Heavyshield cuts projectile damage to 70 percent. Example: 10 becomes 7.
        if (victimAbilities.contains("heavyshield")) { if (event.getCause() == EntityDamageEvent.DamageCause.PROJECTILE) event.setDamage(event.getDamage() * 0.7); }
        if (attackerAbilities.contains("berserk")) {
            double maxHealth = attacker.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
            // Berserk damage grows with missing health. Example: 10 out of 20 health is 0.5
            // missing, giving a factor of 1.25. At full health the factor is 1.0, and it
            // approaches 1.5 near death.
            double missingHealthPercent = (maxHealth - attacker.getHealth()) / maxHealth;
            event.setDamage(event.getDamage() * (1.0 + (missingHealthPercent * 0.5)));
        }

        if (attacker.getFallDistance() > 0.0F && !attacker.isOnGround() && !attacker.isClimbing()) {
            if (attackerAbilities.contains("bleed") && Math.random() < 0.25) {
                victim.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 80, 0));
            }
        }

        if (victimAbilities.contains("retaliate")) {
            if (victim.getHealth() - event.getFinalDamage() <= 6.0 && passCooldownCheck(victim, "retaliate")) {
                victim.addPotionEffect(new PotionEffect(PotionEffectType.INCREASE_DAMAGE, 140, 0));
                victim.sendMessage(ChatColor.RED + "ʀᴇᴛᴀʟɪᴀᴛᴇ ᴀᴄᴛɪᴠᴀᴛᴇᴅ.");
            }
        }

        if (victimAbilities.contains("laststand")) {
            // For a hit that would be lethal, with laststand off cooldown, the event is cancelled
            // and the victim is left at 1 health. They also get Resistance IV, amplifier 3, for 60
            // ticks.
            if (victim.getHealth() - event.getFinalDamage() <= 0.0 && passCooldownCheck(victim, "laststand")) {
                event.setCancelled(true); victim.setHealth(1.0);
                victim.addPotionEffect(new PotionEffect(PotionEffectType.DAMAGE_RESISTANCE, 60, 3));
                victim.sendMessage(ChatColor.GOLD + "ʟᴀsᴛ sᴛᴀɴᴅ ᴀᴄᴛɪᴠᴀᴛᴇᴅ.");
            }
        }
    }
}
