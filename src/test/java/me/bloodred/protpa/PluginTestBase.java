package me.bloodred.protpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs ProTPA on the stand-in server as a host does: the test's config.yml in the data folder,
 * the plug-in loaded and enabled, players that type commands. Alice, Bob and Carol stand 100
 * blocks apart in "world".
 */
abstract class PluginTestBase {

    /** No waiting unless a test asks for it. */
    private static final Object[] QUICK = {"tpa.warmup", 0, "tpa.cooldown", 0, "back.warmup", 0, "back.cooldown", 0};

    @TempDir
    File folder;
    Server server;
    ProTPA plugin;
    Player alice;
    Player bob;
    Player carol;

    /** Starts the server with the quick settings, then the given path/value pairs, in config.yml. */
    void start(Object... settings) throws Exception {
        YamlConfiguration config = new YamlConfiguration();
        for (Object[] pairs : new Object[][] {QUICK, settings}) {
            for (int i = 0; i < pairs.length; i += 2) {
                config.set((String) pairs[i], pairs[i + 1]);
            }
        }
        configFile().getParentFile().mkdirs();
        config.save(configFile());
        server = new Server(folder);
        plugin = (ProTPA) server.loadPlugin(getClass().getClassLoader());
        alice = join("Alice", "world", 0);
        bob = join("Bob", "world", 100);
        carol = join("Carol", "world", 200);
    }

    @AfterEach
    void stop() {
        if (server != null) {
            server.shutdown();
        }
    }

    File configFile() {
        return new File(folder, "ProTPA/config.yml");
    }

    Player join(String name, String world, double x) {
        Player player = server.join(name, world);
        player.setLocation(at(world, x));
        return player;
    }

    Location at(String world, double x) {
        return new Location(server.getWorld(world), x, 64, 0);
    }

    void type(CommandSender sender, String line) {
        server.dispatch(sender, line);
    }

    /** Waits for what the main thread has queued, such as a teleport, to be done. */
    void settle() {
        server.sync(() -> { });
    }

    void pause(long millis) throws InterruptedException {
        Thread.sleep(millis);
        settle();
    }

    String text(String key, String... placeholders) {
        return PlainTextComponentSerializer.plainText().serialize(plugin.getConfigManager().getMessage(key, placeholders));
    }

    void assertTold(Player player, String key, String... placeholders) {
        String expected = text(key, placeholders);
        assertTrue(player.getMessages().contains(expected), () -> player.getName() + " was not told '" + expected + "' but " + player.getMessages());
    }

    void assertNotTold(Player player, String key, String... placeholders) {
        String unexpected = text(key, placeholders);
        assertFalse(player.getMessages().contains(unexpected), () -> player.getName() + " was told '" + unexpected + "'");
    }

    void assertAt(Player player, Location place) {
        settle();
        assertEquals(place.toString(), player.getLocation().toString(), player.getName() + "'s place");
    }
}
