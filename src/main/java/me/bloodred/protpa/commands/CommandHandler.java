/*
 * Turns each teleport command into argument checks followed by a call into the plugin's managers.
 * Each player-only method first rejects senders that are not players, then checks its arguments,
 * such as a missing or self target. It then hands the work to the request, user-data,
 * death-location or combat manager. Player-facing text comes from the config manager's keyed
 * messages, except the help screen, which is built from inline MiniMessage strings. The handler
 * keeps no state besides the plugin reference, so its methods can be called in any order.
 */
package me.bloodred.protpa.commands;

import java.util.Map;
import java.util.UUID;

import me.bloodred.protpa.ProTPA;
import me.bloodred.protpa.models.TeleportRequest;
import me.bloodred.protpa.models.TeleportType;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandHandler {

    private final ProTPA plugin;

    public CommandHandler(ProTPA plugin) {
        this.plugin = plugin;
    }

    public void executeTPA(CommandSender sender, Player target) {
        // The pattern match binds the player only when the sender is one; the console or a command
        // block gets the playersOnly message and nothing else runs.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getConfigManager().getMessage("playersOnly"));
            return;
        }

        // A null target is reported as playerNotFound before anything else touches it.
        if (target == null) {
            player.sendMessage(plugin.getConfigManager().getMessage("playerNotFound"));
            return;
        }

        // A request to oneself is rejected here, so the request manager never receives a sender
        // equal to its target.
        if (player.equals(target)) {
            player.sendMessage(plugin.getConfigManager().getMessage("cannotTeleportSelf"));
            return;
        }

        // TPA is the direction the help text describes as teleporting the sender to the target.
        plugin.getRequestManager().sendRequest(player, target, TeleportType.TPA);
    }

    public void executeTPAHere(CommandSender sender, Player target) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getConfigManager().getMessage("playersOnly"));
            return;
        }

        if (target == null) {
            player.sendMessage(plugin.getConfigManager().getMessage("playerNotFound"));
            return;
        }

        if (player.equals(target)) {
            player.sendMessage(plugin.getConfigManager().getMessage("cannotTeleportSelf"));
            return;
        }

        // TPAHERE is the reverse direction: the target is asked to come to the sender.
        plugin.getRequestManager().sendRequest(player, target, TeleportType.TPAHERE);
    }

    public void executeTPANoArgs(CommandSender sender) {
        sender.sendMessage(plugin.getConfigManager().getMessage("tpaUsage"));
    }

    public void executeTPAHereNoArgs(CommandSender sender) {
        sender.sendMessage(plugin.getConfigManager().getMessage("tpahereUsage"));
    }

    public void executeTPAccept(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getConfigManager().getMessage("playersOnly"));
            return;
        }

        // With no argument, the request manager decides which pending request is accepted.
        plugin.getRequestManager().acceptRequest(player);
    }

    public void executeTPAccept(CommandSender sender, Player targetSender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getConfigManager().getMessage("playersOnly"));
            return;
        }

        if (targetSender == null) {
            player.sendMessage(plugin.getConfigManager().getMessage("playerNotFound"));
            return;
        }

        // With a named sender, only that sender's request is passed on for acceptance.
        plugin.getRequestManager().acceptRequest(player, targetSender);
    }

    public void executeTPDeny(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getConfigManager().getMessage("playersOnly"));
            return;
        }

        // The count is read before denyRequest runs, so the notice describes the requests about to
        // be handled. With three pending, denyingAllRequests is sent with %count% set to 3; with
        // one pending, no extra notice is sent.
        int requestCount = plugin.getRequestManager().getPendingRequestCount(player);
        if (requestCount > 1) {
            player.sendMessage(plugin.getConfigManager().getMessage("denyingAllRequests",
                    "count", String.valueOf(requestCount)));
        }

        plugin.getRequestManager().denyRequest(player);
    }

    public void executeTPCancel(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getConfigManager().getMessage("playersOnly"));
            return;
        }

        plugin.getRequestManager().cancelRequest(player);
    }

    public void executeTPBlock(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getConfigManager().getMessage("playersOnly"));
            return;
        }

        // toggleBlocking returns the new state, so true selects blockingEnabled.
        boolean isBlocking = plugin.getUserDataManager().toggleBlocking(player);

        String messageKey = isBlocking ? "blockingEnabled" : "blockingDisabled";
        player.sendMessage(plugin.getConfigManager().getMessage(messageKey));
    }

    public void executeTPAutoAccept(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getConfigManager().getMessage("playersOnly"));
            return;
        }

        // As with blocking, the returned value is the state after the toggle.
        boolean isAutoAccepting = plugin.getUserDataManager().toggleAutoAccept(player);

        String messageKey = isAutoAccepting ? "autoAcceptEnabled" : "autoAcceptDisabled";
        player.sendMessage(plugin.getConfigManager().getMessage(messageKey));
    }

    public void executeTPAreload(CommandSender sender) {
        // The reload runs before the confirmation, so the message text comes from the freshly
        // loaded file.
        plugin.getConfigManager().reloadConfig();
        sender.sendMessage(plugin.getConfigManager().getMessage("configReloaded"));
    }

    public void executeTPList(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getConfigManager().getMessage("playersOnly"));
            return;
        }

        int requestCount = plugin.getRequestManager().getPendingRequestCount(player);

        // A count of zero sends noRequest and skips the header and the list.
        if (requestCount == 0) {
            player.sendMessage(plugin.getConfigManager().getMessage("noRequest"));
            return;
        }

        player.sendMessage(plugin.getConfigManager().getMessage("requestListHeader",
                "count", String.valueOf(requestCount)));

        Map<UUID, TeleportRequest> requests = plugin.getRequestManager().getPendingRequestsForPlayer(player);
        // The map can be null, so a null map just leaves the list empty after the header.
        if (requests != null) {
            // The index counts only senders that are still online, because getPlayer by UUID
            // returns null for an offline player. The listed numbers therefore stay consecutive.
            // For example, with three requests and the second sender offline, the items shown are
            // numbered 1 and 2, even though the header says 3.
            int index = 1;
            for (Map.Entry<UUID, TeleportRequest> entry : requests.entrySet()) {
                Player requestSender = plugin.getServer().getPlayer(entry.getKey());
                if (requestSender != null) {
                    // Any type other than TPA is shown as TPAHERE.
                    String type = entry.getValue().getType() == TeleportType.TPA ? "TPA" : "TPAHERE";
                    player.sendMessage(plugin.getConfigManager().getMessage("requestListItem",
                            "index", String.valueOf(index),
                            "player", requestSender.getName(),
                            "type", type));
                    index++;
                }
            }
        }
    }

    public void executeTPAhelp(CommandSender sender) {
        // sendRichMessage parses MiniMessage tags; the version comes from the plugin description.
        sender.sendRichMessage("<#8000FF><bold>ProTPA</bold> <gray>v" + plugin.getDescription().getVersion());
        sender.sendRichMessage("");
        sender.sendRichMessage("<yellow><bold>Available Commands:</bold>");
        sender.sendRichMessage("<aqua>/tpa <player></aqua> <gray>- Request to teleport to a player");
        sender.sendRichMessage("<aqua>/tpahere <player></aqua> <gray>- Request a player to teleport to you");
        sender.sendRichMessage("<aqua>/tpaccept</aqua> <gray>- Accept a teleport request");
        sender.sendRichMessage("<aqua>/tpdeny</aqua> <gray>- Deny a teleport request");
        sender.sendRichMessage("<aqua>/tpcancel</aqua> <gray>- Cancel your teleport request");
        sender.sendRichMessage("<aqua>/tpblock</aqua> <gray>- Toggle blocking teleport requests");
        sender.sendRichMessage("<aqua>/tpautoaccept</aqua> <gray>- Toggle auto-accepting teleport requests");

        // The /back line is shown only when the feature is enabled, matching executeBack, which
        // does nothing while it is disabled.
        if (plugin.getConfigManager().isBackEnabled()) {
            sender.sendRichMessage("<aqua>/back</aqua> <gray>- Teleport to your last death location");
        }

        if (sender.hasPermission("protpa.admin")) {
            sender.sendRichMessage("");
            sender.sendRichMessage("<red><bold>Admin Commands:</bold>");
            sender.sendRichMessage("<light_purple>/protpa help <gray>- Show this help message");
            // The reload line needs both protpa.admin and protpa.admin.reload.
            if (sender.hasPermission("protpa.admin.reload")) {
                sender.sendRichMessage("<light_purple>/protpa reload <gray>- Reload plugin configuration");
            }
        }

        sender.sendRichMessage("");
        sender.sendRichMessage("<green>Plugin by <bold>ExampleDev</bold> | Use <yellow>/protpa</yellow> for help");
    }

    public void executeBack(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getConfigManager().getMessage("playersOnly"));
            return;
        }

        // When back is disabled, the command returns with no message at all.
        if (!plugin.getConfigManager().isBackEnabled()) {
            return;
        }

        if (!plugin.getDeathLocationManager().hasDeathLocation(player)) {
            player.sendMessage(plugin.getConfigManager().getMessage("backNoDeathLocation"));
            return;
        }

        // The checks run in this order: a death location exists, the cooldown has elapsed, the
        // world is allowed, then the player is not in combat.
        if (plugin.getDeathLocationManager().isOnBackCooldown(player)) {
            // The remaining cooldown is inserted as %time% in whatever unit the death-location
            // manager reports.
            long remaining = plugin.getDeathLocationManager().getRemainingBackCooldown(player);
            player.sendMessage(plugin.getConfigManager().getMessage("backCooldown",
                    "time", String.valueOf(remaining)));
            return;
        }

        Location deathLocation = plugin.getDeathLocationManager().getDeathLocation(player);
        // The death location's world name is matched against the configured list with
        // List.contains, an exact, case-sensitive match.
        if (plugin.getConfigManager().getBlacklistWorlds().contains(deathLocation.getWorld().getName())) {
            player.sendMessage(plugin.getConfigManager().getMessage("worldBlacklisted"));
            return;
        }

        // The player is passed as both arguments; when this returns true, the command stops
        // without sending anything from here.
        if (plugin.getCombatManager().blocksTeleport(player, player)) {
            return;
        }

        // The notice is sent before executeBack receives the location that has just passed every
        // check.
        player.sendMessage(plugin.getConfigManager().getMessage("backTeleporting"));

        plugin.getRequestManager().executeBack(player, deathLocation);
    }

    public void executeBackNoArgs(CommandSender sender) {
        sender.sendMessage(plugin.getConfigManager().getMessage("backUsage"));
    }
}
