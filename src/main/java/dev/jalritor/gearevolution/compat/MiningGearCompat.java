/*
 * Classifies items as mining EP tools or axe harvesting tools, using the mining_ep_tools tag and
 * the suffix and namespace of the registry id. A generic "_axe" path counts only for vanilla,
 * native Tensura, tagged or built-in chain items. Sengoku axes listed by SengokuGearCatalog count
 * even without that suffix.
 */
package dev.jalritor.gearevolution.compat;

import dev.jalritor.gearevolution.chain.GearEvolutionChains;
import dev.jalritor.gearevolution.chain.SengokuGearCatalog;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class MiningGearCompat {
    public static final TagKey<Item> MINING_EP_TOOLS =
        TagKey.create(Registries.ITEM, ResourceLocation.parse("gearevolution:mining_ep_tools"));

    private MiningGearCompat() {
    }

    /**
     * Accepts only the tensura namespace. For example, tensura:iron_pickaxe is true, while
     * minecraft:iron_pickaxe is false despite its suffix.
     */
    public static boolean isNativeTensuraTool(ResourceLocation id) {
        if (id == null || !"tensura".equals(id.getNamespace())) {
            return false;
        }
        String path = id.getPath();
        return path.endsWith("_pickaxe")
            || path.endsWith("_shovel")
            || path.endsWith("_hoe")
            || path.endsWith("_axe");
    }

    public static boolean isMiningEpCandidate(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        // The tag is checked first, so a tagged item of any id qualifies even when its path
        // matches no suffix.
        if (stack.is(MINING_EP_TOOLS)) {
            return true;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return isMiningEpCandidateId(id);
    }

    public static boolean isAxeHarvestingCandidate(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // The tag result is passed on as explicitlyTagged, so a tagged modded axe outside any
        // chain still qualifies.
        return isAxeHarvestingCandidateId(id, stack.is(MINING_EP_TOOLS));
    }

    static boolean isMiningEpCandidateId(ResourceLocation id) {
        if (id == null) {
            return false;
        }
        String p = id.getPath();
        // The axe check gets false for the tag because isMiningEpCandidate has already tested it.
        // Take othermod:steel_axe with no built-in chain: it fails here, while
        // othermod:steel_paxel passes from any namespace.
        return p.endsWith("_pickaxe")
            || p.endsWith("_shovel")
            || p.endsWith("_hoe")
            || isAxeHarvestingCandidateId(id, false)
            || p.endsWith("_paxel")
            || p.endsWith("_mattock")
            || p.endsWith("_hammer")
            || p.endsWith("_excavator")
            || p.endsWith("_multitool")
            || p.endsWith("_multi_tool");
    }

    /**
     * Broad axe intake for mining XP (excludes unrelated chain-only tools that are not axes on paths).
     */
    static boolean isAxeHarvestingCandidateId(ResourceLocation id, boolean explicitlyTagged) {
        if (id == null) {
            return false;
        }
        // Named Sengoku axes are accepted before the suffix test, so their paths need not end in
        // "_axe".
        if ("sengoku".equals(id.getNamespace()) && SengokuGearCatalog.isNamedAxe(id.getPath())) {
            return true;
        }
        if (!id.getPath().endsWith("_axe")) {
            return false;
        }
        String ns = id.getNamespace();
        // Vanilla and native Tensura axes are axe-domain gear; modded paths must opt in via curated chain membership.
        return explicitlyTagged
            || "minecraft".equals(ns)
            || "tensura".equals(ns)
            || GearEvolutionChains.builtinFor(id) != null;
    }
}
