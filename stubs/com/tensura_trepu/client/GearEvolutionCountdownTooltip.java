// Stand-in for Tensura Trepu: its tooltip line counting down the EP a gear item still needs to evolve.
package com.tensura_trepu.client;

import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;
import java.util.List;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public final class GearEvolutionCountdownTooltip {
    private GearEvolutionCountdownTooltip() {
    }

    /** Trepu's NeoForge client setup. */
    public static void registerNeoForge() {
        NeoForge.EVENT_BUS.addListener(GearEvolutionCountdownTooltip::onItemTooltip);
    }

    private static void onItemTooltip(ItemTooltipEvent event) {
        appendCountdown(event.getItemStack(), event.getToolTip());
    }

    /** Trepu's Fabric client entry point. */
    public static void registerFabric() {
        ItemTooltipCallback.EVENT.register((stack, context, type, lines) -> appendCountdown(stack, lines));
    }

    /** "<EP> EP until <next item>" from the stack's EP, MAX_EP and EVOLUTION. */
    private static void appendCountdown(ItemStack stack, List<Component> lines) {
        ResourceLocation next = stack.get(TensuraDataComponents.EVOLUTION.get());
        if (!stack.has(TensuraDataComponents.MAX_EP.get()) || next == null || !BuiltInRegistries.ITEM.containsKey(next)) {
            return;
        }
        long remaining = (long) (stack.getOrDefault(TensuraDataComponents.MAX_EP.get(), 0.0)
                - stack.getOrDefault(TensuraDataComponents.EP.get(), 0.0));
        lines.add(Component.translatable("tooltip.tensura_trepu.gear_evolution_remaining",
                remaining, new ItemStack(BuiltInRegistries.ITEM.get(next)).getHoverName()));
    }
}
