/*
 * Drives teleport requests from sending through acceptance, denial, cancellation and timeout, then
 * runs the teleport itself. Pending requests live in a map from target UUID to a map from sender
 * UUID to request. sendRequest first cancels any request the sender already has, so each sender
 * has at most one outgoing request at a time. Accepting decides which player moves, checks combat,
 * auto-denies the target's other requests, then either starts a one-second async warmup task or
 * teleports at once through the global region scheduler. Tpa and back warmups share one task map,
 * so one player has at most one warmup at a time.
 */
package me.bloodred.protpa.managers;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import me.bloodred.protpa.ProTPA;
import me.bloodred.protpa.models.TeleportRequest;
import me.bloodred.protpa.models.TeleportType;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;

public class RequestManager {

    private final ProTPA plugin;
    /**
     * Outer key is the target and inner key the sender; every removal path drops an inner map once
     * it becomes empty.
     */
    private final Map<UUID, Map<UUID, TeleportRequest>> pendingRequests;
    /**
     * Millisecond time of each sender's last successful request, used for the send cooldown.
     */
    private final Map<UUID, Long> cooldowns;
    /**
     * One task per player, shared by tpa and back warmups, so starting either kind cancels the
     * other.
     */
    private final Map<UUID, ScheduledTask> warmupTasks;

    public RequestManager(ProTPA plugin) {
        this.plugin = plugin;
        this.pendingRequests = new ConcurrentHashMap<>();
        this.cooldowns = new ConcurrentHashMap<>();
        this.warmupTasks = new ConcurrentHashMap<>();
    }

    private TeleportRequest getLatestRequest(UUID targetId) {
        Map<UUID, TeleportRequest> requests = pendingRequests.get(targetId);
        if (requests == null || requests.isEmpty()) return null;

        // Picks the request with the largest timestamp, i.e. the newest; when timestamps are
        // equal, any one of them may be chosen.
        return requests.values().stream().max((r1, r2) -> Long.compare(r1.getTimestamp(), r2.getTimestamp())).orElse(null);
    }

    public boolean sendRequest(Player sender, Player target, TeleportType type) {
        // The cooldown is checked first, but it is only stamped once a request is actually stored,
        // so a request rejected for blocking or a blacklisted world does not start a new cooldown.
        if (!sender.hasPermission("protpa.bypass.cooldown") && isOnCooldown(sender)) {
            long remaining = getRemainingCooldown(sender);
            sender.sendMessage(plugin.getConfigManager().getMessage("cooldown", "time", String.valueOf(remaining)));
            return false;
        }

        if (!sender.hasPermission("protpa.bypass.blocked") && plugin.getUserDataManager().isBlocking(target)) {
            sender.sendMessage(plugin.getConfigManager().getMessage("playerBlocking"));
            return false;
        }

        // Only the target's world is checked against the blacklist.
        if (plugin.getConfigManager().getBlacklistWorlds().contains(target.getWorld().getName())) {
            sender.sendMessage(plugin.getConfigManager().getMessage("worldBlacklisted"));
            return false;
        }

        // Scans every target's map; cancelRequest then removes the sender's earlier request and
        // notifies both sides, so a new request replaces the old one, even to the same target.
        if (pendingRequests.values().stream().anyMatch(requests -> requests.containsKey(sender.getUniqueId()))) {
            cancelRequest(sender);
        }

        // Both positions are captured now and used on accept when teleportToExactLocation is
        // enabled.
        TeleportRequest request = new TeleportRequest(sender.getUniqueId(), target.getUniqueId(), type, sender.getLocation(), target.getLocation());

        pendingRequests.computeIfAbsent(target.getUniqueId(), k -> new ConcurrentHashMap<>())
                .put(sender.getUniqueId(), request);
        cooldowns.put(sender.getUniqueId(), System.currentTimeMillis());

        sender.sendMessage(plugin.getConfigManager().getMessage("requestSent", "target", target.getName()));

        String messageKey = (type == TeleportType.TPA) ? "requestReceived" : "requestReceivedHere";
        target.sendMessage(plugin.getConfigManager().getMessage(messageKey, "sender", sender.getName()));

        if (plugin.getConfigManager().isSoundEnabled()) {
            sender.playSound(sender.getLocation(), plugin.getConfigManager().getSendRequestSound(), 1.0f, 1.0f);
            target.playSound(target.getLocation(), plugin.getConfigManager().getSendRequestSound(), 1.0f, 1.0f);
        }

        if (plugin.getConfigManager().isParticlesEnabled()) {
            target.spawnParticle(Particle.HAPPY_VILLAGER, target.getLocation().add(0, 2, 0), 10);
        }

        if (!sender.hasPermission("protpa.bypass.timeout")) {
            // After requestTimeout seconds, on an async thread, the entry is expired only if it
            // still equals the request created in this call; an accepted, denied or cancelled
            // request is already gone and is skipped.
            plugin.getServer().getAsyncScheduler().runDelayed(plugin, task -> {
                Map<UUID, TeleportRequest> targetRequests = pendingRequests.get(target.getUniqueId());
                if (targetRequests != null && targetRequests.containsKey(sender.getUniqueId())) {
                    TeleportRequest currentRequest = targetRequests.get(sender.getUniqueId());
                    if (currentRequest != null && currentRequest.equals(request)) {
                        expireRequest(target, sender);
                    }
                }
            }, plugin.getConfigManager().getRequestTimeout(), TimeUnit.SECONDS);
        }

        // Auto-accept goes through the normal two-player accept, so the combat check still
        // applies; if combat blocks it, the request stays pending, and this method still returns
        // true.
        if (plugin.getUserDataManager().isAutoAccepting(target)) {
            acceptRequest(target, sender);
        }

        return true;
    }

    public boolean acceptRequest(Player target) {
        Map<UUID, TeleportRequest> requests = pendingRequests.get(target.getUniqueId());

        if (requests == null || requests.isEmpty()) {
            target.sendMessage(plugin.getConfigManager().getMessage("noRequest"));
            return false;
        }

        TeleportRequest latestRequest = getLatestRequest(target.getUniqueId());
        if (latestRequest == null) {
            target.sendMessage(plugin.getConfigManager().getMessage("noRequest"));
            return false;
        }

        // Only the offline sender's request is dropped; other senders' requests stay, and the
        // target has to accept again to reach the next one.
        Player sender = Bukkit.getPlayer(latestRequest.getSenderId());
        if (sender == null) {
            requests.remove(latestRequest.getSenderId());
            if (requests.isEmpty()) {
                pendingRequests.remove(target.getUniqueId());
            }
            target.sendMessage(plugin.getConfigManager().getMessage("senderOffline"));
            return false;
        }

        return acceptRequest(target, sender);
    }

    public boolean acceptRequest(Player target, Player sender) {
        Map<UUID, TeleportRequest> requests = pendingRequests.get(target.getUniqueId());

        if (requests == null) {
            target.sendMessage(plugin.getConfigManager().getMessage("noRequest"));
            return false;
        }

        TeleportRequest request = requests.get(sender.getUniqueId());

        if (request == null) {
            target.sendMessage(plugin.getConfigManager().getMessage("noRequestFromPlayer", "player", sender.getName()));
            return false;
        }

        Player teleportingPlayer;
        Location toLoc;

        // For TPA the sender travels to the target; for the other type the target travels to the
        // sender. With exact location on, the positions saved at send time are used; otherwise
        // each player's current position at the moment of acceptance.
        if (request.getType() == TeleportType.TPA) {
            teleportingPlayer = sender;
            toLoc = plugin.getConfigManager().isTeleportToExactLocation() ? request.getTargetLocation() : target.getLocation();
        } else {
            teleportingPlayer = target;
            toLoc = plugin.getConfigManager().isTeleportToExactLocation() ? request.getSenderLocation() : sender.getLocation();
        }

        // Checked before the request is taken out, so it stays pending until the fight is over.
        if (plugin.getCombatManager().blocksTeleport(teleportingPlayer, target)) {
            return false;
        }

        // Runs while the accepted request is still in the map, so the inner map is not emptied
        // here; the removal and emptiness check below handle it.
        denyOtherRequests(target, sender.getUniqueId());
        requests.remove(sender.getUniqueId());

        if (requests.isEmpty()) {
            pendingRequests.remove(target.getUniqueId());
        }

        sender.sendMessage(plugin.getConfigManager().getMessage("accepted"));
        target.sendMessage(plugin.getConfigManager().getMessage("accepted"));

        if (plugin.getConfigManager().isSoundEnabled()) {
            sender.playSound(sender.getLocation(), plugin.getConfigManager().getAcceptRequestSound(), 1.0f, 1.0f);
            target.playSound(target.getLocation(), plugin.getConfigManager().getAcceptRequestSound(), 1.0f, 1.0f);
        }

        // Both the bypass permission and the warmup setting are checked for the player who moves,
        // not for the player who accepted.
        if (!teleportingPlayer.hasPermission("protpa.bypass.warmup") && plugin.getConfigManager().getWarmup() > 0) {
            startWarmup(teleportingPlayer, toLoc);
        } else {
            performTeleport(teleportingPlayer, toLoc);
        }

        return true;
    }

    public boolean denyRequest(Player target) {
        // The whole map is taken out first, so every request is cleared, including those from
        // offline senders, who are not counted.
        Map<UUID, TeleportRequest> requests = pendingRequests.remove(target.getUniqueId());

        if (requests == null || requests.isEmpty()) {
            target.sendMessage(plugin.getConfigManager().getMessage("noRequest"));
            return false;
        }

        int deniedCount = 0;
        for (UUID senderId : requests.keySet()) {
            Player sender = Bukkit.getPlayer(senderId);
            if (sender != null) {
                sender.sendMessage(plugin.getConfigManager().getMessage("denied"));
                deniedCount++;
            }
        }

        // Exactly one notified sender gives the single message; 0 or more than 1 uses the count
        // form. Example: three senders with one offline shows 2.
        if (deniedCount == 1) {
            target.sendMessage(plugin.getConfigManager().getMessage("deniedSender"));
        } else {
            target.sendMessage(plugin.getConfigManager().getMessage("deniedAllSenders", "count", String.valueOf(deniedCount)));
        }

        return true;
    }

    private void denyOtherRequests(Player target, UUID acceptedSenderId) {
        Map<UUID, TeleportRequest> requests = pendingRequests.get(target.getUniqueId());
        if (requests == null || requests.isEmpty()) return;

        // Iterates over a copy of the keys so removals from the live map don't affect the loop.
        Set<UUID> senderIds = new HashSet<>(requests.keySet());
        senderIds.remove(acceptedSenderId);

        for (UUID senderId : senderIds) {
            TeleportRequest request = requests.remove(senderId);

            if (request != null) {
                Player sender = Bukkit.getPlayer(senderId);

                if (sender != null) {
                    sender.sendMessage(plugin.getConfigManager().getMessage("deniedAutomatic", "target", target.getName()));
                }
            }
        }

        if (requests.isEmpty()) {
            pendingRequests.remove(target.getUniqueId());
        }
    }

    public boolean cancelRequest(Player sender) {
        UUID senderId = sender.getUniqueId();
        UUID targetId = null;
        TeleportRequest toRemove = null;

        // Stops at the first match; because sendRequest keeps one outgoing request per sender,
        // that is the only one.
        for (Map.Entry<UUID, Map<UUID, TeleportRequest>> entry : pendingRequests.entrySet()) {
            Map<UUID, TeleportRequest> requests = entry.getValue();

            if (requests.containsKey(senderId)) {
                targetId = entry.getKey();
                toRemove = requests.remove(senderId);

                if (requests.isEmpty()) {
                    pendingRequests.remove(targetId);
                }

                break;
            }
        }

        if (toRemove == null) {
            sender.sendMessage(plugin.getConfigManager().getMessage("noRequestToCancel"));
            return false;
        }

        sender.sendMessage(plugin.getConfigManager().getMessage("requestCancelled"));

        Player target = Bukkit.getPlayer(targetId);
        if (target != null) {
            target.sendMessage(plugin.getConfigManager().getMessage("requestCancelledTarget", "sender", sender.getName()));
        }

        return true;
    }

    /**
     * Ticks once a second on the async scheduler, first one second after the start. With a warmup
     * of 5, the ticks leave 4, 3, 2, 1, 0, so the teleport comes 5 s after the start. Countdown
     * messages show for 3, 2 and 1.
     */
    private void startWarmup(Player player, Location destination) {
        // Keeps a copy of the start point; each tick compares the player's position against it.
        final Location startLocation = player.getLocation().clone();
        final int warmupTime = plugin.getConfigManager().getWarmup();

        // Replaces any warmup already running for this player, whether tpa or back.
        ScheduledTask existingTask = warmupTasks.remove(player.getUniqueId());
        if (existingTask != null) {
            existingTask.cancel();
        }

        player.sendMessage(plugin.getConfigManager().getMessage("warmup", "time", String.valueOf(warmupTime)));

        ScheduledTask warmupTask = Bukkit.getAsyncScheduler().runAtFixedRate(plugin, new Consumer<ScheduledTask>() {
            private int timeLeft = warmupTime;

            @Override
            public void accept(ScheduledTask task) {
                // A player who went offline is dropped without a teleport or a message.
                if (!player.isOnline()) {
                    warmupTasks.remove(player.getUniqueId());
                    task.cancel();
                    return;
                }

                if (plugin.getConfigManager().isCancelOnMove()) {
                    // Checked only once per tick, so leaving and coming back within the same
                    // second is not noticed.
                    if (startLocation.distance(player.getLocation()) > 1.0) {
                        player.sendMessage(plugin.getConfigManager().getMessage("warmupCancelledMove"));
                        warmupTasks.remove(player.getUniqueId());
                        task.cancel();
                        return;
                    }
                }

                timeLeft--;

                if (timeLeft <= 0) {
                    performTeleport(player, destination);
                    warmupTasks.remove(player.getUniqueId());
                    task.cancel();
                } else if (timeLeft <= 3) {
                    player.sendMessage(plugin.getConfigManager().getMessage("warmupCountdown", "time", String.valueOf(timeLeft)));
                }
            }
        }, 1000L, 1000L, TimeUnit.MILLISECONDS);

        warmupTasks.put(player.getUniqueId(), warmupTask);
    }

    private void performTeleport(Player player, Location destination) {
        // The warmup timer and the request timeout run on async threads, so the teleport and its
        // message are handed to the global region scheduler.
        plugin.getServer().getGlobalRegionScheduler().run(plugin, task -> {
            player.teleport(destination);

            player.sendMessage(plugin.getConfigManager().getMessage("teleported"));

            if (plugin.getConfigManager().isParticlesEnabled()) {
                player.spawnParticle(Particle.PORTAL, destination, 20);
            }
        });
    }

    public void cancelWarmup(Player player) {
        // Removing the entry here means a running task's own later removal has nothing to do; no
        // message is sent when no warmup is running.
        ScheduledTask task = warmupTasks.remove(player.getUniqueId());
        if (task != null) {
            task.cancel();
            player.sendMessage(plugin.getConfigManager().getMessage("warmupCancelled"));
        }
    }

    /**
     * Sends the expiry messages only when the request was still pending, so requests already
     * resolved stay silent.
     */
    private void expireRequest(Player target, Player sender) {
        Map<UUID, TeleportRequest> requests = pendingRequests.get(target.getUniqueId());

        if (requests != null) {
            TeleportRequest request = requests.remove(sender.getUniqueId());

            if (request != null) {
                if (requests.isEmpty()) {
                    pendingRequests.remove(target.getUniqueId());
                }

                sender.sendMessage(plugin.getConfigManager().getMessage("expired"));
                target.sendMessage(plugin.getConfigManager().getMessage("expiredTarget", "sender", sender.getName()));
            }
        }
    }

    private boolean isOnCooldown(Player player) {
        Long lastRequest = cooldowns.get(player.getUniqueId());
        if (lastRequest == null) return false;

        // Floored seconds: with a cooldown of 5, a request 4.9 s ago gives 4 < 5, so the player is
        // blocked, and getRemainingCooldown reports 5 - 4 = 1.
        long elapsed = (System.currentTimeMillis() - lastRequest) / 1000;
        return elapsed < plugin.getConfigManager().getCooldown();
    }

    private long getRemainingCooldown(Player player) {
        Long lastRequest = cooldowns.get(player.getUniqueId());
        if (lastRequest == null) return 0;

        long elapsed = (System.currentTimeMillis() - lastRequest) / 1000;
        return Math.max(0, plugin.getConfigManager().getCooldown() - elapsed);
    }

    public boolean hasPendingRequest(Player player) {
        Map<UUID, TeleportRequest> requests = pendingRequests.get(player.getUniqueId());
        return requests != null && !requests.isEmpty();
    }

    public int getPendingRequestCount(Player player) {
        Map<UUID, TeleportRequest> requests = pendingRequests.get(player.getUniqueId());
        return requests != null ? requests.size() : 0;
    }

    /**
     * Back uses its own warmup length, but the same bypass permission and the same task map as tpa
     * warmups.
     */
    public void executeBack(Player player, Location destination) {
        if (!player.hasPermission("protpa.bypass.warmup") && plugin.getConfigManager().getBackWarmup() > 0) {
            startBackWarmup(player, destination);
        } else {
            performBackTeleport(player, destination);
        }
    }

    /**
     * Same tick schedule and move check as startWarmup, but with the back messages and
     * performBackTeleport at the end.
     */
    private void startBackWarmup(Player player, Location destination) {
        final Location startLocation = player.getLocation().clone();
        final int warmupTime = plugin.getConfigManager().getBackWarmup();

        ScheduledTask existingTask = warmupTasks.remove(player.getUniqueId());
        if (existingTask != null) {
            existingTask.cancel();
        }

        player.sendMessage(plugin.getConfigManager().getMessage("backWarmup", "time", String.valueOf(warmupTime)));

        ScheduledTask warmupTask = Bukkit.getAsyncScheduler().runAtFixedRate(plugin, new Consumer<ScheduledTask>() {
            private int timeLeft = warmupTime;

            @Override
            public void accept(ScheduledTask task) {
                if (!player.isOnline()) {
                    warmupTasks.remove(player.getUniqueId());
                    task.cancel();
                    return;
                }

                if (plugin.getConfigManager().isCancelOnMove()) {
                    if (startLocation.distance(player.getLocation()) > 1.0) {
                        player.sendMessage(plugin.getConfigManager().getMessage("backWarmupCancelledMove"));
                        warmupTasks.remove(player.getUniqueId());
                        task.cancel();
                        return;
                    }
                }

                timeLeft--;

                if (timeLeft <= 0) {
                    performBackTeleport(player, destination);
                    warmupTasks.remove(player.getUniqueId());
                    task.cancel();
                } else if (timeLeft <= 3) {
                    player.sendMessage(plugin.getConfigManager().getMessage("backWarmupCountdown", "time", String.valueOf(timeLeft)));
                }
            }
        }, 1000L, 1000L, TimeUnit.MILLISECONDS);

        warmupTasks.put(player.getUniqueId(), warmupTask);
    }

    private void performBackTeleport(Player player, Location destination) {
        plugin.getServer().getGlobalRegionScheduler().run(plugin, task -> {
            player.teleport(destination);
            player.sendMessage(plugin.getConfigManager().getMessage("backTeleported"));

            if (plugin.getConfigManager().isParticlesEnabled()) {
                player.spawnParticle(Particle.PORTAL, destination, 20);
            }

            // Stamped inside the scheduled task, after the teleport call.
            plugin.getDeathLocationManager().setBackCooldown(player);
        });
    }

    public void shutdown() {
        // Cancels every running warmup and then clears requests and send cooldowns.
        warmupTasks.values().forEach(ScheduledTask::cancel);
        warmupTasks.clear();
        pendingRequests.clear();
        cooldowns.clear();
    }

    public Map<UUID, TeleportRequest> getPendingRequestsForPlayer(Player player) {
        // Returns the live inner map or null; it is not a copy, so changing it changes the pending
        // requests.
        return pendingRequests.get(player.getUniqueId());
    }
}
