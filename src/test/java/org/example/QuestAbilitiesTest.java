/*
 * Drives the QuestAbilities plug-in through StandInServer. Each test writes an optional config.yml
 * of saved players, starts the server and joins players, then fires Bukkit events or dispatches
 * /ab commands and checks messages, action bars, inventories, effects, velocities and the saved
 * YAML. Helpers build that YAML (players, saved), read it back from disk (config, savedAbilities),
 * and build events, tokens and the crafted beacon. Saved entries are keyed by
 * StandInServer.uuidOf(name), so they match players who later join under that name. Several tests
 * stop and load again to check that state survives a save.
 */
package org.example;

import static org.bukkit.Material.*;
import static org.bukkit.event.entity.EntityDamageEvent.DamageCause.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Each test runs the stand-in server in a new folder, with QuestAbilities loaded from its plugin.yml. */
class QuestAbilitiesTest {
    /**
     * The ten quest ids in order, as a YAML flow list, so tests know exactly which quest comes
     * next in the chain.
     */
    static final String CHAIN = "[1, 2, 3, 4, 5, 6, 7, 8, 9, 10]";
    /**
     * JUnit gives each test a fresh directory, so no config or world state carries over between
     * tests.
     */
    @TempDir Path dir;
    StandInServer server;
    /**
     * Set by start; token and the NamespacedKey checks need it, so start must run before them.
     */
    JavaPlugin plugin;

    /** Starts the server; a config, when given, is config.yml in the data folder before the start. */
    void start(String config) throws Exception {
        // The file is written before the server is built, so the plug-in reads it on load. With
        // null nothing is written, and aNewPlayer... shows the plug-in then writes a default
        // config of its own.
        Path file = dataFile();
        if (config != null) {
            Files.createDirectories(file.getParent());
            Files.writeString(file, config);
        }
        server = new StandInServer(dir.toFile());
        plugin = server.load();
    }

    /**
     * Written by start and read back by config, under the plug-in's data folder.
     */
    Path dataFile() { return dir.resolve("plugins/QuestAbilities/config.yml"); }

    /**
     * saved returns entries that are already indented and end in a newline, so joining them with
     * no separator gives a valid YAML map under players.
     */
    static String players(String... entries) { return "players:\n" + String.join("", entries); }

    /** A saved player, such as saved("A", "abilities: [leap], assignedQuests: [2]"). */
    static String saved(String name, String fields) { return "  " + StandInServer.uuidOf(name) + ": {" + fields + "}\n"; }

    /**
     * Reads the file anew on each call, so assertions see only what the plug-in has saved to disk.
     */
    FileConfiguration config() { return FileConfiguration.load(dataFile().toFile()); }

    List<String> savedAbilities(String name) { return config().getStringList("players." + StandInServer.uuidOf(name) + ".abilities"); }

    /**
     * Substring match over every message the player has received, unless cmd has cleared them.
     */
    static boolean told(Player p, String text) { return p.messages.stream().anyMatch(m -> m.contains(text)); }

    /**
     * Throws if the player has no messages, so it is only used after an action that should send
     * one.
     */
    static String last(Player p) { return p.messages.get(p.messages.size() - 1); }

    /**
     * Clearing first drops earlier messages such as join greetings, so the returned text is only
     * this command's reply, one line per message.
     */
    String cmd(Player p, String line) {
        p.messages.clear();
        server.dispatch(p, line);
        return String.join("\n", p.messages);
    }

    void eat(Player p, Material food) { server.call(new PlayerItemConsumeEvent(p, new ItemStack(food))); }

    /**
     * Reuses an online player of that name or joins a new one, then places them at height 64 with
     * pitch 0; by Location.getDirection, yaw 0 faces +z and yaw 180 faces -z. For example,
     * at("A",0,0,0) and at("B",0,3,0) put B three blocks straight ahead of A.
     */
    Player at(String name, double x, double z, float yaw) {
        Player p = server.online.values().stream().filter(q -> q.getName().equals(name)).findFirst().orElseGet(() -> server.join(name));
        p.teleport(new Location(server.world, x, 64, z, yaw, 0));
        return p;
    }

    /**
     * Stores the ability name under the plug-in's ability_token key, which is the key the extract
     * test reads from a real token, so this star passes as one.
     */
    ItemStack token(String ability, int amount) {
        ItemStack token = new ItemStack(NETHER_STAR, amount);
        ItemMeta meta = token.getItemMeta();
        meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "ability_token"), PersistentDataType.STRING, ability);
        token.setItemMeta(meta);
        return token;
    }

    /**
     * With no block the action is RIGHT_CLICK_AIR, otherwise RIGHT_CLICK_BLOCK; the event comes
     * back after dispatch so callers can check isCancelled.
     */
    PlayerInteractEvent rightClick(Player p, ItemStack item, Block block, EquipmentSlot hand) {
        return server.call(new PlayerInteractEvent(p, block == null ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK, item, block, hand));
    }

    /**
     * The 3x3 grid, row by row, has blaze rods in the corners, ancient debris on the edges and an
     * enchanted golden apple in the centre; the result is the beacon whose placed block opens the
     * reroll menu.
     */
    ItemStack rerollBeacon() { return server.craft(BLAZE_ROD, ANCIENT_DEBRIS, BLAZE_ROD, ANCIENT_DEBRIS, ENCHANTED_GOLDEN_APPLE, ANCIENT_DEBRIS, BLAZE_ROD, ANCIENT_DEBRIS, BLAZE_ROD); }

    /**
     * Ordered boots, leggings, chestplate, helmet, so index 0 is boots and 3 the helmet, as the
     * smokebomb tests read them.
     */
    ItemStack[] armor() { return new ItemStack[] {new ItemStack(DIAMOND_BOOTS), new ItemStack(DIAMOND_LEGGINGS), new ItemStack(DIAMOND_CHESTPLATE), new ItemStack(DIAMOND_HELMET)}; }

    @Test
    void startLoadsSavedPlayersSkippingOtherKeysAndStopSavesThem() throws Exception {
        // A's chain [3, 2, 1, ...] at index 2 makes quest 1 current with progress 2. The second
        // key is not a UUID, and the test expects it to be skipped without failing the load.
        start(players(saved("A", "quests: 1, abilities: [leap], questIndex: 2, questProgress: 2, assignedQuests: [3, 2, 1, 9, 4, 5, 6, 7, 8, 10]"), "  not-a-uuid: {quests: 5}\n"));
        Player a = server.join("A");
        // This third golden apple meets quest 1's target of 3, so the chain moves to its fourth
        // quest, id 9; the bread then counts 1 of 10 toward it, giving status 4/10 for the chain
        // and 1/10 for the quest.
        eat(a, GOLDEN_APPLE);
        eat(a, BREAD);
        server.stop();
        // start(null) keeps the saved file and builds a new server on it, so the status after
        // rejoining can only come from what stop saved.
        start(null);
        String status = cmd(server.join("A"), "/ab show quest");
        assertTrue(status.contains("ǫᴜᴇsᴛ ᴘʀᴏɢʀᴇss: 4/10") && status.contains("ᴘʀᴏɢʀᴇss: 1/10") && status.contains("ᴄᴏᴍᴘʟᴇᴛᴇᴅ ᴄʜᴀɪɴs: 1") && status.contains("(leap)"), status);
    }

    @Test
    void aNewPlayerGetsAShuffledChainAndTheRecipeAndIsSaved() throws Exception {
        start(null);
        // No config was written, yet one exists after start with a cooldowns section, so the
        // plug-in writes its defaults.
        assertTrue(Files.readString(dataFile()).contains("cooldowns"));
        Player a = server.join("A");
        assertTrue(last(a).startsWith("ᴄᴜʀʀᴇɴᴛ ᴛᴀsᴋ (1/10): "));
        assertTrue(a.discoveredRecipes.contains(new NamespacedKey(plugin, "reroll_beacon")));
        // The default of -1 tells a saved 0 apart from a missing key, which shows the new player
        // was written at join.
        assertEquals(0, config().getInt("players." + a.getUniqueId() + ".quests", -1));
        server.quit(a);
        // Rejoining after quit sends nothing, so the first-task greeting comes only when a chain
        // is first assigned.
        assertTrue(server.join("A").messages.isEmpty());
        server.stop();
        List<Integer> chain = config().getIntegerList("players." + a.getUniqueId() + ".assignedQuests");
        assertNotEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), chain); // one chance in 10! of a false failure
        // After sorting, equality with 1..10 proves the chain holds each quest id exactly once.
        chain.sort(null);
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), chain);
    }

    // Only the current quest counts: a golden apple is not food for quest 9
    @Test
    void onlyTheCurrentQuestCountsAndItsTargetStartsTheNext() throws Exception {
        // The chain starts with quest 1 and then quest 9, so once quest 1 is done, quest 9 is
        // current.
        start(players(saved("A", "assignedQuests: [1, 9, 2, 3, 4, 5, 6, 7, 8, 10]")));
        Player a = server.join("A");
        // Bread is edible but is not a golden apple, so quest 1 ignores it and no message is sent.
        eat(a, BREAD);
        assertTrue(a.messages.isEmpty());
        eat(a, GOLDEN_APPLE);
        // An enchanted golden apple also counts for quest 1, taking its progress from 1 to 2.
        eat(a, ENCHANTED_GOLDEN_APPLE);
        assertEquals("ǫᴜᴇsᴛ ᴘʀᴏɢʀᴇss: 2/3", last(a));
        eat(a, GOLDEN_APPLE);
        assertEquals("ɴᴇᴡ ǫᴜᴇsᴛ: ᴇᴀᴛ ғᴏᴏᴅ", last(a));
        eat(a, GOLDEN_APPLE);
        assertEquals("ɴᴇᴡ ǫᴜᴇsᴛ: ᴇᴀᴛ ғᴏᴏᴅ", last(a));
        eat(a, BREAD);
        assertEquals("ǫᴜᴇsᴛ ᴘʀᴏɢʀᴇss: 1/10", last(a));
    }

    @Test
    void eachQuestCountsOnlyItsOwnEvent() throws Exception {
        StringBuilder players = new StringBuilder();
        // Each player Q<id> has the chain [id, 1], so their current quest is id, and every check
        // below fires the one event that should move that quest.
        for (int id : new int[] {2, 3, 5, 6, 7, 8, 10}) players.append(saved("Q" + id, "assignedQuests: [" + id + ", 1]"));
        start(players(players.toString()));
        Player q2 = server.join("Q2"), q3 = server.join("Q3"), q5 = server.join("Q5"), q6 = server.join("Q6");
        Player q7 = server.join("Q7"), q8 = server.join("Q8"), q10 = server.join("Q10");

        // An ender pearl launched by q2 counts once toward quest 2's target of 5.
        server.call(new ProjectileLaunchEvent(new EnderPearl(q2)));
        assertEquals("ǫᴜᴇsᴛ ᴘʀᴏɢʀᴇss: 1/5", last(q2));

        // A fall of 9 blocks counts nothing and one of 12 counts, so quest 3's minimum height lies
        // above 9 and no higher than 12.
        q3.fallDistance = 9;
        server.damage(q3, null, FALL, 1);
        assertTrue(q3.messages.isEmpty());
        q3.fallDistance = 12;
        server.damage(q3, null, FALL, 1);
        assertEquals("ǫᴜᴇsᴛ ᴘʀᴏɢʀᴇss: 1/3", last(q3));

        // A water potion and then a regeneration potion are drunk, and exactly one progress
        // message results, so only one of the two counts.
        for (PotionType type : new PotionType[] {PotionType.WATER, PotionType.REGEN}) {
            ItemStack potion = new ItemStack(POTION);
            PotionMeta meta = (PotionMeta) potion.getItemMeta();
            meta.setBasePotionData(new PotionData(type));
            potion.setItemMeta(meta);
            server.call(new PlayerItemConsumeEvent(q5, potion));
        }
        assertEquals(List.of("ǫᴜᴇsᴛ ᴘʀᴏɢʀᴇss: 1/3"), q5.messages);

        // A block placed while q6 stands on the ground is ignored; once onGround is false, the
        // placement counts toward 20.
        server.place(q6, new ItemStack(STONE), 0, 63, 0);
        assertTrue(q6.messages.isEmpty());
        q6.onGround = false;
        server.place(q6, new ItemStack(STONE), 0, 63, 1);
        assertEquals("ǫᴜᴇsᴛ ᴘʀᴏɢʀᴇss: 1/20", last(q6));

        // Water fills q7's block, and Location.add returns a new location, so every move starts
        // from the same from point; three moves of 0.6, 0.7 and 0.8 give exactly two messages,
        // ending at 2 of 50.
        server.world.getBlockAt(0, 64, 0).setType(WATER);
        Location from = q7.getLocation();
        for (double move : new double[] {0.6, 0.7, 0.8}) server.call(new PlayerMoveEvent(q7, from, from.add(move, 0, 0)));
        assertEquals(List.of("ǫᴜᴇsᴛ ᴘʀᴏɢʀᴇss: 1/50", "ǫᴜᴇsᴛ ᴘʀᴏɢʀᴇss: 2/50"), q7.messages);

        // Opening the player's own crafting view counts nothing, and opening a barrel counts once
        // toward 10.
        q8.openInventory(new Inventory(InventoryType.PLAYER, 27, "Crafting"));
        q8.openInventory(new Inventory(InventoryType.BARREL, 27, "Barrel"));
        assertEquals(List.of("ǫᴜᴇsᴛ ᴘʀᴏɢʀᴇss: 1/10"), q8.messages);

        // With the boots slot empty, a second of ticks gives no progress; with all four diamond
        // pieces worn, the next 20 ticks finish quest 10 and move q10 to task 2 of its 2-quest
        // chain.
        ItemStack[] three = armor();
        three[0] = null;
        q10.getInventory().setArmorContents(three);
        server.tick(20);
        assertTrue(q10.messages.isEmpty());
        q10.getInventory().setArmorContents(armor());
        server.tick(20);
        assertTrue(told(q10, "ɴᴇxᴛ ᴛᴀsᴋ (2/2)"));
    }

    @Test
    void onlyASneakOfThirtySecondsCounts() throws Exception {
        // The chain [4, 1] makes sneaking, quest 4 with target 30, the current quest.
        start(players(saved("A", "assignedQuests: [4, 1]")));
        Player a = server.join("A");
        // A sneak released at once counts nothing.
        server.call(new PlayerToggleSneakEvent(a, true));
        server.call(new PlayerToggleSneakEvent(a, false));
        assertTrue(a.messages.isEmpty());
        server.call(new PlayerToggleSneakEvent(a, true));
        // The test waits on the wall clock rather than calling tick, so the sneak is timed in real
        // time; this test alone takes at least 30 seconds.
        Thread.sleep(30_000);
        server.call(new PlayerToggleSneakEvent(a, false));
        assertEquals("ǫᴜᴇsᴛ ᴘʀᴏɢʀᴇss: 1/30", last(a));
    }

    @Test
    void finishingAChainGrantsANewAbilityUpToTwo() throws Exception {
        // All three players sit at questIndex 9, the last quest of CHAIN, so one completion ends
        // their chain; they differ only in owning zero, one or two abilities.
        start(players(saved("A", "questIndex: 9, assignedQuests: " + CHAIN), saved("B", "abilities: [leap], questIndex: 9, assignedQuests: " + CHAIN),
                saved("C", "abilities: [leap, swap], questIndex: 9, assignedQuests: " + CHAIN)));
        Player a = server.join("A"), b = server.join("B"), c = server.join("C");
        a.op = true;
        // A gains a first ability, quests becomes 1 and a fresh ten-quest chain is assigned, which
        // is why task 1 of 10 is announced.
        assertTrue(cmd(a, "/ab complete A").contains("ɴᴇxᴛ ᴛᴀsᴋ (1/10)"));
        assertEquals(1, savedAbilities("A").size());
        assertEquals(1, config().getInt("players." + a.getUniqueId() + ".quests"));
        assertEquals(10, config().getIntegerList("players." + a.getUniqueId() + ".assignedQuests").size());

        // B reaches two abilities: the new one is not leap, B is told the maximum is reached, and
        // the saved chain is empty, so no more quests are given.
        cmd(a, "/ab complete B");
        assertTrue(told(b, "ᴍᴀxɪᴍᴜᴍ ᴀʙɪʟɪᴛɪᴇs ᴜɴʟᴏᴄᴋᴇᴅ. ǫᴜᴇsᴛs ᴄᴏᴍᴘʟᴇᴛᴇ."));
        List<String> abilities = savedAbilities("B");
        assertTrue(abilities.size() == 2 && abilities.get(0).equals("leap") && !abilities.get(1).equals("leap"), abilities.toString());
        assertEquals(List.of(), config().getIntegerList("players." + b.getUniqueId() + ".assignedQuests"));

        // C already has two abilities, so completing adds none and sends no unlock message.
        cmd(a, "/ab complete C");
        assertEquals(List.of("leap", "swap"), savedAbilities("C"));
        assertFalse(told(c, "ᴀʙɪʟɪᴛʏ ᴜɴʟᴏᴄᴋᴇᴅ"));
    }

    @Test
    void theActionBarShowsTheQuestOrTheAbilitiesOrNeither() throws Exception {
        // A has a one-quest chain of quest 2, B two abilities with no chain, and C no abilities
        // and no chain.
        start(players(saved("A", "assignedQuests: [2]"), saved("B", "abilities: [leap, berserk]"), saved("C", "abilities: []")));
        Player a = server.join("A"), b = server.join("B"), c = server.join("C");
        // One second of ticks sends exactly one action bar to each player.
        server.tick(20);
        assertEquals(List.of("ǫᴜᴇsᴛ [1/10]: ᴛʜʀᴏᴡ ᴇɴᴅᴇʀ ᴘᴇᴀʀʟs | 0/5"), a.actionBars);
        assertEquals(List.of("ᴀʙɪʟɪᴛɪᴇs: LEAP (ʀᴇᴀᴅʏ) | BERSERK (ʀᴇᴀᴅʏ)"), b.actionBars);
        assertEquals(List.of("ɴᴏ ᴀᴄᴛɪᴠᴇ ǫᴜᴇsᴛs ᴏʀ ᴀʙɪʟɪᴛɪᴇs."), c.actionBars);
        cmd(b, "/ab use leap");
        server.tick(20);
        // After leap is used, the bar shows its remaining cooldown in seconds; 29 and 30 are both
        // accepted because time passes between the use and the tick.
        assertTrue(b.actionBars.get(1).matches("ᴀʙɪʟɪᴛɪᴇs: LEAP \\((29|30)s\\) \\| BERSERK \\(ʀᴇᴀᴅʏ\\)"), b.actionBars.get(1));
    }

    @Test
    void showQuestWithoutAChainTellsTheMaximumIsReached() throws Exception {
        // An empty chain with two abilities gives a maximum-reached status instead of a current
        // task.
        start(players(saved("A", "quests: 2, abilities: [leap, swap], assignedQuests: []")));
        String status = cmd(server.join("A"), "/ab show quest");
        assertTrue(status.contains("ᴍᴀxɪᴍᴜᴍ ᴀʙɪʟɪᴛɪᴇs ʀᴇᴀᴄʜᴇᴅ.") && status.contains("ᴄᴏᴍᴘʟᴇᴛᴇᴅ ᴄʜᴀɪɴs: 2") && status.contains("(leap, swap)"), status);
    }

    @Test
    void anOpCompletesAnotherPlayersQuest() throws Exception {
        start(players(saved("B", "assignedQuests: " + CHAIN)));
        Player a = server.join("A"), b = server.join("B");
        a.op = true;
        // The lowercase name b still finds B; B's quest 1 of 10 is completed, so B is told task 2
        // of 10.
        assertEquals("ғᴏʀᴄᴇ-ᴄᴏᴍᴘʟᴇᴛᴇᴅ ǫᴜᴇsᴛ ғᴏʀ B.", cmd(a, "/ab complete b"));
        assertTrue(told(b, "ɴᴇxᴛ ᴛᴀsᴋ (2/10)"));
    }

    @Test
    void completeIsRefusedToNonOpsWithoutANameAndForPlayersNotOnline() throws Exception {
        start(players(saved("B", "assignedQuests: " + CHAIN)));
        Player a = server.join("A"), b = server.join("B");
        // A non-op is refused even when naming themself; an op then gets usage for a missing name,
        // and not-found for a player who is not online.
        assertEquals("ʏᴏᴜ ᴅᴏ ɴᴏᴛ ʜᴀᴠᴇ ᴘᴇʀᴍɪssɪᴏɴ.", cmd(b, "/ab complete B"));
        a.op = true;
        assertEquals("ᴜsᴀɢᴇ: /ᴀʙ ᴄᴏᴍᴘʟᴇᴛᴇ <ᴘʟᴀʏᴇʀ>", cmd(a, "/ab complete"));
        assertEquals("ᴘʟᴀʏᴇʀ ɴᴏᴛ ғᴏᴜɴᴅ.", cmd(a, "/ab complete Nobody"));
        // B received only the refusal, so the op's failed completions sent B nothing.
        assertEquals(List.of("ʏᴏᴜ ᴅᴏ ɴᴏᴛ ʜᴀᴠᴇ ᴘᴇʀᴍɪssɪᴏɴ."), b.messages);
    }

    @Test
    void extractTurnsAnOwnedAbilityIntoAToken() throws Exception {
        start(players(saved("A", "abilities: [leap, swap], assignedQuests: []")));
        Player a = server.join("A");
        // The ability name's case is ignored, and the token is placed in the first inventory slot.
        cmd(a, "/ab extract LEAP");
        ItemStack item = a.getInventory().getItem(0);
        assertEquals(NETHER_STAR, item.getType());
        assertEquals("leap", item.getItemMeta().getPersistentDataContainer().get(new NamespacedKey(plugin, "ability_token"), PersistentDataType.STRING));
        // With leap removed, A is down to one ability and is given a new ten-quest chain, where it
        // had none before.
        assertEquals(List.of("swap"), savedAbilities("A"));
        assertEquals(10, config().getIntegerList("players." + a.getUniqueId() + ".assignedQuests").size());
    }

    @Test
    void extractIsRefusedForAnAbilityNotOwnedAndWithAFullInventory() throws Exception {
        start(players(saved("A", "abilities: [leap]")));
        Player a = server.join("A");
        assertEquals("ʏᴏᴜ ᴅᴏ ɴᴏᴛ ᴏᴡɴ ᴛʜɪs ᴀʙɪʟɪᴛʏ.", cmd(a, "/ab extract swap"));
        // Filling all 36 main slots leaves no room for a token; leap stays owned, as the use that
        // follows succeeds.
        for (int i = 0; i < 36; i++) a.getInventory().setItem(i, new ItemStack(STONE));
        assertEquals("ɪɴᴠᴇɴᴛᴏʀʏ ɪs ғᴜʟʟ.", cmd(a, "/ab extract leap"));
        assertEquals("ʟᴇᴀᴘ ᴀᴄᴛɪᴠᴀᴛᴇᴅ.", cmd(a, "/ab use leap"));
    }

    @Test
    void rightClickingATokenLearnsItsAbility() throws Exception {
        start(players(saved("A", "abilities: [], assignedQuests: " + CHAIN)));
        Player a = server.join("A");
        a.getInventory().setItemInMainHand(token("leap", 1));
        // The right-click is cancelled, and the stack of one is used up, leaving the main hand
        // null.
        assertTrue(rightClick(a, a.getInventory().getItemInMainHand(), null, EquipmentSlot.HAND).isCancelled());
        assertEquals("ʟᴇᴀʀɴᴇᴅ ᴀʙɪʟɪᴛʏ: [LEAP]", last(a));
        assertNull(a.getInventory().getItemInMainHand());
        assertEquals(List.of("leap"), savedAbilities("A"));
    }

    @Test
    void tokensAreRefusedForAnOwnedOrAThirdAbilityAndASecondEndsTheChain() throws Exception {
        start(players(saved("A", "abilities: [leap], assignedQuests: " + CHAIN)));
        Player a = server.join("A");
        ItemStack owned = token("leap", 1), swaps = token("swap", 2);
        // A already owns leap, so its token is refused.
        rightClick(a, owned, null, EquipmentSlot.HAND);
        assertEquals("ᴀʙɪʟɪᴛʏ ᴀʟʀᴇᴀᴅʏ ᴀᴄᴛɪᴠᴇ.", last(a));
        a.getInventory().setItemInOffHand(swaps);
        // One of the two swap tokens in the off hand is used; swap becomes the second ability, and
        // reaching two ends the chain, so show quest then reports the maximum.
        rightClick(a, swaps, null, EquipmentSlot.OFF_HAND);
        assertEquals(1, a.getInventory().getItemInOffHand().getAmount());
        assertTrue(cmd(a, "/ab show quest").contains("ᴍᴀxɪᴍᴜᴍ ᴀʙɪʟɪᴛɪᴇs ʀᴇᴀᴄʜᴇᴅ."));
        // A third ability's token is refused.
        rightClick(a, token("hijack", 1), null, EquipmentSlot.HAND);
        assertEquals("ᴍᴀxɪᴍᴜᴍ 2 ᴀʙɪʟɪᴛɪᴇs ᴀʟʟᴏᴡᴇᴅ.", last(a));
        // A nether star with meta but no ability_token key is no token, so the event stays
        // uncancelled.
        ItemStack plain = new ItemStack(NETHER_STAR);
        plain.setItemMeta(plain.getItemMeta());
        assertFalse(rightClick(a, plain, null, EquipmentSlot.HAND).isCancelled());
        // The saved list proves that the refused tokens changed nothing.
        assertEquals(List.of("leap", "swap"), savedAbilities("A"));
    }

    @Test
    void useRefusesAbilitiesNotUnlockedOrOnCooldownAndPassivesOnlyStartTheirCooldown() throws Exception {
        // Leap's cooldown is set to 0 so it can be used twice in a row; berserk has no entry here
        // and reports about 30 seconds.
        start("cooldowns: {leap: 0}\n" + players(saved("A", "abilities: [leap, berserk]")));
        Player a = server.join("A");
        assertEquals("ʏᴏᴜ ʜᴀᴠᴇ ɴᴏᴛ ᴜɴʟᴏᴄᴋᴇᴅ ᴛʜɪs ᴀʙɪʟɪᴛʏ.", cmd(a, "/ab use swap"));
        // Using a passive only starts its cooldown, so a second use at once is refused with the
        // seconds left.
        assertEquals("ᴘᴀssɪᴠᴇ ᴀʙɪʟɪᴛʏ.", cmd(a, "/ab use berserk"));
        assertTrue(cmd(a, "/ab use berserk").matches("ᴀʙɪʟɪᴛʏ ᴏɴ ᴄᴏᴏʟᴅᴏᴡɴ \\((29|30)s\\)\\."));
        cmd(a, "/ab use leap");
        assertEquals("ʟᴇᴀᴘ ᴀᴄᴛɪᴠᴀᴛᴇᴅ.", cmd(a, "/ab use leap"));
        // y is compared exactly, while z, which depends on the player's facing, is compared with a
        // tolerance of 1e-9.
        assertEquals(1.0, a.getVelocity().getY());
        assertEquals(1.5, a.getVelocity().getZ(), 1e-9);
    }

    @Test
    void targetedAbilitiesActOnThePlayerInSight() throws Exception {
        start(players(saved("A", "abilities: [hijack, grapple, disarm, shockwave, swap]"), saved("B", "abilities: [siphon]"), saved("C", "abilities: [grapple, hijack]")));
        // A stands at the origin facing +z with B three blocks ahead. C stands at x 10 facing -z,
        // so C's ray runs parallel to them: its x of 10 lies outside their boxes of x -0.3 to 0.3,
        // and rayTraceEntities finds no one.
        Player a = at("A", 0, 0, 0), b = at("B", 0, 3, 0), c = at("C", 10, 0, 180);
        a.setHealth(5);
        // Hijack takes B's siphon, and the test expects A's health to go from 5 to full 20 as
        // well.
        assertEquals("ʜɪᴊᴀᴄᴋᴇᴅ B's siphon.", cmd(a, "/ab use hijack"));
        assertEquals(20, a.getHealth());
        // Grapple pulls B from z 3 toward A at z 0, giving B velocity -1.5 on z.
        cmd(a, "/ab use grapple");
        assertEquals(-1.5, b.getVelocity().getZ(), 1e-9);
        // Disarm moves B's held slot from 8 to 0.
        b.getInventory().setHeldItemSlot(8);
        cmd(a, "/ab use disarm");
        assertEquals(0, b.getInventory().getHeldItemSlot());
        // Shockwave pushes B up 1.0 and away along +z by 2.0.
        cmd(a, "/ab use shockwave");
        assertEquals(1.0, b.getVelocity().getY(), 1e-9);
        assertEquals(2.0, b.getVelocity().getZ(), 1e-9);
        // Swap exchanges the two positions, putting A at z 3 and B at z 0.
        cmd(a, "/ab use swap");
        assertEquals(3, a.getLocation().getZ());
        assertEquals(0, b.getLocation().getZ());
        // C's ray misses everyone; grapple's refusal names its 15-block range, while hijack's does
        // not.
        assertEquals("ɴᴏ ᴘʟᴀʏᴇʀ ɪɴ sɪɢʜᴛ ᴡɪᴛʜɪɴ 15 ʙʟᴏᴄᴋs.", cmd(c, "/ab use grapple"));
        assertEquals("ɴᴏ ᴘʟᴀʏᴇʀ ɪɴ sɪɢʜᴛ.", cmd(c, "/ab use hijack"));
    }

    @Test
    void smokebombHidesTheArmorForFiveSecondsAndDarkensPlayersNearby() throws Exception {
        start(players(saved("A", "abilities: [smokebomb]")));
        // B stands 6 blocks from A and C 8 blocks, so the darkness radius lies between 6 and 8.
        Player a = at("A", 0, 0, 0), b = at("B", 0, 6, 0), far = at("C", 0, 8, 0);
        a.getInventory().setArmorContents(armor());
        cmd(a, "/ab use smokebomb");
        // 100 ticks is five seconds at 20 ticks a second, and the armor stays off while it lasts.
        assertEquals(100, a.getPotionEffect(PotionEffectType.INVISIBILITY).duration());
        assertEquals(1, a.getPotionEffect(PotionEffectType.SPEED).amplifier());
        assertTrue(Arrays.stream(a.getInventory().getArmorContents()).allMatch(piece -> piece == null));
        assertNotNull(b.getPotionEffect(PotionEffectType.DARKNESS));
        assertNull(far.getPotionEffect(PotionEffectType.DARKNESS));
        // After 99 ticks the armor is still off; at tick 100 it returns. Boots were put on
        // meanwhile, so the hidden boots go to inventory slot 0 while the helmet returns to its
        // armor slot.
        server.tick(99);
        assertNull(a.getInventory().getArmorContents()[3]);
        a.getInventory().setArmorContents(new ItemStack[] {new ItemStack(DIAMOND_BOOTS), null, null, null});
        server.tick(1);
        assertEquals(DIAMOND_HELMET, a.getInventory().getArmorContents()[3].getType());
        assertEquals(DIAMOND_BOOTS, a.getInventory().getItem(0).getType());
    }

    @Test
    void smokebombArmorComesBackOnQuitAtStopAndAsDropsOnDeath() throws Exception {
        // A cooldown of 0 lets B use smokebomb twice in a row later.
        start("cooldowns: {smokebomb: 0}\n" + players(saved("A", "abilities: [smokebomb]"), saved("B", "abilities: [smokebomb]")));
        Player a = server.join("A"), b = server.join("B");
        for (Player p : List.of(a, b)) {
            p.getInventory().setArmorContents(armor());
            cmd(p, "/ab use smokebomb");
        }
        // A's 36 slots are full and boots are worn, so on quit the hidden boots fit neither the
        // armor nor the inventory and are dropped in the world, while the worn boots stay on.
        for (int i = 0; i < 36; i++) a.getInventory().setItem(i, new ItemStack(BREAD));
        a.getInventory().setArmorContents(new ItemStack[] {new ItemStack(DIAMOND_BOOTS), null, null, null});
        server.quit(a);
        assertEquals(DIAMOND_BOOTS, a.getInventory().getArmorContents()[0].getType());
        assertEquals(DIAMOND_BOOTS, server.world.droppedItems.get(0).getType());
        // Stopping also gives B back the armor that smokebomb took off.
        server.stop();
        assertEquals(DIAMOND_BOOTS, b.getInventory().getArmorContents()[0].getType());
        server.load();
        // The second use finds no armor on; four drops at death show that the pieces hidden by the
        // first use are kept, not replaced by the empty set.
        cmd(b, "/ab use smokebomb");
        cmd(b, "/ab use smokebomb");
        List<ItemStack> drops = new ArrayList<>();
        server.call(new PlayerDeathEvent(b, drops));
        assertEquals(4, drops.size());
    }

    @Test
    void passiveAbilitiesShapePlayerCombat() throws Exception {
        start(players(saved("A", "abilities: [fleetfoot, berserk]"), saved("V", "abilities: [retaliate, laststand]")));
        Player a = server.join("A"), b = server.join("B"), v = server.join("V");
        // With A at health 10, a hit of 8 from A ends at 10, a quarter more, and A also gains
        // speed.
        a.setHealth(10);
        assertEquals(10, server.damage(b, a, ENTITY_ATTACK, 8).getDamage(), 1e-9);
        assertNotNull(a.getPotionEffect(PotionEffectType.SPEED));

        // 13 damage leaves V at 7 with no strength; the next hit of 1 brings strength for 140
        // ticks, seven seconds.
        server.damage(v, b, ENTITY_ATTACK, 13);
        assertNull(v.getPotionEffect(PotionEffectType.INCREASE_DAMAGE));
        server.damage(v, b, ENTITY_ATTACK, 1);
        assertEquals(140, v.getPotionEffect(PotionEffectType.INCREASE_DAMAGE).duration());
        // 20 - 13 - 1 leaves V at 6, so a hit of 6 would kill. It is cancelled, V is left at 1
        // health, and V gains resistance with amplifier 3.
        assertTrue(server.damage(v, b, ENTITY_ATTACK, 6).isCancelled());
        assertEquals(1, v.getHealth());
        assertEquals(3, v.getPotionEffect(PotionEffectType.DAMAGE_RESISTANCE).amplifier());
    }

    @Test
    void heavyshieldCutsArrowsFromPlayersOnly() throws Exception {
        start(players(saved("H", "abilities: [heavyshield]")));
        Player h = server.join("H"), s = server.join("S");
        // An arrow shot by S deals 7 instead of 10, 30 percent less; a melee hit from S keeps all
        // 10.
        assertEquals(7, server.damage(h, new Projectile("Arrow", s.getLocation(), s), PROJECTILE, 10).getDamage(), 1e-9);
        assertEquals(10, server.damage(h, s, ENTITY_ATTACK, 10).getDamage(), 1e-9);
        // The two hits took 17 health, so it is reset before another hit of 10; an arrow with no
        // shooter keeps its full damage.
        h.setHealth(20);
        assertEquals(10, server.damage(h, new Projectile("Arrow", s.getLocation(), null), PROJECTILE, 10).getDamage(), 1e-9);
    }

    @Test
    void bleedWithersOnlyOnHitsWhileFalling() throws Exception {
        start(players(saved("A", "abilities: [bleed]")));
        Player a = server.join("A"), v = server.join("V");
        // Sixty hits while A stands on the ground never wither V.
        for (int i = 0; i < 60; i++) server.damage(v, a, ENTITY_ATTACK, 0);
        assertNull(v.getPotionEffect(PotionEffectType.WITHER));
        a.onGround = false;
        a.fallDistance = 2;
        // With A in the air and falling, not every hit applies wither, so the loop stops at the
        // first one, after at most 200 tries; it lasts 80 ticks, four seconds.
        for (int i = 0; i < 200 && v.getPotionEffect(PotionEffectType.WITHER) == null; i++) server.damage(v, a, ENTITY_ATTACK, 0);
        assertEquals(80, v.getPotionEffect(PotionEffectType.WITHER).duration());
    }

    @Test
    void siphonHealsOnAKillAlsoWhileHijackedForTenSeconds() throws Exception {
        start(players(saved("K", "abilities: [siphon]"), saved("H", "abilities: [hijack]")));
        // H at the origin faces +z with K three blocks ahead, so K is in H's sight; the victims
        // stand at x 20, out of that line.
        Player k = at("K", 0, 3, 0), h = at("H", 0, 0, 0);
        for (Player killer : List.of(k, h)) {
            killer.setHealth(5);
            server.damage(at("V" + killer.getName(), 20, 0, 0), killer, ENTITY_ATTACK, 30);
            // A 30-damage kill heals K, who has siphon, to full, while H stays at 5.
            assertEquals(killer == k ? 20 : 5, killer.getHealth());
        }
        // H hijacks K's siphon, so H's next kill heals H to full as well.
        cmd(h, "/ab use hijack");
        h.setHealth(5);
        server.damage(server.join("W"), h, ENTITY_ATTACK, 30);
        assertEquals(20, h.getHealth());
        // After 200 ticks, ten seconds, the borrowed siphon is gone and a kill heals H no more.
        server.tick(200);
        h.setHealth(5);
        server.damage(server.join("X"), h, ENTITY_ATTACK, 30);
        assertEquals(5, h.getHealth());
    }

    @Test
    void theCraftedRerollBeaconOpensTheMenuWhoseResetStartsOver() throws Exception {
        // A has the maximum of two abilities and no chain.
        start(players(saved("A", "quests: 2, abilities: [leap, swap], assignedQuests: []")));
        Player a = server.join("A");
        ItemStack beacon = rerollBeacon();
        // The placed block comes from the crafted beacon, so an empty-hand right-click on it is
        // cancelled and opens the menu with stars in slots 12 and 14.
        Block block = server.place(a, beacon, 5, 64, 5);
        assertTrue(rightClick(a, null, block, EquipmentSlot.HAND).isCancelled());
        Inventory menu = a.getOpenInventory().getTopInventory();
        assertEquals(NETHER_STAR, menu.getItem(12).getType());
        assertEquals(NETHER_STAR, menu.getItem(14).getType());
        // Clicking slot 22 resets: the menu closes, abilities are cleared, quests is set to 0, a
        // new chain begins and rerolled is saved as true.
        assertTrue(server.call(new InventoryClickEvent(a.getOpenInventory(), 22)).isCancelled());
        assertNull(a.getOpenInventory());
        assertTrue(told(a, "ɴᴇᴡ ᴛᴀsᴋ (1/10)"));
        assertEquals(List.of(), savedAbilities("A"));
        assertEquals(0, config().getInt("players." + a.getUniqueId() + ".quests", -1));
        assertTrue(config().getBoolean("players." + a.getUniqueId() + ".rerolled", false));
        rightClick(a, null, block, EquipmentSlot.HAND);
        // Once rerolled, slot 12 shows a barrier instead of a star.
        assertEquals(BARRIER, a.getOpenInventory().getTopInventory().getItem(12).getType());
        server.stop();
        // The rerolled flag survives stop and load, and the menu still opens for A after
        // rejoining.
        assertTrue(config().getBoolean("players." + a.getUniqueId() + ".rerolled", false));
        server.load();
        rightClick(a = server.join("A"), null, block, EquipmentSlot.HAND);
        assertNotNull(a.getOpenInventory());
    }

    @Test
    void menuClicksBesideResetChangeNothingAndPlainBeaconsOpenNoMenu() throws Exception {
        start(players(saved("A", "abilities: [leap], assignedQuests: []")));
        Player a = server.join("A");
        ItemStack plainBeacon = new ItemStack(BEACON);
        plainBeacon.setItemMeta(plainBeacon.getItemMeta());
        Block plain = server.place(a, plainBeacon, 1, 64, 1);
        // A beacon with plain meta opens no menu, and its click stays uncancelled.
        assertFalse(rightClick(a, null, plain, EquipmentSlot.HAND).isCancelled());
        assertNull(a.getOpenInventory());
        Block marked = server.place(a, rerollBeacon(), 2, 64, 2);
        rightClick(a, null, marked, EquipmentSlot.HAND);
        // Clicks on slots 12, 14 and 40 are all cancelled, and /ab still lists leap afterwards, so
        // none of them changed anything.
        for (int slot : new int[] {12, 14, 40}) assertTrue(server.call(new InventoryClickEvent(a.getOpenInventory(), slot)).isCancelled());
        assertTrue(cmd(a, "/ab").contains("[leap]"));
    }

    @Test
    void abAloneOrWithOtherWordsListsAbilitiesAndTheConsoleIsRefused() throws Exception {
        start(players(saved("A", "abilities: [leap]")));
        Player a = server.join("A");
        assertTrue(cmd(a, "/ab").startsWith("ᴜɴʟᴏᴄᴋᴇᴅ ᴀʙɪʟɪᴛɪᴇs: [leap]\nᴜsᴇ /ᴀʙ sʜᴏᴡ ǫᴜᴇsᴛ"));
        // An unknown subcommand falls back to the ability listing.
        assertTrue(cmd(a, "/ab dance").startsWith("ᴜɴʟᴏᴄᴋᴇᴅ ᴀʙɪʟɪᴛɪᴇs: [leap]"));
        server.dispatch(server.console, "/ab show quest");
        // endsWith allows for any text before the console's refusal message.
        assertTrue(server.consoleMessages.get(0).endsWith("ᴏɴʟʏ ᴘʟᴀʏᴇʀs ᴄᴀɴ ᴜsᴇ ᴛʜɪs ᴄᴏᴍᴍᴀɴᴅ."));
    }
}
