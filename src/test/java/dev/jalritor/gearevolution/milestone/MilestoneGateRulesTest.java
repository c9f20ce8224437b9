/*
 * Tests how milestone gates block an evolution step toward a given next item. Two custom
 * evaluators are registered once, and then a pack file with ten gates is loaded into the shared
 * milestone catalog. Each test looks up a gate by next item id through reason, which turns an open
 * gate into the word "open". The text returned names the first failing rule with its current and
 * required values, and config flags decide whether disallowed, unknown or invalid rules are
 * skipped or cause a block.
 */
package dev.jalritor.gearevolution.milestone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dev.jalritor.gearevolution.GearEvolutionServices;
import dev.jalritor.gearevolution.RuleFixtures;
import dev.jalritor.gearevolution.config.GearRuntimeConfig;

import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MilestoneGateRulesTest {
    private static final ResourceLocation SOURCE = ResourceLocation.parse("minecraft:iron_sword");
    private ServerPlayer player;
    private ItemStack stack;

    @BeforeAll
    static void load(@TempDir Path root) throws Exception {
        // Type names are trimmed and lowercased on registration, since the pack refers to "
        // GE_Deny " as ge_deny; the evaluator reads the rule's own JSON, here its deny flag.
        MilestoneEvaluatorRegistry.register(" GE_Deny ", (p, s, payload) ->
                payload.get("deny").getAsBoolean() ? Optional.of("denied") : Optional.empty());
        // Always throws, to show that a failing evaluator becomes a block reason instead of
        // propagating the exception.
        MilestoneEvaluatorRegistry.register("ge_throw", (p, s, payload) -> {
            throw new IllegalStateException("boom");
        });
        // Rule order inside a gate matters: m:y has two rules that cannot both pass at y 63 or y
        // 64, m:bad lacks its value, m:unknown starts with an unregistered type, and m:custom
        // pairs a passing ge_deny with a denying one.
        RuleFixtures.write(root, "pack", "gearevolution/milestone_gates.json", """
                {"gates":[
                 {"nextItem":"m:k","rules":[{"type":"kill_count","amount":3}]},
                 {"nextItem":"m:y","rules":[{"type":"y_above","value":63},{"type":"y_below","value":64}]},
                 {"nextItem":"m:place","rules":[{"type":"biome","biome":"minecraft:plains"},
                  {"type":"dimension","dimension":"minecraft:the_nether"}]},
                 {"nextItem":"m:desert","rules":[{"type":"biome","biome":"minecraft:desert"}]},
                 {"nextItem":"m:bb","rules":[{"type":"block_break_count","block":"minecraft:stone","amount":2}]},
                 {"nextItem":"m:bad","rules":[{"type":"y_below"}]},
                 {"nextItem":"m:unknown","rules":[{"type":"ge_unreg"},{"type":"kill_count","amount":1}]},
                 {"nextItem":"m:custom","rules":[{"type":"ge_deny","deny":false},{"type":"ge_deny","deny":true}]},
                 {"nextItem":"m:throw","rules":[{"type":"ge_throw"}]},
                 {"nextItem":"m:inside","rules":[{"type":"inside_structure","structure":"m:keep"}]}]}""");
        // Loaded once for the whole class, from the class-wide temp directory given to this
        // BeforeAll method.
        GearEvolutionServices.milestoneCatalog().reloadFromManager(RuleFixtures.packs(root, "pack"));
    }

    @BeforeEach
    void reset() {
        GearRuntimeConfig.resetToDefaults();
        // Each test gets defaults with milestones switched on, plus a fresh player and sword stack
        // that carry no kill or block-break counts.
        GearRuntimeConfig.enableMilestones = true;
        player = RuleFixtures.player();
        stack = RuleFixtures.stack("minecraft:iron_sword");
    }

    private String reason(String next) {
        return MilestoneGateEvaluator.blockReason(player, stack, SOURCE, ResourceLocation.parse(next)).orElse("open");
    }

    @Test
    void builtinRulesReportTheFirstFailingRuleAtTheirBoundaries() {
        // A next item with no gate is open. Kill counts live on the stack and are reported as
        // have/need: 0/3, then 2/3, then open at exactly 3.
        assertEquals("open", reason("m:ungated"));
        assertEquals("milestone-kills:0/3", reason("m:k"));
        GearMilestoneStorage.addKills(stack, 2);
        assertEquals("milestone-kills:2/3", reason("m:k"));
        GearMilestoneStorage.addKills(stack, 1);
        assertEquals("open", reason("m:k"));

        // The fixture player stands at y 64, so y_above 63 passes and y_below 64 fails at the
        // boundary; at 63.5 y_above fails first and reports 63.
        assertEquals("milestone-y_below:64/64", reason("m:y"), "y 64 is not below 64");
        player.setPos(0.5, 63.5, 0.5);
        assertEquals("milestone-y_above:63/63", reason("m:y"), "y 63 is not above 63, reported first");

        // Only the first failing rule is reported: the fixture passes the plains rule, so the
        // nether dimension rule is the one named.
        assertEquals("milestone-dimension:minecraft:the_nether", reason("m:place"), "plains passes, dimension fails");
        assertEquals("milestone-biome:minecraft:desert", reason("m:desert"));
        assertEquals("milestone-block_breaks:minecraft:stone:0/2", reason("m:bb"));
        GearMilestoneStorage.addBlockBreak(stack, ResourceLocation.parse("minecraft:stone"), 2);
        assertEquals("open", reason("m:bb"));
        // With the fixture player, inside_structure blocks with an "unknown" marker ahead of the
        // structure id.
        assertEquals("milestone-inside_structure:unknown:m:keep", reason("m:inside"));

        // Switching milestones off opens every gate for blockReason, while hypotheticalBlockReason
        // still evaluates the rules.
        GearRuntimeConfig.enableMilestones = false;
        assertEquals("open", reason("m:desert"));
        assertEquals(Optional.of("milestone-biome:minecraft:desert"), MilestoneGateEvaluator.hypotheticalBlockReason(
                player, stack, SOURCE, ResourceLocation.parse("m:desert")));
    }

    @Test
    void invalidCustomAndDisallowedTypesDependOnStrictMode() {
        // The allow-list is split on commas, with entries trimmed and lowercased and blank ones
        // ignored, so only biome and dimension are allowed.
        GearRuntimeConfig.milestoneAllowedTypes = " Biome, ,dimension";
        assertEquals("open", reason("m:k"), "disallowed type skipped");
        assertEquals("milestone-invalid-definition", reason("m:bad"), "invalid blocks whatever the allow-list");
        assertEquals("open", reason("m:custom"), "custom types must be allowed too");
        // Strict mode turns a disallowed type and an unregistered custom type into blocks instead
        // of skips.
        GearRuntimeConfig.milestoneStrictMode = true;
        assertEquals("milestone-type-disabled:kill_count", reason("m:k"));
        assertEquals("milestone-no-evaluator:ge_unreg", reason("m:unknown"));

        // A blank allow-list allows every type. Outside strict mode ge_unreg is skipped, so
        // m:unknown falls through to its kill_count rule, and in m:custom the first ge_deny passes
        // with deny false while the second returns its own message.
        GearRuntimeConfig.milestoneAllowedTypes = "  ";
        GearRuntimeConfig.milestoneStrictMode = false;
        assertEquals("milestone-kills:0/1", reason("m:unknown"), "unknown custom skipped");
        assertEquals("denied", reason("m:custom"), "registered evaluator runs on its payload");
        assertEquals("milestone-evaluator-error:ge_throw", reason("m:throw"));

        // Registration refuses a builtin type name, even with other casing and spaces, and a blank
        // name.
        assertThrows(IllegalArgumentException.class, () -> MilestoneEvaluatorRegistry.register(" Kill_Count", (p, s, o) -> Optional.empty()));
        assertThrows(IllegalArgumentException.class, () -> MilestoneEvaluatorRegistry.register("  ", (p, s, o) -> Optional.empty()));
    }
}
