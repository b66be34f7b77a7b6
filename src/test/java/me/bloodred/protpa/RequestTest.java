/*
 * Drives the request commands by typed lines and checks the outcome by the messages told, the
 * pending request count and where players stand. Alice, Bob and Carol start at x 0, 100 and 200,
 * so a player at another's x was teleported. Timed cases use real sleeps through pause, which also
 * waits for queued main-thread work.
 */
package me.bloodred.protpa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.junit.jupiter.api.Test;

/** The request commands: /tpa, /tpahere, /tpaccept, /tpdeny, /tpcancel, /tpblock, /tpautoaccept, /tplist. */
class RequestTest extends PluginTestBase {

    @Test
    void tpaSendsARequestOrSaysWhyNot() throws Exception {
        start();
        type(alice, "tpa Bob");
        assertTold(alice, "requestSent", "target", "Bob");
        assertTold(bob, "requestReceived", "sender", "Alice");
        assertNotTold(alice, "noRequestToCancel");
        // A second /tpa from the same sender replaces the first: Bob is told it was cancelled and
        // has no pending request left.
        type(alice, "tpa Carol");
        assertTold(bob, "requestCancelledTarget", "sender", "Alice");
        assertEquals(0, plugin.getRequestManager().getPendingRequestCount(bob));

        type(alice, "tpa");
        assertTold(alice, "tpaUsage");
        type(alice, "tpa Alice");
        assertTold(alice, "cannotTeleportSelf");
        type(alice, "tpa Nobody");
        assertTold(alice, "playerNotFound");
        type(server.getConsoleSender(), "tpa Bob");
        assertEquals(text("playersOnly"), server.getConsoleSender().getMessages().getLast());
    }

    @Test
    void tpahereMovesTheTarget() throws Exception {
        start();
        type(alice, "tpahere Bob");
        assertTold(bob, "requestReceivedHere", "sender", "Alice");
        type(bob, "tpaccept");
        assertAt(bob, at("world", 0));
        assertAt(alice, at("world", 0));
    }

    @Test
    void tpacceptTakesTheNewestRequestAfterAWarmupAndDeniesTheOthers() throws Exception {
        start("tpa.warmup", 2);
        type(alice, "tpa Bob");
        // The short sleep makes Carol's request the newer one, which is the one tpaccept takes.
        Thread.sleep(5);
        type(carol, "tpa Bob");
        type(bob, "tpaccept");
        assertTold(alice, "deniedAutomatic", "target", "Bob");
        assertTold(carol, "warmup", "time", "2");
        assertAt(carol, at("world", 200));

        // After 2.5 seconds the countdown has passed 1 and Carol is at Bob's x 100; Alice's
        // request was denied, so she stays at 0.
        pause(2500);
        assertTold(carol, "warmupCountdown", "time", "1");
        assertAt(carol, at("world", 100));
        assertAt(alice, at("world", 0));
    }

    @Test
    void tpacceptOfAPlayerTakesTheirRequestToWhereTheTargetStoodOrStandsNow() throws Exception {
        start();
        type(alice, "tpa Bob");
        type(carol, "tpa Bob");
        // Bob moves to 150 after both requests; with the default exact-location setting Alice
        // still lands at 100, where Bob stood when she asked.
        server.move(bob, at("world", 150));
        type(bob, "tpaccept Alice");
        assertTold(carol, "deniedAutomatic", "target", "Bob");
        assertAt(alice, at("world", 100));
        type(bob, "tpaccept Carol");
        assertTold(bob, "noRequest");

        // The setting is changed only in the loaded config yet takes effect at once; with it off
        // Carol goes to Bob's current x 170.
        plugin.getConfig().set("tpa.teleportToExactLocation", false);
        type(carol, "tpa Bob");
        server.move(bob, at("world", 170));
        type(bob, "tpaccept Carol");
        assertAt(carol, at("world", 170));
    }

    @Test
    void tpdenyDeniesEveryRequest() throws Exception {
        start();
        type(bob, "tpdeny");
        assertTold(bob, "noRequest");
        type(alice, "tpa Bob");
        type(carol, "tpahere Bob");
        type(bob, "tpdeny");
        assertTold(bob, "denyingAllRequests", "count", "2");
        assertTold(bob, "deniedAllSenders", "count", "2");
        assertTold(alice, "denied");
        assertTold(carol, "denied");

        type(alice, "tpa Bob");
        // With a single request the reply is deniedSender instead of the summary, and the denied
        // request can no longer be accepted, so Alice stays at 0.
        type(bob, "tpdeny");
        assertTold(bob, "deniedSender");
        type(bob, "tpaccept");
        assertAt(alice, at("world", 0));
    }

    @Test
    void tpcancelWithdrawsTheRequest() throws Exception {
        start();
        type(alice, "tpa Bob");
        type(alice, "tpcancel");
        assertTold(alice, "requestCancelled");
        assertTold(bob, "requestCancelledTarget", "sender", "Alice");
        type(bob, "tpaccept");
        assertTold(bob, "noRequest");
        assertAt(alice, at("world", 0));
    }

    @Test
    void tpblockRefusesRequestsButOperatorsPass() throws Exception {
        start();
        type(bob, "tpblock");
        assertTold(bob, "blockingEnabled");
        type(alice, "tpa Bob");
        assertTold(alice, "playerBlocking");
        assertEquals(0, plugin.getRequestManager().getPendingRequestCount(bob));

        // Operators hold protpa.bypass.blocked by default, so Carol's request gets through Bob's
        // block.
        carol.setOp(true);
        type(carol, "tpa Bob");
        assertTold(carol, "requestSent", "target", "Bob");
        type(bob, "tpblock");
        assertTold(bob, "blockingDisabled");
    }

    @Test
    void tpautoacceptAcceptsAtOnce() throws Exception {
        start();
        type(bob, "tpautoaccept");
        assertTold(bob, "autoAcceptEnabled");
        type(alice, "tpa Bob");
        assertAt(alice, at("world", 100));
        type(bob, "tpautoaccept");
        assertTold(bob, "autoAcceptDisabled");
    }

    @Test
    void tplistListsOnlineSenders() throws Exception {
        start();
        type(bob, "tplist");
        assertTold(bob, "noRequest");
        type(alice, "tpa Bob");
        type(carol, "tpahere Bob");
        type(bob, "tplist");
        assertTold(bob, "requestListHeader", "count", "2");
        assertTold(bob, "requestListItem", "index", "1", "player", "Alice", "type", "TPA");
        assertTold(bob, "requestListItem", "index", "2", "player", "Carol", "type", "TPAHERE");
    }

    @Test
    void aRequestExpiresAfterItsTimeout() throws Exception {
        // A one second timeout and a 1.5 second pause make the request expire before Bob tries to
        // accept it.
        start("tpa.requestTimeout", 1);
        type(alice, "tpa Bob");
        pause(1500);
        assertTold(alice, "expired");
        assertTold(bob, "expiredTarget", "sender", "Alice");
        type(bob, "tpaccept");
        assertTold(bob, "noRequest");
    }

    @Test
    void theCooldownHoldsBackTheNextRequest() throws Exception {
        start("tpa.cooldown", 30);
        type(alice, "tpa Bob");
        type(alice, "tpa Carol");
        assertTold(alice, "cooldown", "time", "30");
        assertEquals(0, plugin.getRequestManager().getPendingRequestCount(carol));
    }

    @Test
    void aWarmupOfOneSecondTeleportsAfterOneSecond() throws Exception {
        start("tpa.warmup", 1);
        type(alice, "tpa Bob");
        type(bob, "tpaccept");
        // At 0.3 seconds Alice has not moved; by 1.3 seconds the one second warmup has run out and
        // she is at Bob's 100.
        pause(300);
        assertAt(alice, at("world", 0));
        pause(1000);
        assertAt(alice, at("world", 100));
    }

    @Test
    void onlyTheMovingPlayerBeingInAFightHoldsTheTeleportBack() throws Exception {
        start();
        Player dave = join("Dave", "world", 300);
        // This hit puts Carol in combat, as the remaining time read for her below shows; Dave is
        // later the player who stays put while Bob moves to him.
        server.callEvent(new EntityDamageByEntityEvent(dave, carol));
        type(carol, "tpa Bob");
        type(bob, "tpaccept");
        // The refused accept leaves Carol's request pending, as tplist shows, and her acceptance
        // of Alice's /tpahere is held back too because Carol would be the one moving.
        assertTold(bob, "inCombat", "time", String.valueOf(plugin.getCombatManager().getRemainingCombatTime(carol)));
        type(bob, "tplist");
        assertTold(bob, "requestListItem", "index", "1", "player", "Carol", "type", "TPA");
        type(alice, "tpahere Carol");
        type(carol, "tpaccept");
        assertAt(carol, at("world", 200));

        type(bob, "tpa Dave");
        type(dave, "tpaccept");
        assertAt(bob, at("world", 300));

        // Combat holds back /back as well: Carol stays at her respawn point 0 instead of returning
        // to 200.
        server.die(carol);
        type(carol, "back");
        assertNotTold(carol, "backTeleporting");
        assertAt(carol, at("world", 0));
    }

    @Test
    void withoutTheCombatSettingAFightHoldsNoTeleportBack() throws Exception {
        start("safety.blockTeleportInCombat", false);
        type(alice, "tpa Bob");
        // Bob hits Alice, but with blockTeleportInCombat false the accept still moves her, and her
        // later /back returns her to 100, where she died.
        server.callEvent(new EntityDamageByEntityEvent(bob, alice));
        type(bob, "tpaccept");
        assertAt(alice, at("world", 100));

        server.die(alice);
        type(alice, "back");
        assertAt(alice, at("world", 100));
    }

    @Test
    void movingOrBeingHurtCancelsTheWarmup() throws Exception {
        start("tpa.warmup", 1);
        Location carolsPlace = at("world", 200);
        type(alice, "tpa Bob");
        type(bob, "tpaccept");
        // Alice moves three blocks during her warmup and Carol is hurt during hers; after the
        // warmup time both are told it was cancelled and neither was teleported.
        server.move(alice, at("world", 3));
        type(carol, "tpa Bob");
        type(bob, "tpaccept");
        server.callEvent(new EntityDamageEvent(carol));

        pause(1500);
        assertTold(alice, "warmupCancelled");
        assertTold(carol, "warmupCancelled");
        assertAt(alice, at("world", 3));
        assertAt(carol, carolsPlace);
    }
}
