/*
 * Covers the plug-in's life on the test server: what enabling writes and registers, how /protpa
 * help and reload are limited to operators and the console, and what a player's quitting clears.
 * Most tests go through start, which writes config.yml with the quick settings first; the first
 * test builds the server itself, so the config must come from the plug-in.
 */
package me.bloodred.protpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionDefault;
import org.junit.jupiter.api.Test;

/** Enabling, /protpa help and reload, and leaving the server. */
class ProTPATest extends PluginTestBase {

    @Test
    void enablingWritesTheConfigAndRegistersPermissionsAndCommands() throws Exception {
        // With no start call there is no config.yml in the data folder yet, so the file check
        // below passes only if the file appears while the plug-in loads.
        server = new Server(folder);
        plugin = (ProTPA) server.loadPlugin(getClass().getClassLoader());
        assertTrue(configFile().isFile());
        assertEquals(PermissionDefault.TRUE, server.getPluginManager().getPermission("protpa.tpa").getDefault());
        assertEquals(PermissionDefault.OP, server.getPluginManager().getPermission("protpa.bypass.blocked").getDefault());
        assertEquals(14, server.getPluginManager().getPermission("protpa.*").getChildren().size());
        Player player = server.join("Alice", "world");
        type(player, "tplist");
        type(player, "back");
        assertEquals(List.of(text("noRequest"), text("backNoDeathLocation")), player.getMessages());
        server.shutdown();

        // start builds a new server over the same folder and rewrites config.yml with back.enabled
        // false; /back then gets the same reply as a command the dispatcher does not know.
        start("back.enabled", false);
        type(alice, "back");
        assertEquals(List.of("Unknown or incomplete command: /back"), alice.getMessages());
    }

    @Test
    void helpShowsTheAdminCommandsToOperatorsOnly() throws Exception {
        start();
        type(alice, "protpa");
        type(alice, "protpa help");
        assertTrue(alice.getMessages().contains("/back - Teleport to your last death location"));
        assertTrue(alice.getMessages().stream().noneMatch(line -> line.startsWith("/protpa")));
        assertEquals("Unknown or incomplete command: /protpa help", alice.getMessages().getLast());

        bob.setOp(true);
        type(bob, "protpa help");
        assertTrue(bob.getMessages().containsAll(List.of("/protpa help - Show this help message", "/protpa reload - Reload plugin configuration")));
    }

    @Test
    void reloadReadsChangedValuesAndAddsMissingKeys() throws Exception {
        start();
        // Replaces config.yml with a single key, so the reload must keep cooldown 30 and put back
        // missing keys, such as tpa.warmup at its default 5 and the messages section.
        Files.writeString(configFile().toPath(), "tpa:\n  cooldown: 30\n");
        type(alice, "protpa reload");
        assertEquals("Unknown or incomplete command: /protpa reload", alice.getMessages().getLast());
        type(server.getConsoleSender(), "protpa reload");
        assertEquals(text("configReloaded"), server.getConsoleSender().getMessages().getLast());

        YamlConfiguration file = YamlConfiguration.loadConfiguration(configFile());
        assertEquals(30, file.getInt("tpa.cooldown", 0));
        assertEquals(5, file.getInt("tpa.warmup", 0));
        assertTrue(file.contains("messages.requestSent"));
        // With the 30 second cooldown now in force, the second request made right after the first
        // is refused.
        type(alice, "tpa Bob");
        type(alice, "tpa Carol");
        assertTold(alice, "cooldown", "time", "30");
    }

    @Test
    void quittingDropsThePlayersRequestAndDeathPoint() throws Exception {
        start();
        type(alice, "tpa Bob");
        server.die(alice);
        server.quit(alice);
        assertTold(bob, "requestCancelledTarget", "sender", "Alice");
        type(bob, "tpaccept");
        assertTold(bob, "noRequest");

        Player back = server.join("Alice", "world");
        type(back, "back");
        assertEquals(List.of(text("backNoDeathLocation")), back.getMessages());
    }
}
