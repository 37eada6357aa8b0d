/*
 * Runs a one-shot demo of the QuestAbilities plug-in: it wipes run/, starts StandInServer there,
 * and has an op player Alex eat three golden apples and issue two /ab commands. It then advances
 * 20 ticks, stops the server so player data is written, and prints the saved config.yml.
 */
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;

import standin.StandInServer;

/** Starts the stand-in server in run/, loads QuestAbilities from plugin.yml, plays a little and stops. */
public class Example {
    public static void main(String[] args) throws Exception {
        File folder = new File("run");
        // Files.walk yields a folder before its contents, so the reverse sort deletes children
        // before their parent, because File.delete fails on a non-empty folder; the try closes the
        // walk stream.
        if (folder.exists()) try (Stream<Path> old = Files.walk(folder.toPath())) {
            old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        StandInServer server = new StandInServer(folder);
        server.load();
        Player alex = server.join("Alex");
        // Op status is needed for /ab complete, which the tests show is refused to non-ops.
        alex.op = true;
        for (int i = 0; i < 3; i++) server.call(new PlayerItemConsumeEvent(alex, new ItemStack(Material.GOLDEN_APPLE)));
        server.dispatch(alex, "/ab complete Alex");
        server.dispatch(alex, "/ab show quest");
        server.tick(20);
        // Stop must come before the read, since the tests show that players are written to
        // config.yml at stop.
        server.stop();
        System.out.println("--- run/plugins/QuestAbilities/config.yml ---");
        System.out.print(Files.readString(Path.of("run/plugins/QuestAbilities/config.yml")));
    }
}
