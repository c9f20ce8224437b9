/*
 * Brings a stack's stat modifiers up to the current migration version. migrate handles stacks of a
 * recognised built-in chain item: it rebases attributes against the previously recorded item,
 * reapplies milestone stats for the given EP values, and then stamps the version.
 * repairTrackedItem only rebases and stamps stacks that already carry a stamp but are stale or
 * belong to a different item. Both methods return true only when they changed the stack.
 */
package dev.jalritor.gearevolution.reconcile;

import dev.jalritor.gearevolution.chain.BuiltinGearChain;
import dev.jalritor.gearevolution.chain.GearEvolutionChains;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class GearLegacyStatMigration {
    private GearLegacyStatMigration() {}

    public static boolean migrate(
            ItemStack stack,
            BuiltinGearChain chain,
            double ep,
            double maxEp) {
        if (stack == null || stack.isEmpty() || chain == null) {
            return false;
        }
        // The chain passed in is re-resolved to its built-in definition, and migration applies
        // only when the stack is that chain's own item.
        BuiltinGearChain builtin = GearEvolutionChains.builtinFor(chain.item());
        if (builtin == null) {
            return false;
        }
        ResourceLocation stackItemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (!builtin.item().equals(stackItemId)) {
            return false;
        }
        if (GearMigrationStorage.isCurrentForItem(stack)) {
            return false;
        }

        // Order matters here. migratedItem is read before the stamp overwrites it; rebase strips
        // old defaults and milestone modifiers; and only then are milestones rebuilt for ep and
        // maxEp.
        GearAttributeRebaser.rebase(stack, GearMigrationStorage.migratedItem(stack));
        GearStatMilestoneApplicator.reapply(stack, builtin, ep, maxEp);
        GearMigrationStorage.writeCurrentStatMigrationVersion(stack);
        return true;
    }

    public static boolean repairTrackedItem(ItemStack stack) {
        // A version of 0 means the stack was never migrated. Such stacks are left for migrate,
        // since this path does not reapply milestones.
        if (stack.isEmpty()
                || GearMigrationStorage.statMigrationVersion(stack) <= 0
                || GearMigrationStorage.isCurrentForItem(stack)) {
            return false;
        }
        GearAttributeRebaser.rebase(stack, GearMigrationStorage.migratedItem(stack));
        GearMigrationStorage.writeCurrentStatMigrationVersion(stack);
        return true;
    }
}
