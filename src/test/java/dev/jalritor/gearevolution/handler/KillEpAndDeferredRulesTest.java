/*
 * Checks two handler rules: the arithmetic of kill EP gain and the context bonus in
 * GearKillEpHandler, and the per-player deferred reconciliation queue driven by server ticks.
 * Config is reset before each test because the handler reads GearRuntimeConfig statics such as
 * enableSwordAndAxeChains. The queue test puts two players on one server and advances its tick
 * count with tickServer to step through the cooldown.
 */
package dev.jalritor.gearevolution.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import dev.jalritor.gearevolution.RuleFixtures;
import dev.jalritor.gearevolution.config.GearRuntimeConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class KillEpAndDeferredRulesTest {

    @BeforeEach
    void reset() {
        // Statics carry over between tests; without this reset, the chain toggle switched off in
        // the first test would leak into the next one.
        GearRuntimeConfig.resetToDefaults();
    }

    @Test
    void killFormulaRoundsAppliesEnchantmentsAndClampsBadInputsToZero() {
        double nan = Double.NaN;
        double inf = Double.POSITIVE_INFINITY;
        // victim EP gain, rule multiplier, stored gain, lethargy, vigor, growth -> expected
        double[][] rows = {
                {7, 1, 0.5, 0, 1, 0, 4},      // 4.2 rounds down
                {7, 1, 0.5, 0, 0, 0, 4},      // 3.5 rounds half up
                {1, 1, 0.4, 0, 0, 0, 0},      // 0.4 rounds to 0
                {10, 2, 0.5, 0, 0, 1, 20},    // growth adds a whole 1 to the factor
                {10, 1, 1, 1, 1, 0, 10},      // vigor and lethargy cancel
                {10, 1, 1, 5, 0, 0, 0},       // factor exactly 0
                {10, 1, 1, 6, 0, 0, 0},       // factor -0.2 clamps to 0
                {0, 1, 1, 0, 0, 0, 0}, {10, 0, 1, 0, 0, 0, 0}, {10, 1, 0, 0, 0, 0, 0},
                {-5, 1, 1, 0, 0, 0, 0}, {10, -1, 1, 0, 0, 0, 0}, {10, 1, -1, 0, 0, 0, 0},
                {nan, 1, 1, 0, 0, 0, 0}, {10, inf, 1, 0, 0, 0, 0}, {10, 1, nan, 0, 0, 0, 0},
        };
        // Per the rows, the gain is victim EP times the rule multiplier times the stored gain,
        // times a factor of 1 plus 0.2 per vigor level, minus 0.2 per lethargy level, plus 1 per
        // growth level. For example, 7 x 1 x 0.5 = 3.5, and with one vigor level 3.5 x 1.2 = 4.2.
        // Any zero, negative, NaN or infinite input gives 0.
        for (double[] r : rows) {
            assertEquals(r[6], GearKillEpHandler.tensuraGearKillEpDelta(r[0], r[1], r[2], (int) r[3], (int) r[4], (int) r[5]),
                    1e-9, java.util.Arrays.toString(r));
        }
        // base, multiplier -> bonus
        double[][] bonus = {
                {100, 1.5, 50}, {100, 1.0, 0}, {100, 0.5, 0}, {100, 1.0001, 0.01},
                {0, 2, 0}, {-5, 2, 0}, {100, nan, 0}, {inf, 2, 0}, {100, inf, 0},
        };
        // The bonus is the base times the part of the multiplier above 1: 100 x 0.5 = 50 and 100 x
        // 0.0001 = 0.01. A multiplier at or below 1, or any non-positive or non-finite input,
        // gives 0.
        for (double[] r : bonus) {
            assertEquals(r[2], GearKillEpHandler.contextKillEpBonus(r[0], r[1]), 1e-6, java.util.Arrays.toString(r));
        }
        // Addon kill effects need a non-null item id whose chain family is enabled; switching off
        // sword and axe chains disables them for an iron sword.
        assertFalse(GearKillEpHandler.shouldApplyAddonKillEffects(null));
        ResourceLocation sword = ResourceLocation.parse("minecraft:iron_sword");
        assertTrue(GearKillEpHandler.shouldApplyAddonKillEffects(sword));
        GearRuntimeConfig.enableSwordAndAxeChains = false;
        assertFalse(GearKillEpHandler.shouldApplyAddonKillEffects(sword));
    }

    @Test
    void deferredQueueKeepsLatestPerPlayerAndWaitsTwentyTicks() {
        ServerPlayer a = RuleFixtures.player();
        MinecraftServer server = a.server;
        GameProfile bProfile = new GameProfile(java.util.UUID.randomUUID(), "Alex");
        // A second player on the same server and level, so both share one tick clock while the
        // queue keeps their requests apart.
        ServerPlayer b = new ServerPlayer(server, a.serverLevel(), bProfile);
        List<String> ran = new ArrayList<>();

        // Re-enqueuing for a replaces a1 with a2 without moving a behind b, so a1 never runs.
        DeferredGearReconciliations.enqueue(a, () -> ran.add("a1"));
        DeferredGearReconciliations.enqueue(b, () -> ran.add("b1"));
        DeferredGearReconciliations.enqueue(a, () -> ran.add("a2"));
        DeferredGearReconciliations.drain(server);
        assertEquals(List.of("a2", "b1"), ran, "latest request per player, first-enqueue order");

        // Running a request starts a 20-tick cooldown for that player, so after 19 ticks the drain
        // leaves a3 queued.
        DeferredGearReconciliations.enqueue(a, () -> ran.add("a3"));
        for (int i = 0; i < 19; i++) {
            server.tickServer();
        }
        DeferredGearReconciliations.drain(server);
        assertEquals(2, ran.size(), "tick 19 is still inside the cooldown");
        // Both players' cooldowns began at the same earlier drain, so at tick 20 a3 and the
        // freshly queued b2 both run in one drain.
        server.tickServer();
        DeferredGearReconciliations.enqueue(b, () -> ran.add("b2"));
        DeferredGearReconciliations.drain(server);
        assertEquals(List.of("a2", "b1", "a3", "b2"), ran, "both due at tick 20");

        // At tick 25 both cool down until 40; a disconnect drops b's request and cooldown.
        for (int i = 0; i < 5; i++) {
            server.tickServer();
        }
        DeferredGearReconciliations.enqueue(a, () -> ran.add("a4"));
        DeferredGearReconciliations.enqueue(b, () -> ran.add("b3"));
        // Disconnecting removes b's queued b3 along with its cooldown, and a is still cooling
        // down, so this drain runs nothing.
        b.disconnect();
        DeferredGearReconciliations.drain(server);
        assertEquals(4, ran.size());
        // A new ServerPlayer with the same profile stands in for the rejoin; with no cooldown on
        // record, b4 runs on the next drain.
        ServerPlayer bAgain = new ServerPlayer(server, a.serverLevel(), bProfile);
        DeferredGearReconciliations.enqueue(bAgain, () -> ran.add("b4"));
        DeferredGearReconciliations.drain(server);
        assertEquals("b4", ran.get(4), "a rejoined player is due at once");

        // Clearing empties the server's queue, so a4, still waiting on its cooldown, is dropped.
        DeferredGearReconciliations.clear(server);
        DeferredGearReconciliations.drain(server);
        assertEquals(5, ran.size(), "clear drops a's pending request");
    }
}
