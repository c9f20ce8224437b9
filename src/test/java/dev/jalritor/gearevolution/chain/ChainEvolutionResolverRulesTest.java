/*
 * Checks how ChainEvolutionResolver picks the next item. Addon datapack rows come before runtime
 * gear_existence rows, which come before built-in chains. Targets are dropped when they are
 * unregistered, air, or blocked by the vanilla-to-Tensura switch. Branch options are chosen by
 * specialization, item tag, deterministic or weighted random, or family preference. Target items
 * are registered up front so they count as installed, while ids such as m:ghost stay unregistered.
 * The weighted-random test also inspects what the resolver saves in the stack's custom data.
 */
package dev.jalritor.gearevolution.chain;

import static dev.jalritor.gearevolution.RuleFixtures.stack;
import static dev.jalritor.gearevolution.RuleFixtures.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jalritor.gearevolution.GearEvolutionServices;
import dev.jalritor.gearevolution.RuleFixtures;
import dev.jalritor.gearevolution.config.GearRuntimeConfig;
import dev.jalritor.gearevolution.trait.GearTraitStorage;

import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChainEvolutionResolverRulesTest {
    /**
     * Three branches: b1 restricted to the mining specialization, b2 with weight 3 and tag m:tag2,
     * and b3 with tag m:tag3.
     */
    private static final String OPTIONS = "[{\"id\":\"m:b1\",\"specialization\":\"mining\"},"
            + "{\"id\":\"m:b2\",\"weight\":3,\"itemTag\":\"m:tag2\"},{\"id\":\"m:b3\",\"itemTag\":\"m:tag3\"}]";

    /**
     * Every addon row gets maxEP 9 and epGain 1, and only its evolution fields differ. The runtime
     * rows give stone_sword a golden_sword target and iron_sword an m:b3 target; the latter is
     * hidden by iron_sword's addon row until datapack extensions are turned off. m:branchy is
     * added to m:tag3 for the tag strategy case.
     */
    @BeforeAll
    static void loadPacks(@TempDir Path root) throws Exception {
        // Targets that must be installed items.
        for (String item : new String[] {"m:blade", "m:fallback", "m:b1", "m:b2", "m:b3", "minecraft:stone_sword",
                "minecraft:golden_sword", "minecraft:netherite_sword", "tensura:low_magisteel_sword", "minecraft:iron_axe",
                "minecraft:iron_pickaxe"}) {
            stack(item);
        }
        // Each row is an item id followed by the JSON fragment for its evolution fields.
        String[][] rows = {
                {"minecraft:iron_sword", "\"evolution\":\"m:blade\""}, {"minecraft:diamond_sword", "\"evolution\":null"},
                {"m:blade", "\"evolution\":\"m:ghost\""}, {"m:b1", "\"evolution\":\"minecraft:air\""},
                {"m:branchy", "\"evolution\":\"m:fallback\",\"evolutionOptions\":" + OPTIONS},
                {"m:speconly", "\"evolution\":\"m:fallback\",\"evolutionOptions\":[{\"id\":\"m:b1\",\"specialization\":\"Mining\"}]"},
                {"m:tagged", "\"evolution\":\"m:fallback\",\"evolutionOptions\":[{\"id\":\"m:b2\",\"itemTag\":\"m:tag2\"}]"},
                {"m:unreg", "\"evolution\":\"m:fallback\",\"evolutionOptions\":[\"m:ghost1\",\"m:ghost2\"]"},
                {"minecraft:wooden_hoe", "\"evolution\":\"minecraft:stone_hoe\",\"evolutionOptions\":[\"tensura:t1\"]"},
                {"m:b2", "\"evolutionOptions\":[\"minecraft:iron_axe\",\"minecraft:iron_pickaxe\"]"},
        };
        for (int i = 0; i < rows.length; i++) {
            write(root, "pack", "p/addon_chains/r" + i + ".json",
                    "{\"item\":\"" + rows[i][0] + "\",\"maxEP\":9,\"epGain\":1," + rows[i][1] + "}");
        }
        write(root, "pack", "p/gear_existence/stone.json",
                "{\"type\":\"minecraft:stone_sword\",\"maxEP\":9,\"evolution\":\"minecraft:golden_sword\"}");
        write(root, "pack", "p/gear_existence/iron.json", "{\"type\":\"minecraft:iron_sword\",\"maxEP\":9,\"evolution\":\"m:b3\"}");
        GearEvolutionServices.addonChains().reloadFromManager(RuleFixtures.packs(root, "pack"));
        GearEvolutionServices.runtimeGearExistence().reloadFromManager(RuleFixtures.packs(root, "pack"));
        TagKey.addMember(TagKey.create(Registries.ITEM, ResourceLocation.parse("m:tag3")), ResourceLocation.parse("m:branchy"));
    }

    /**
     * The resolver reads static config, so each test starts from defaults.
     */
    @BeforeEach
    void reset() {
        GearRuntimeConfig.resetToDefaults();
    }

    private static ResourceLocation id(String s) {
        return ResourceLocation.parse(s);
    }

    /**
     * This is the stack-free overload, used where neither a specialization nor a stack tag should
     * apply.
     */
    private static ResourceLocation next(String item) {
        return ChainEvolutionResolver.resolveNext(id(item));
    }

    private static ItemStack specialized(String item, String spec) {
        ItemStack s = stack(item);
        GearTraitStorage.setToolSpecialization(s, spec);
        return s;
    }

    /**
     * The expected precedence is addon, then runtime, then built-in: iron_sword takes the addon
     * m:blade over the runtime m:b3. An addon row whose evolution is null ends the chain instead
     * of falling through to later sources. Turning off allowVanillaToTensuraEvolution blocks
     * netherite to low_magisteel. The same switch makes the hoe resolve to null rather than its
     * plain stone_hoe target, because the hoe's only branch option is a tensura item.
     */
    @Test
    void addonThenRuntimeThenBuiltinWithRegistryAndTransitionFilters() {
        assertEquals(id("m:blade"), next("minecraft:iron_sword"), "addon beats runtime and builtin");
        assertEquals(id("minecraft:golden_sword"), next("minecraft:stone_sword"), "runtime beats builtin");
        assertEquals(id("minecraft:stone_sword"), next("minecraft:wooden_sword"), "builtin");
        assertNull(next("minecraft:diamond_sword"), "an addon row without evolution ends the chain");
        assertNull(next("m:blade"), "unregistered target");
        assertNull(next("m:b1"), "air target");
        assertNull(next("m:nothing"));
        assertEquals(id("tensura:low_magisteel_sword"), next("minecraft:netherite_sword"));

        GearRuntimeConfig.allowVanillaToTensuraEvolution = false;
        assertNull(next("minecraft:netherite_sword"), "vanilla to tensura blocked");
        assertNull(next("minecraft:wooden_hoe"), "blocked branch options block rather than fall back");
        GearRuntimeConfig.allowVanillaToTensuraEvolution = true;

        // With datapack extensions off, addon rows are ignored entirely. iron_sword falls back to
        // the runtime row and diamond_sword to its built-in netherite target, and branch queries
        // report zero branches and no specialization.
        GearRuntimeConfig.enableDatapackChainExtensions = false;
        assertEquals(id("m:b3"), next("minecraft:iron_sword"), "addon rows ignored, runtime row used");
        assertEquals(id("minecraft:netherite_sword"), next("minecraft:diamond_sword"), "builtin row used");
        assertEquals(0, ChainEvolutionResolver.addonBranchCount(id("m:branchy"), ItemStack.EMPTY));
        assertEquals(Optional.empty(), ChainEvolutionResolver.branchSpecializationForEvolution(id("m:branchy"), id("m:b1")));
    }

    /**
     * The default strategy takes the first option, b1, for a plain stack. A combat specialization
     * filters out b1, so b2 comes first. Specialization is compared trimmed and
     * case-insensitively, so " MINING " keeps b1. If filtering removes every option, the result is
     * null, but if no option is an installed item, the plain evolution m:fallback is used.
     */
    @Test
    void branchStrategiesAndSpecializationFilter() {
        ItemStack plain = stack("m:branchy");
        assertEquals(id("m:b1"), ChainEvolutionResolver.resolveNext(id("m:branchy"), plain), "first");
        assertEquals(id("m:b2"), ChainEvolutionResolver.resolveNext(id("m:branchy"), specialized("m:branchy", "combat")));
        assertEquals(id("m:b1"), ChainEvolutionResolver.resolveNext(id("m:branchy"), specialized("m:branchy", " MINING ")));
        assertNull(ChainEvolutionResolver.resolveNext(id("m:speconly"), specialized("m:speconly", "combat")),
                "no option fits the specialization: blocked, no fallback");
        assertEquals(id("m:fallback"), next("m:unreg"), "no option installed: plain evolution");
        // The branch count uses the same filter: 2 for combat and 3 for a plain stack. Only b1
        // declares a specialization, so b2 reports none.
        assertEquals(2, ChainEvolutionResolver.addonBranchCount(id("m:branchy"), specialized("m:branchy", "combat")));
        assertEquals(3, ChainEvolutionResolver.addonBranchCount(id("m:branchy"), plain));
        assertEquals(Optional.of("mining"), ChainEvolutionResolver.branchSpecializationForEvolution(id("m:branchy"), id("m:b1")));
        assertEquals(Optional.empty(), ChainEvolutionResolver.branchSpecializationForEvolution(id("m:branchy"), id("m:b2")));

        // Strategy names are trimmed and case-insensitive. locked_by_tag picks the option whose
        // tag holds the stack, b3 through m:tag3. Without a stack it takes the first untagged
        // option. m:tagged, whose only option is tagged, resolves to null.
        GearRuntimeConfig.branchingDefaultStrategy = " Locked_By_Tag ";
        assertEquals(id("m:b3"), ChainEvolutionResolver.resolveNext(id("m:branchy"), plain), "stack is in m:tag3");
        assertEquals(id("m:b1"), next("m:branchy"), "no stack: first untagged");
        assertNull(next("m:tagged"), "all options tagged, none matches");

        // The option index comes from the source id's hash modulo the option count, so the same id
        // always lands on the same branch.
        GearRuntimeConfig.branchingDefaultStrategy = "deterministic_random";
        assertEquals(id("m:b2"), next("m:branchy"), "floorMod(\"m:branchy\".hashCode(), 3) is 1");

        // family_preference chooses between m:b2's axe and pickaxe options. With sword-and-axe
        // chains on, the axe wins. With that family off, the pickaxe is chosen. With tool chains
        // also off, no family is enabled and the first option is used.
        GearRuntimeConfig.branchingDefaultStrategy = "family_preference";
        assertEquals(id("minecraft:iron_axe"), next("m:b2"));
        GearRuntimeConfig.enableSwordAndAxeChains = false;
        assertEquals(id("minecraft:iron_pickaxe"), next("m:b2"));
        GearRuntimeConfig.enableToolChains = false;
        assertEquals(id("minecraft:iron_axe"), next("m:b2"), "none enabled: first");

        // With branching off, evolutionOptions are ignored and the plain evolution is returned.
        GearRuntimeConfig.enableBranchingEvolutions = false;
        assertEquals(id("m:fallback"), next("m:branchy"));
    }

    /**
     * previewNext rolls without writing anything to the stack. resolveNext saves its pick under
     * Gearevolution.BranchTarget in custom data, and later resolve or preview calls return that
     * saved pick. A saved id that is no longer an option is rolled again. With
     * branchingUseDeterministicSeed on, a fresh stack's roll equals the earlier preview roll and
     * nothing is saved.
     */
    @Test
    void weightedRandomStoresItsChoiceOnlyOutsidePreviewAndSeededMode() {
        GearRuntimeConfig.branchingDefaultStrategy = "weighted_random";
        ItemStack stack = stack("m:branchy");
        ResourceLocation preview = ChainEvolutionResolver.previewNext(id("m:branchy"), stack);
        assertTrue(preview.getPath().matches("b[123]"));
        assertTrue(stack.get(DataComponents.CUSTOM_DATA) == null, "a preview stores nothing");

        ResourceLocation chosen = ChainEvolutionResolver.resolveNext(id("m:branchy"), stack);
        String stored = stack.get(DataComponents.CUSTOM_DATA).copyTag().getCompound("Gearevolution").getString("BranchTarget");
        assertEquals(chosen.toString(), stored);
        // Twenty rounds make it very unlikely that independent rolls among three weighted options
        // would match the saved pick every time by chance.
        for (int i = 0; i < 20; i++) {
            assertEquals(chosen, ChainEvolutionResolver.resolveNext(id("m:branchy"), stack), "stored choice is reused");
            assertEquals(chosen, ChainEvolutionResolver.previewNext(id("m:branchy"), stack), "preview shows the stored choice");
        }
        // A stored target that is no longer an option is rolled again.
        var tag = stack.get(DataComponents.CUSTOM_DATA).copyTag();
        // copyTag returns a copy, so the edited tag must be set back through CustomData.of before
        // the stack sees the change.
        tag.getCompound("Gearevolution").putString("BranchTarget", "m:gone");
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        assertTrue(ChainEvolutionResolver.resolveNext(id("m:branchy"), stack).getPath().matches("b[123]"));

        GearRuntimeConfig.branchingUseDeterministicSeed = true;
        ItemStack seeded = stack("m:branchy");
        assertEquals(preview, ChainEvolutionResolver.resolveNext(id("m:branchy"), seeded), "seeded roll equals the preview roll");
        assertTrue(seeded.get(DataComponents.CUSTOM_DATA) == null);
    }
}
