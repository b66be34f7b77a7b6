/*
 * Paper plugin entry point. On enable it builds the managers and the command handler, loads the
 * configuration, registers permissions, attaches a Brigadier command tree through the lifecycle
 * manager, and registers a player listener. Each command's execute block passes the sender, plus a
 * resolved target player where the command takes one, to CommandHandler. The managers receive this
 * plugin instance and reach one another through the getters below. On disable only the request
 * manager is shut down.
 */
package me.bloodred.protpa;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.command.brigadier.argument.ArgumentTypes;
import io.papermc.paper.command.brigadier.argument.resolvers.selector.PlayerSelectorArgumentResolver;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.util.List;

import me.bloodred.protpa.commands.CommandHandler;
import me.bloodred.protpa.config.ConfigManager;
import me.bloodred.protpa.listeners.PlayerListener;
import me.bloodred.protpa.managers.CombatManager;
import me.bloodred.protpa.managers.DeathLocationManager;
import me.bloodred.protpa.managers.RequestManager;
import me.bloodred.protpa.managers.UserDataManager;

import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Holds the single instance of each manager for the plugin's lifetime; other components receive
 * this object and read managers through its getters.
 */
public class ProTPA extends JavaPlugin {

    /**
     * These fields are assigned only in onEnable, so they are null before it runs and the getters
     * return null until then.
     */
    private ConfigManager configManager;
    private RequestManager requestManager;
    private UserDataManager userDataManager;
    private DeathLocationManager deathLocationManager;
    private CombatManager combatManager;
    private CommandHandler commandHandler;

    @Override
    public void onEnable() {
        // Initialize managers
        this.configManager = new ConfigManager(this);
        // All six constructors run before loadConfig is called, so a constructor sees the
        // configuration before it has been loaded.
        this.userDataManager = new UserDataManager(this);
        this.combatManager = new CombatManager(this);
        this.requestManager = new RequestManager(this);
        this.deathLocationManager = new DeathLocationManager(this);
        this.commandHandler = new CommandHandler(this);

        // Load configuration
        configManager.loadConfig();

        // Register permissions
        registerPermissions();

        // Register commands using Brigadier
        registerCommands();

        // Register event listeners
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);

        // The version comes from the plugin's description file, not from the configuration.
        getLogger().info("ProTPA v" + getDescription().getVersion() + " has been enabled!");
    }

    @Override
    public void onDisable() {
        // The null check covers a disable that follows an enable which stopped before the request
        // manager was assigned.
        if (requestManager != null) {
            requestManager.shutdown();
        }

        getLogger().info("ProTPA has been disabled!");
    }

    /**
     * Basic command nodes default to TRUE, so every player has them unless denied. Bypass and
     * admin nodes default to OP. All fourteen nodes are registered one by one and are also
     * children of protpa.*.
     */
    private void registerPermissions() {
        registerPermission("protpa.tpa", "Allows access to the /tpa command", PermissionDefault.TRUE);
        registerPermission("protpa.tpahere", "Allows access to the /tpahere command", PermissionDefault.TRUE);
        registerPermission("protpa.accept", "Allows access to the /tpaccept command", PermissionDefault.TRUE);
        registerPermission("protpa.deny", "Allows access to the /tpdeny command", PermissionDefault.TRUE);
        registerPermission("protpa.cancel", "Allows access to the /tpcancel command", PermissionDefault.TRUE);
        registerPermission("protpa.block", "Allows access to the /tpblock command", PermissionDefault.TRUE);
        registerPermission("protpa.autoaccept", "Allows access to the /tpautoaccept command", PermissionDefault.TRUE);
        registerPermission("protpa.back", "Allows access to the /back command", PermissionDefault.TRUE);
        
        // These three bypass nodes are only declared here; whatever reads them lives in the
        // managers or the command handler.
        registerPermission("protpa.bypass.cooldown", "Bypass teleport request cooldowns", PermissionDefault.OP);
        registerPermission("protpa.bypass.warmup", "Bypass teleport warmup time", PermissionDefault.OP);
        registerPermission("protpa.bypass.timeout", "Teleport requests never timeout", PermissionDefault.OP);

        // Kept apart from the other bypass nodes, and also OP-only by default.
        registerPermission("protpa.bypass.blocked", "Can send requests to players who are blocking", PermissionDefault.OP);
        
        registerPermission("protpa.admin", "Gives access to use /protpa command", PermissionDefault.OP);
        registerPermission("protpa.admin.reload", "Reload the plugin configuration", PermissionDefault.OP);
        // Granting protpa.* turns on every child set to true below, which covers each individually
        // registered node. Its own default is OP.
        Permission parentPerm = new Permission("protpa.*", "Gives access to all ProTPA commands", PermissionDefault.OP);
        // The children map is filled before addPermission so the full child set is in place when
        // the plugin manager registers the parent.
        parentPerm.getChildren().put("protpa.tpa", true);
        parentPerm.getChildren().put("protpa.tpahere", true);
        parentPerm.getChildren().put("protpa.accept", true);
        parentPerm.getChildren().put("protpa.deny", true);
        parentPerm.getChildren().put("protpa.cancel", true);
        parentPerm.getChildren().put("protpa.block", true);
        parentPerm.getChildren().put("protpa.autoaccept", true);
        parentPerm.getChildren().put("protpa.back", true);
        parentPerm.getChildren().put("protpa.bypass.cooldown", true);
        parentPerm.getChildren().put("protpa.bypass.warmup", true);
        parentPerm.getChildren().put("protpa.bypass.timeout", true);
        parentPerm.getChildren().put("protpa.bypass.blocked", true);
        parentPerm.getChildren().put("protpa.admin", true);
        parentPerm.getChildren().put("protpa.admin.reload", true);
        // Bukkit's addPermission rejects a name that is already registered, so this method is
        // meant to run once per enable.
        getServer().getPluginManager().addPermission(parentPerm);
    }

    /**
     * Builds a permission with no children and registers it at once.
     */
    private void registerPermission(String name, String description, PermissionDefault defaultValue) {
        Permission permission = new Permission(name, description, defaultValue);
        getServer().getPluginManager().addPermission(permission);
    }
    
    /**
     * Only the handler is registered here. The lambda runs later, when Paper fires the COMMANDS
     * lifecycle event, so the configuration is read at that point, not at enable time.
     */
    private void registerCommands() {
        LifecycleEventManager<Plugin> manager = getLifecycleManager();
        manager.registerEventHandler(LifecycleEvents.COMMANDS, event -> {
            // The registrar comes from the event, so every command must be registered inside this
            // handler.
            Commands commands = event.registrar();
            
            // /tpa command
            commands.register(
                    Commands.literal("tpa")
                            .requires(source -> source.getSender().hasPermission("protpa.tpa"))
                            .executes(ctx -> {
                                // Bare /tpa hands the sender to the handler with no target; the
                                // handler decides what to tell the sender.
                                commandHandler.executeTPANoArgs(ctx.getSource().getSender());
                                return 1;
                            })
                            .then(Commands.argument("player", ArgumentTypes.player())
                                    .executes(ctx -> {
                                        // ArgumentTypes.player() accepts a name or a selector that
                                        // must resolve to one player. Resolution errors and an
                                        // empty result both end in the catch block below.
                                        try {
                                            final PlayerSelectorArgumentResolver resolver = ctx.getArgument("player", PlayerSelectorArgumentResolver.class);
                                            final List<Player> targets = resolver.resolve(ctx.getSource());
                                            // getFirst throws NoSuchElementException on an empty
                                            // list. That exception is also caught below and
                                            // reported as playerNotFound.
                                            Player targetPlayer = targets.getFirst();
                                            commandHandler.executeTPA(ctx.getSource().getSender(), targetPlayer);
                                        } catch (Exception e) {
                                            ctx.getSource().getSender().sendMessage(getConfigManager().getMessage("playerNotFound"));
                                        }
                                        // Brigadier treats 1 as one success. It is returned even
                                        // after the catch path, so the server never sees a failed
                                        // command here.
                                        return 1;
                                    })
                            )
                            .build(),
                    "Request to teleport to a player"
            );
            
            // /tpahere command
            commands.register(
                    Commands.literal("tpahere")
                            .requires(source -> source.getSender().hasPermission("protpa.tpahere"))
                            .executes(ctx -> {
                                // Same no-argument pattern as /tpa, here for the reverse request.
                                commandHandler.executeTPAHereNoArgs(ctx.getSource().getSender());
                                return 1;
                            })
                            .then(Commands.argument("player", ArgumentTypes.player())
                                    .executes(ctx -> {
                                        // Resolution and error handling mirror /tpa; only the
                                        // handler method differs.
                                        try {
                                            final PlayerSelectorArgumentResolver resolver = ctx.getArgument("player", PlayerSelectorArgumentResolver.class);
                                            final List<Player> targets = resolver.resolve(ctx.getSource());
                                            Player targetPlayer = targets.getFirst();
                                            commandHandler.executeTPAHere(ctx.getSource().getSender(), targetPlayer);
                                        } catch (Exception e) {
                                            ctx.getSource().getSender().sendMessage(getConfigManager().getMessage("playerNotFound"));
                                        }
                                        return 1;
                                    })
                            )
                            .build(),
                    "Request a player to teleport to you"
            );
            
            // /tpaccept command
            commands.register(
                    Commands.literal("tpaccept")
                            .requires(source -> source.getSender().hasPermission("protpa.accept"))
                            .executes(ctx -> {
                                // Without a name the handler picks which pending request to
                                // accept.
                                commandHandler.executeTPAccept(ctx.getSource().getSender());
                                return 1;
                            })
                            .then(Commands.argument("player", ArgumentTypes.player())
                                    .executes(ctx -> {
                                        // With a name the handler is asked to accept the request
                                        // tied to that player. A missing player still gives
                                        // playerNotFound.
                                        try {
                                            final PlayerSelectorArgumentResolver resolver = ctx.getArgument("player", PlayerSelectorArgumentResolver.class);
                                            final List<Player> targets = resolver.resolve(ctx.getSource());
                                            Player targetPlayer = targets.getFirst();
                                            commandHandler.executeTPAccept(ctx.getSource().getSender(), targetPlayer);
                                        } catch (Exception e) {
                                            ctx.getSource().getSender().sendMessage(getConfigManager().getMessage("playerNotFound"));
                                        }
                                        return 1;
                                    })
                            )
                            .build(),
                    "Accept a teleport request"
            );
            
            // /tpdeny command
            commands.register(
                    Commands.literal("tpdeny")
                            .requires(source -> source.getSender().hasPermission("protpa.deny"))
                            .executes(ctx -> {
                                // /tpdeny, /tpcancel, /tpblock and /tpautoaccept take no
                                // arguments, so extra words fail Brigadier parsing before reaching
                                // the handler.
                                commandHandler.executeTPDeny(ctx.getSource().getSender());
                                return 1;
                            })
                            .build(),
                    "Deny a teleport request"
            );
            
            // /tpcancel command
            commands.register(
                    Commands.literal("tpcancel")
                            .requires(source -> source.getSender().hasPermission("protpa.cancel"))
                            .executes(ctx -> {
                                commandHandler.executeTPCancel(ctx.getSource().getSender());
                                return 1;
                            })
                            .build(),
                    "Cancel your teleport request"
            );
            
            // /tpblock command
            commands.register(
                    Commands.literal("tpblock")
                            .requires(source -> source.getSender().hasPermission("protpa.block"))
                            .executes(ctx -> {
                                // Blocking is a toggle; the handler flips the sender's stored
                                // state.
                                commandHandler.executeTPBlock(ctx.getSource().getSender());
                                return 1;
                            })
                            .build(),
                    "Toggle blocking teleport requests"
            );
            
            // /tpautoaccept command
            commands.register(
                    Commands.literal("tpautoaccept")
                            .requires(source -> source.getSender().hasPermission("protpa.autoaccept"))
                            .executes(ctx -> {
                                // Auto-accept is also a toggle handled entirely by the handler.
                                commandHandler.executeTPAutoAccept(ctx.getSource().getSender());
                                return 1;
                            })
                            .build(),
                    "Toggle auto-accepting teleport requests"
            );
            
            // /tplist command
            commands.register(
                    Commands.literal("tplist")
                            .requires(source -> source.getSender().hasPermission("protpa.accept"))
                            .executes(ctx -> {
                                commandHandler.executeTPList(ctx.getSource().getSender());
                                return 1;
                            })
                            .build(),
                    "List all pending teleport requests"
            );
            
            // /protpa command
            commands.register(
                    Commands.literal("protpa")
                            .executes(ctx -> {
                                // The /protpa root has no requires clause, so every sender can run
                                // it and gets the help output.
                                commandHandler.executeTPAhelp(ctx.getSource().getSender());
                                return 1;
                            })
                            .then(Commands.literal("reload")
                                    .requires(source -> source.getSender().hasPermission("protpa.admin.reload"))
                                    .executes(ctx -> {
                                        commandHandler.executeTPAreload(ctx.getSource().getSender());
                                        return 1;
                                    })
                            )
                            .then(Commands.literal("help")
                                    .requires(source -> source.getSender().hasPermission("protpa.admin"))
                                    .executes(ctx -> {
                                        commandHandler.executeTPAhelp(ctx.getSource().getSender());
                                        return 1;
                                    })
                            )
                            .build(),
                    "ProTPA plugin's main command"
            );
            
            // /back command
            if (configManager.isBackEnabled()) {
                commands.register(
                        Commands.literal("back")
                                .requires(source -> source.getSender().hasPermission("protpa.back"))
                                .executes(ctx -> {
                                    // The handler resolves the sender's stored death location
                                    // itself; this node only checks the permission.
                                    commandHandler.executeBack(ctx.getSource().getSender());
                                    return 1;
                                })
                                .build(),
                        "Teleport to your last death location"
                );
            }
        });
    }

    /**
     * Each getter returns the field assigned in onEnable, so other components must not call these
     * before the plugin is enabled.
     */
    public ConfigManager getConfigManager() {
        return configManager;
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }

    public UserDataManager getUserDataManager() {
        return userDataManager;
    }

    public CombatManager getCombatManager() {
        return combatManager;
    }

    public DeathLocationManager getDeathLocationManager() {
        return deathLocationManager;
    }
}
