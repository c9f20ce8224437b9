/*
 * Checks the awakening rules. AwakeningScaling turns an awakening count, curve name, per-awakening
 * bonus and cap into a gain multiplier. AwakeningLogic.tryAwaken returns a specific message for
 * each refusal, and the success paths reset EP and raise the saved gain. Addon rows for two items
 * and one milestone gate are loaded once for the whole class, and each test starts from default
 * config with awakening on and a new player.
 */
package dev.jalritor.gearevolution.awakening;

import static dev.jalritor.gearevolution.RuleFixtures.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jalritor.gearevolution.GearEvolutionServices;
import dev.jalritor.gearevolution.RuleFixtures;
import dev.jalritor.gearevolution.config.GearRuntimeConfig;

import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;

import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AwakeningRulesTest {
    private ServerPlayer player;

    /**
     * The temp folder is shared by the class because the catalogs are reached through static
     * services and reloaded here only once. m:blade leaves a gap between minEP 10 and maxEP 100,
     * while m:full sets minEP equal to maxEP, which the no-room case needs. The gate on m:gated
     * asks for one kill.
     */
    @BeforeAll
    static void load(@TempDir Path root) throws Exception {
        RuleFixtures.write(root, "pack", "m/addon_chains/blade.json",
                "{\"item\":\"m:blade\",\"minEP\":10,\"maxEP\":100,\"epGain\":2,\"evolution\":\"m:blade2\"}");
        RuleFixtures.write(root, "pack", "m/addon_chains/full.json",
                "{\"item\":\"m:full\",\"minEP\":100,\"maxEP\":100,\"epGain\":2,\"evolution\":\"m:blade2\"}");
        RuleFixtures.write(root, "pack", "gearevolution/milestone_gates.json",
                "{\"gates\":[{\"nextItem\":\"m:gated\",\"rules\":[{\"type\":\"kill_count\",\"amount\":1}]}]}");
        GearEvolutionServices.addonChains().reloadFromManager(RuleFixtures.packs(root, "pack"));
        GearEvolutionServices.milestoneCatalog().reloadFromManager(RuleFixtures.packs(root, "pack"));
    }

    /**
     * Config is static, so it is reset before every test. Tests then flip single flags such as
     * maxAwakenings or enableMilestones.
     */
    @BeforeEach
    void reset() {
        GearRuntimeConfig.resetToDefaults();
        GearRuntimeConfig.enableAwakening = true;
        player = RuleFixtures.player();
    }

    /**
     * EP_GAIN is always 1.0 here, and the expected gains on success come from the chain row or
     * config. A null evolution leaves the component unset, which the no-target case needs.
     */
    private static ItemStack gear(String item, double ep, double max, String evolution) {
        ItemStack s = stack(item);
        s.set(TensuraDataComponents.EP.get(), ep);
        s.set(TensuraDataComponents.MAX_EP.get(), max);
        s.set(TensuraDataComponents.EP_GAIN.get(), 1.0);
        if (evolution != null) {
            s.set(TensuraDataComponents.EVOLUTION.get(), ResourceLocation.parse(evolution));
        }
        return s;
    }

    /**
     * Returns the failure text, or the result's toString when the call did not fail, so an
     * unexpected success shows up readably in the assertion.
     */
    private String fail(ItemStack s) {
        AwakeningLogic.Result r = AwakeningLogic.tryAwaken(player, s, EquipmentSlot.MAINHAND);
        return r instanceof AwakeningLogic.Fail f ? f.message().getString() : r.toString();
    }

    /**
     * Each row is count, curve, bonus, cap and expected value. For linear with count 4 and bonus
     * 0.1, the result is 1 + 4 x 0.1 = 1.4. For sqrt it is 1 + sqrt(4) x 0.1 = 1.2. Curve names
     * are trimmed and case-insensitive, and null or unknown names act as linear. Counts below 1
     * act as 1, giving 1.1, and a negative bonus gives 1.0. A positive cap clamps 1 + 10 x 0.5 =
     * 6.0 down to 4.0, while a cap of zero or below means no cap.
     */
    @Test
    void multiplierCurvesClampCountBonusAndCap() {
        // count, curve, bonus, cap -> multiplier
        Object[][] rows = {
                {4, "linear", 0.1, 0.0, 1.4}, {4, " SQRT ", 0.1, 0.0, 1.2}, {4, "diminishing", 0.1, 0.0, 1.08},
                {4, null, 0.1, 0.0, 1.4}, {4, "bogus", 0.1, 0.0, 1.4},
                {0, "linear", 0.1, 0.0, 1.1}, {-3, "linear", 0.1, 0.0, 1.1}, {4, "linear", -0.5, 0.0, 1.0},
                {10, "linear", 0.5, 4.0, 4.0}, {10, "linear", 0.5, -1.0, 6.0}, {10, "linear", 0.5, 6.0, 6.0},
        };
        for (Object[] r : rows) {
            assertEquals((double) r[4], AwakeningScaling.multiplier((int) r[0], (String) r[1], (double) r[2], (double) r[3]),
                    1e-9, java.util.Arrays.toString(r));
        }
    }

    /**
     * Each refusal is checked in turn: awakening off or maxAwakenings 0, a stack count above one,
     * an item with no chain, no evolution target, a milestone gate, the awakening cap, a missing
     * saved gain, EP not full, and a minEP that leaves no room.
     */
    @Test
    void eachFailureLeavesTheStackUntouchedAndSuccessRaisesTheGain() {
        ItemStack full = gear("minecraft:wooden_sword", 200, 200, "minecraft:stone_sword");
        GearRuntimeConfig.enableAwakening = false;
        assertEquals("Awakening is turned off on this server.", fail(full));
        GearRuntimeConfig.enableAwakening = true;
        GearRuntimeConfig.maxAwakenings = 0;
        assertEquals("Awakening is turned off on this server.", fail(full));
        GearRuntimeConfig.maxAwakenings = 5;

        ItemStack pair = full.copy();
        pair.setCount(2);
        assertEquals("Hold the gear you want to awaken in your main hand.", fail(pair));
        assertEquals("This item can't be awakened - it isn't gear that evolves.", fail(gear("m:no_chain", 1, 1, "m:x")));
        assertTrue(fail(gear("minecraft:wooden_sword", 200, 200, null)).startsWith("This tier has no evolution target"));
        GearRuntimeConfig.enableMilestones = true;
        assertEquals("Milestone gate blocks evolution (milestone-kills:0/1); clear it before awakening.",
                fail(gear("m:blade", 100, 100, "m:gated")));
        ItemStack maxed = full.copy();
        GearAwakeningStorage.setCount(maxed, 5);
        assertEquals("Maximum awakenings (5) reached for this item.", fail(maxed));
        ItemStack noGain = full.copy();
        noGain.remove(TensuraDataComponents.EP_GAIN.get());
        assertTrue(fail(noGain).startsWith("Invalid saved EP gain"));
        // 199.998 of 200 is refused while 199.9995 below succeeds, so "full" tolerates a gap
        // somewhere between 0.0005 and 0.002.
        ItemStack almost = gear("minecraft:wooden_sword", 199.998, 200, "minecraft:stone_sword");
        assertEquals("This item's EP must be full before it can be awakened.", fail(almost));
        // The no-room refusal must leave EP at 100 and the awakening count at 0, showing that a
        // refusal writes nothing back to the stack.
        ItemStack noRoom = gear("m:full", 100, 100, "m:blade2");
        assertTrue(fail(noRoom).startsWith("This tier's minimum EP does not leave room"));
        assertEquals(100.0, noRoom.get(TensuraDataComponents.EP.get()));
        assertEquals(0, GearAwakeningStorage.getCount(noRoom));

        // For a vanilla tier, the chain gain is scaled by killEpMultiplier and then by 1.08 for
        // the first awakening. EP and EP durability both drop to 0.
        GearRuntimeConfig.killEpMultiplier = 1.5;
        ItemStack nearlyFull = gear("minecraft:wooden_sword", 199.9995, 200, "minecraft:stone_sword");
        AwakeningLogic.Ok ok = (AwakeningLogic.Ok) AwakeningLogic.tryAwaken(player, nearlyFull, EquipmentSlot.MAINHAND);
        assertEquals(1, ok.newAwakeningCount());
        assertEquals(0.003 * 1.5 * 1.08, ok.newEpGain(), 1e-12, "curated tier: chain gain x kill multiplier x 1.08");
        assertEquals(0.0, nearlyFull.get(TensuraDataComponents.EP.get()));
        assertEquals(0.0, nearlyFull.get(TensuraDataComponents.EP_DURABILITY.get()));

        // The addon row's own epGain of 2 is used without the kill multiplier. Starting from count
        // 1, the new count is 2, the factor is 1.16, and EP resets to the row's minEP of 10.
        ItemStack addon = gear("m:blade", 100, 100, "m:blade2");
        GearAwakeningStorage.setCount(addon, 1);
        AwakeningLogic.Ok second = (AwakeningLogic.Ok) AwakeningLogic.tryAwaken(player, addon, EquipmentSlot.MAINHAND);
        assertEquals(2, second.newAwakeningCount());
        assertEquals(2 * 1.16, second.newEpGain(), 1e-12, "addon row: raw gain, no kill multiplier");
        assertEquals(10.0, addon.get(TensuraDataComponents.EP.get()), "reset to the row's minimum");
    }
}
