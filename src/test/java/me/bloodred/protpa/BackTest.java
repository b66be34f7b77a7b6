/*
 * Checks /back through the shared harness: each test layers its own settings over zero warmups and
 * cooldowns, moves or kills a player, types commands and checks what the player was told and where
 * they stand. A death here leaves the player at x 0 of the same world, so being at 0 after /back
 * means no teleport happened.
 */
package me.bloodred.protpa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** /back and the blacklisted worlds. */
class BackTest extends PluginTestBase {

    @Test
    void backReturnsToTheDeathPointThenWaitsForTheCooldown() throws Exception {
        start("back.cooldown", 30);
        type(alice, "back");
        assertTold(alice, "backNoDeathLocation");

        server.move(alice, at("world", 40));
        server.die(alice);
        assertAt(alice, at("world", 0));
        type(alice, "back");
        assertTold(alice, "backTeleporting");
        assertAt(alice, at("world", 40));
        assertTold(alice, "backTeleported");

        // The second /back falls inside the 30 second cooldown started by the first, so the
        // message carries time 30 and Alice stays at her respawn point.
        server.die(alice);
        type(alice, "back");
        assertTold(alice, "backCooldown", "time", "30");
        assertAt(alice, at("world", 0));
    }

    @Test
    void noRequestOrBackLeadsIntoABlacklistedWorld() throws Exception {
        start("safety.blacklistWorlds", List.of("nether"));
        Player dave = join("Dave", "nether", 10);
        type(alice, "tpa Dave");
        assertTold(alice, "worldBlacklisted");

        server.die(dave);
        type(dave, "back");
        assertTold(dave, "worldBlacklisted");
        assertAt(dave, at("nether", 0));
    }

    @Test
    void theBackWarmupCancelledByMovingUsesNoCooldown() throws Exception {
        start("back.warmup", 2, "back.cooldown", 30);
        server.move(alice, at("world", 40));
        server.die(alice);
        type(alice, "back");
        assertTold(alice, "backWarmup", "time", "2");
        server.move(alice, at("world", 5));
        assertTold(alice, "warmupCancelled");
        // A fresh backWarmup as the last message, and no backCooldown, shows the cancelled warmup
        // started no cooldown.
        type(alice, "back");
        assertEquals(text("backWarmup", "time", "2"), alice.getMessages().getLast());
    }
}
