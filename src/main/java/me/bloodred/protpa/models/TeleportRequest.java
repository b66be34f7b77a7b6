/*
 * Holds one teleport request between two players, stamped with its creation time and carrying
 * snapshots of both players' locations from that moment. All fields are final, and equality and
 * hashing use only sender, target, type and timestamp.
 */
package me.bloodred.protpa.models;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.Location;

public class TeleportRequest {
    private final UUID senderId;
    private final UUID targetId;
    private final TeleportType type;
    private final long timestamp;
    private final Location senderLocation;
    private final Location targetLocation;

    public TeleportRequest(UUID senderId, UUID targetId, TeleportType type, Location senderLocation, Location targetLocation) {
        this.senderId = senderId;
        this.targetId = targetId;
        this.type = type;
        // The timestamp comes from the wall clock in milliseconds, so two requests with the same
        // players and type created within the same millisecond compare equal.
        this.timestamp = System.currentTimeMillis();
        // Both locations are cloned, so later changes to the caller's Location objects do not
        // alter the stored snapshots.
        this.senderLocation = senderLocation.clone();
        this.targetLocation = targetLocation.clone();
    }

    public UUID getSenderId() {
        return senderId;
    }

    public UUID getTargetId() {
        return targetId;
    }

    public TeleportType getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The stored Location itself is returned, so changes a caller makes to it show up in this
     * request.
     */
    public Location getSenderLocation() {
        return senderLocation;
    }

    public Location getTargetLocation() {
        return targetLocation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TeleportRequest that = (TeleportRequest) o;
        // The locations are not compared.
        return timestamp == that.timestamp &&
                Objects.equals(senderId, that.senderId) &&
                Objects.equals(targetId, that.targetId) &&
                type == that.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(senderId, targetId, type, timestamp);
    }
}
