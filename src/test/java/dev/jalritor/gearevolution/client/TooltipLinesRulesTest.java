/*
 * Checks two helpers in EvolutionTooltipLines. appendProgressDetails removes a list's earlier next
 * and progress lines and appends fresh ones. reconcileCompatibilityCountdown rewrites a Tensura
 * Trepu countdown line from the stack's own EP and target, or drops the line when the target is
 * not installed. describe flattens lines into one string so that whole lists can be compared at
 * once.
 */
package dev.jalritor.gearevolution.client;

import static dev.jalritor.gearevolution.RuleFixtures.stack;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class TooltipLinesRulesTest {
    private static final String COUNTDOWN = "tooltip.tensura_trepu.gear_evolution_remaining";

    /**
     * A translatable line becomes the last segment of its key followed by its arguments, with
     * component arguments shown as their text; any other line uses its text. Each line ends with "
     * | ", so an empty list gives "". For example, tooltip.gearevolution.progress with arguments
     * 45.0, 60.0 and 75 becomes "progress 45.0 60.0 75 | ".
     */
    private static String describe(List<Component> lines) {
        StringBuilder sb = new StringBuilder();
        for (Component line : lines) {
            if (line.getContents() instanceof TranslatableContents t) {
                sb.append(t.getKey().substring(t.getKey().lastIndexOf('.') + 1));
                for (Object arg : t.getArgs()) {
                    sb.append(' ').append(arg instanceof Component c ? c.getString() : arg);
                }
            } else {
                sb.append(line.getString());
            }
            sb.append(" | ");
        }
        return sb.toString();
    }

    /**
     * Every stack is an iron sword, so only EP, max EP and the evolution target differ between
     * cases.
     */
    private static ItemStack gear(double ep, double max, String evolution) {
        ItemStack s = stack("minecraft:iron_sword");
        s.set(TensuraDataComponents.EP.get(), ep);
        s.set(TensuraDataComponents.MAX_EP.get(), max);
        s.set(TensuraDataComponents.EVOLUTION.get(), ResourceLocation.parse(evolution));
        return s;
    }

    /**
     * Each row is ep, max and the expected lines. The percentage is floored: 45/60 gives 75, and
     * 59.99/60 = 99.98 gives 99 even though the EP is displayed as 60.0. EP above the maximum is
     * shown as it is, while the percentage is clamped to 100. Negative or NaN EP, or a max of 0,
     * leaves only the next line. The progress line that was already in the list is removed in
     * every case.
     */
    @Test
    void progressIsFlooredClampedAndSkippedForBadValues() {
        Component next = Component.literal("Next");
        // ep, max -> expected lines
        Object[][] rows = {
                {45.0, 60.0, "next Next | progress 45.0 60.0 75 | "},
                {59.99, 60.0, "next Next | progress 60.0 60.0 99 | "},
                {75.0, 60.0, "next Next | progress 75.0 60.0 100 | "},
                {-1.0, 60.0, "next Next | "}, {Double.NaN, 60.0, "next Next | "}, {10.0, 0.0, "next Next | "},
        };
        for (Object[] r : rows) {
            List<Component> lines = new ArrayList<>(List.of(Component.translatable("tooltip.gearevolution.progress", "1", "2", 3)));
            EvolutionTooltipLines.appendProgressDetails(lines, next, (double) r[0], (double) r[1]);
            assertEquals(r[2], describe(lines));
        }
        // A null next component adds nothing, yet the older next line is still removed while
        // unrelated lines are kept.
        List<Component> lines = new ArrayList<>(List.of(Component.literal("kept"), Component.translatable("tooltip.gearevolution.next", "x")));
        EvolutionTooltipLines.appendProgressDetails(lines, null, 1, 2);
        assertEquals("kept | ", describe(lines));
    }

    @Test
    void trepuCountdownIsRewrittenFromTheStackOrDroppedWithoutATarget() {
        // Ensures the target id has an item, since an uninstalled target makes the line drop.
        stack("minecraft:diamond_sword");
        Component countdown = Component.translatableWithFallback(COUNTDOWN, "Evolves in %s", 999, "old")
                .withStyle(ChatFormatting.GOLD).append(Component.literal(" (!)"));
        List<Component> lines = new ArrayList<>(List.of(Component.literal("name"), countdown));
        EvolutionTooltipLines.reconcileCompatibilityCountdown(gear(12.3, 20, "minecraft:diamond_sword"), lines);
        Component rewritten = lines.get(1);
        TranslatableContents t = (TranslatableContents) rewritten.getContents();
        assertArrayEquals(new Object[] {8L, stack("minecraft:diamond_sword").getHoverName()}, t.getArgs());
        assertEquals("Evolves in %s", t.getFallback());
        assertEquals(countdown.getStyle(), rewritten.getStyle());
        assertEquals(" (!)", rewritten.getSiblings().get(0).getString());
        assertEquals("name", lines.get(0).getString());

        // EP above the maximum gives 0 rather than a negative count.
        EvolutionTooltipLines.reconcileCompatibilityCountdown(gear(25, 20, "minecraft:diamond_sword"), lines);
        assertEquals(0L, ((TranslatableContents) lines.get(1).getContents()).getArgs()[0], "past the maximum");

        ItemStack noProgress = stack("minecraft:iron_sword");
        // A stack without EP returns early and leaves the list untouched. The uninstalled target
        // below then removes the countdown line.
        EvolutionTooltipLines.reconcileCompatibilityCountdown(noProgress, lines);
        assertEquals(2, lines.size(), "a stack without EP leaves the line alone");
        EvolutionTooltipLines.reconcileCompatibilityCountdown(gear(5, 20, "m:not_installed"), lines);
        assertEquals("name | ", describe(lines));
    }
}
