/*
 * Tests the gear reconciliation service, which brings a stack's Tensura EP components in line with
 * its chain and the current config. A dry run must return the same result as an apply but write
 * nothing, and applying twice must leave nothing more to change. The second test turns a chain
 * family off and back on. Off, the EP components are removed and the EP is held in the stack's
 * custom data; on again, it is restored and clamped to the new maximum.
 */
package dev.jalritor.gearevolution.reconcile;

import static dev.jalritor.gearevolution.RuleFixtures.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jalritor.gearevolution.RuleFixtures;
import dev.jalritor.gearevolution.config.GearRuntimeConfig;

import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ReconciliationRulesTest {
    private static final GearSlotContext HAND = GearSlotContext.equipment(EquipmentSlot.MAINHAND);
    private ServerPlayer player;

    @BeforeEach
    void reset() {
        GearRuntimeConfig.resetToDefaults();
        player = RuleFixtures.player();
        stack("minecraft:diamond_sword");
    }

    private GearReconciliationResult run(ItemStack s, ReconciliationMode mode) {
        return GearReconciliationService.reconcile(player, s, HAND, mode);
    }

    /**
     * Joins the five EP component values in the fixed order ep/durability/max/gain/evolution, with
     * null for any component that is absent.
     */
    private static String core(ItemStack s) {
        return s.get(TensuraDataComponents.EP.get()) + "/" + s.get(TensuraDataComponents.EP_DURABILITY.get()) + "/"
                + s.get(TensuraDataComponents.MAX_EP.get()) + "/" + s.get(TensuraDataComponents.EP_GAIN.get()) + "/"
                + s.get(TensuraDataComponents.EVOLUTION.get());
    }

    @Test
    void dryRunReportsWithoutWritingAndApplyConverges() {
        // A fresh iron sword has none of the components, so each of the five is reported as
        // converged.
        ItemStack sword = stack("minecraft:iron_sword");
        GearReconciliationResult dry = run(sword, ReconciliationMode.DRY_RUN);
        assertTrue(dry.recognized() && dry.changed(), dry.toString());
        assertTrue(dry.actions().containsAll(List.of("converged:ep", "converged:ep_durability", "converged:max_ep",
                "converged:ep_gain", "converged:evolution")), dry.actions().toString());
        assertEquals("null/null/null/null/null", core(sword), "dry run leaves the stack alone");

        // Equal results show that dry run and apply make the same decisions. Apply writes a
        // maximum of 2600, a gain of 0.003 and the next item diamond_sword, with EP and durability
        // starting at 0.
        GearReconciliationResult apply = run(sword, ReconciliationMode.APPLY);
        assertEquals(dry, apply);
        assertEquals("0.0/0.0/2600.0/0.003/minecraft:diamond_sword", core(sword));
        // A second apply on the converged stack changes nothing and reports no actions.
        GearReconciliationResult again = run(sword, ReconciliationMode.APPLY);
        assertFalse(again.changed(), again.toString());
        assertTrue(again.actions().isEmpty(), again.toString());

        // Lowering the maximum clamps progress; raising it never fills progress; bad progress resets to 0.
        sword.set(TensuraDataComponents.EP.get(), 2000.0);
        sword.set(TensuraDataComponents.EP_DURABILITY.get(), Double.NaN);
        // With thresholdMultiplier 0.5 the maximum becomes 2600 x 0.5 = 1300, so EP 2000 is
        // clamped to 1300 and the NaN durability resets to 0.
        GearRuntimeConfig.thresholdMultiplier = 0.5;
        run(sword, ReconciliationMode.APPLY);
        assertEquals("1300.0/0.0/1300.0/0.003/minecraft:diamond_sword", core(sword));
        GearRuntimeConfig.thresholdMultiplier = 1.0;
        // With the threshold back at 1.0 the maximum returns to 2600 but EP stays at 1300;
        // killEpMultiplier 2 doubles the gain from 0.003 to 0.006.
        GearRuntimeConfig.killEpMultiplier = 2.0;
        run(sword, ReconciliationMode.APPLY);
        assertEquals("1300.0/0.0/2600.0/0.006/minecraft:diamond_sword", core(sword));

        // A stack of two is refused: it is not recognized, is marked changed with an ineligible
        // warning, and has nothing written.
        ItemStack pair = sword.copy();
        pair.setCount(2);
        GearReconciliationResult ineligible = run(pair, ReconciliationMode.APPLY);
        assertFalse(ineligible.recognized());
        assertTrue(ineligible.changed());
        assertEquals(List.of("ineligible:requires_single_nonstackable_gear"), ineligible.warnings());
        assertEquals("null/null/null/null/null", core(pair));
    }

    @Test
    void disabledFamilyParksEpAndReEnablingRestoresItClampedToTheNewMaximum() {
        ItemStack sword = stack("minecraft:iron_sword");
        // Apply first so the sword has its components, then set progress so the test can check
        // that it survives parking and restoring.
        run(sword, ReconciliationMode.APPLY);
        sword.set(TensuraDataComponents.EP.get(), 1500.0);
        sword.set(TensuraDataComponents.EP_DURABILITY.get(), 900.0);

        GearRuntimeConfig.enableSwordAndAxeChains = false;
        ItemStack before = sword.copy();
        // With the family disabled, a dry run must leave every component of the stack as it was.
        GearReconciliationResult dry = run(sword, ReconciliationMode.DRY_RUN);
        assertTrue(ItemStack.isSameItemSameComponents(before, sword), "dry run parks nothing");
        // Apply removes the EP components; the next apply finds nothing left to remove.
        GearReconciliationResult apply = run(sword, ReconciliationMode.APPLY);
        assertEquals(dry, apply);
        assertTrue(apply.actions().containsAll(List.of("removed:ep", "removed:max_ep", "removed:evolution")), apply.toString());
        assertEquals("null/null/null/null/null", core(sword));
        assertFalse(run(sword, ReconciliationMode.APPLY).changed(), "nothing left to park");

        GearRuntimeConfig.enableSwordAndAxeChains = true;
        // Re-enabled at half threshold, the maximum is 1300, so the parked 1500 EP is clamped to
        // 1300 while durability 900 comes back unchanged.
        GearRuntimeConfig.thresholdMultiplier = 0.5;
        GearReconciliationResult restored = run(sword, ReconciliationMode.APPLY);
        assertTrue(restored.actions().contains("restored:paused_ep"), restored.toString());
        assertEquals("1300.0/900.0/1300.0/0.003/minecraft:diamond_sword", core(sword));
        // The restored value is removed from custom data, so a later apply does not restore it a
        // second time.
        assertFalse(sword.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getCompound("Gearevolution")
                .contains("paused_ep"), "the parked EP is consumed");
        assertFalse(run(sword, ReconciliationMode.APPLY).actions().contains("restored:paused_ep"));
    }
}
