// Stand-in for the Paper server (Bukkit part) and its host: loads a plug-in, lets players act.
package org.bukkit;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;
import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The server. Joins, commands and events run on its main thread, one at a time, and each call
 * returns once its work there is done; timers run on threads of their own.
 */
public class Server {

    private final File pluginsFolder;
    private final ExecutorService mainThread = Executors.newSingleThreadExecutor();
    private final ScheduledExecutorService timers = Executors.newScheduledThreadPool(2);
    private final AsyncScheduler asyncScheduler = new AsyncScheduler(timers);
    private final GlobalRegionScheduler globalRegionScheduler = new GlobalRegionScheduler(mainThread);
    private final PluginManager pluginManager = new PluginManager();
    private final Commands commands = new Commands();
    private final Map<String, World> worlds = new ConcurrentHashMap<>();
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();
    private final CommandSender console = new CommandSender("console", true);

    /** A server whose plug-ins keep their data under pluginsFolder; it becomes Bukkit's server. */
    public Server(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        Bukkit.setServer(this);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public AsyncScheduler getAsyncScheduler() {
        return asyncScheduler;
    }

    public GlobalRegionScheduler getGlobalRegionScheduler() {
        return globalRegionScheduler;
    }

    public Player getPlayer(UUID id) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    /** The online player of that name, whatever its case, or null. */
    public Player getPlayer(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    public World getWorld(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    /** Loads the plug-in in a jar, as a server loads plugins/*.jar. */
    public JavaPlugin loadPlugin(File jar) throws IOException, ReflectiveOperationException {
        return loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader()));
    }

    /**
     * Loads the plug-in whose plugin.yml the class loader holds: creates its main class, gives it
     * its data folder, enables it, then runs its COMMANDS handlers.
     */
    public JavaPlugin loadPlugin(ClassLoader loader) throws IOException, ReflectiveOperationException {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IOException("No plugin.yml found");
            }
            description = new PluginDescriptionFile(YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8)));
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(pluginsFolder, description.getName()));
        sync(() -> {
            plugin.onEnable();
            plugin.getLifecycleManager().fire(LifecycleEvents.COMMANDS, () -> commands);
        });
        plugins.add(plugin);
        return plugin;
    }

    /** A player joins at the spawn of a world (0, 64, 0). */
    public Player join(String name, String world) {
        Player player = new Player(name, new Location(getWorld(world), 0, 64, 0));
        players.put(name.toLowerCase(Locale.ROOT), player);
        return player;
    }

    /** Runs a command line (without its slash) for a player or the console. */
    public void dispatch(CommandSender sender, String line) {
        sync(() -> {
            if (!commands.dispatch(() -> sender, line)) {
                sender.sendMessage(Component.text("Unknown or incomplete command: /" + line));
            }
        });
    }

    public void callEvent(Event event) {
        sync(() -> pluginManager.callEvent(event));
    }

    /** The player walks to a place: a PlayerMoveEvent, then the move. */
    public void move(Player player, Location to) {
        callEvent(new PlayerMoveEvent(player, player.getLocation(), to));
        player.setLocation(to);
    }

    /** The player dies where it stands, then respawns at its world's spawn. */
    public void die(Player player) {
        callEvent(new PlayerDeathEvent(player));
        player.setLocation(new Location(player.getWorld(), 0, 64, 0));
    }

    public void quit(Player player) {
        callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName().toLowerCase(Locale.ROOT));
        player.setOnline(false);
    }

    /** Runs the action on the main thread, after what is queued there, and waits for it. */
    public void sync(Runnable action) {
        try {
            mainThread.submit(action).get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException cause ? cause : new IllegalStateException(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    /** Disables the plug-ins and stops the threads. */
    public void shutdown() {
        sync(() -> plugins.forEach(JavaPlugin::onDisable));
        timers.shutdownNow();
        mainThread.shutdownNow();
    }
}
