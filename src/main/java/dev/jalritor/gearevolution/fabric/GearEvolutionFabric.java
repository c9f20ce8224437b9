/*
 * Sets up the server side of the mod on Fabric: it loads the common config, then registers a
 * server-data reload listener that rebuilds the shared catalogs from data packs. It also hooks
 * tick, stop, join, data-pack-reload, equipment-change, block-break and command events to shared
 * handlers. The equipment and block-break hooks ignore anyone who is not a ServerPlayer before
 * passing work on. A successful data pack reload is followed by reconciling every online player's
 * inventory against the freshly loaded catalogs.
 */
package dev.jalritor.gearevolution.fabric;

import dev.jalritor.gearevolution.GearEvolutionServices;
import dev.jalritor.gearevolution.command.GearEvolutionBrigadier;
import dev.jalritor.gearevolution.fabric.config.FabricGearConfigLoader;
import dev.jalritor.gearevolution.handler.DeferredGearReconciliations;
import dev.jalritor.gearevolution.handler.GearEquipPipeline;
import dev.jalritor.gearevolution.handler.GearKillEpHandler;
import dev.jalritor.gearevolution.handler.MiningEpLogic;
import dev.jalritor.gearevolution.milestone.MilestoneGateEvaluator;
import dev.jalritor.gearevolution.reconcile.PlayerGearReconciler;
import dev.jalritor.gearevolution.reconcile.ReconciliationMode;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;

public final class GearEvolutionFabric implements ModInitializer {

	@Override
	public void onInitialize() {
		// The common config is loaded and applied before any listener or event hook below is
		// registered.
		FabricGearConfigLoader.loadCommonAndApply();

		ResourceManagerHelper.get(PackType.SERVER_DATA).registerReloadListener(
				new SimpleSynchronousResourceReloadListener() {
					@Override
					public ResourceLocation getFabricId() {
						// This id names the single listener that reloads all of the catalogs
						// below, not only the addon chains.
						return ResourceLocation.fromNamespaceAndPath("gearevolution", "addon_chains");
					}

					@Override
					public void onResourceManagerReload(ResourceManager manager) {
						// The catalogs reload one after another in this fixed order on each
						// resource reload, all from the same resource manager.
						GearEvolutionServices.runtimeGearExistence().reloadFromManager(manager);
						GearEvolutionServices.addonChains().reloadFromManager(manager);
						GearEvolutionServices.traitCatalog().reloadFromManager(manager);
						GearEvolutionServices.setCatalog().reloadFromManager(manager);
						GearEvolutionServices.milestoneCatalog().reloadFromManager(manager);
						// Clears stored structure searches after the milestone catalog reloads and
						// before the context EP modifiers reload, so older milestone data is not
						// reused.
						MilestoneGateEvaluator.invalidateStructureSearches();
						GearEvolutionServices.contextEpModifierCatalog().reloadFromManager(manager);
					}
				}
		);

		// Queued reconciliations are drained once at the end of every server tick. They are
		// cleared when the server stops so that no queued work carries into the next server
		// started in the same process.
		ServerTickEvents.END_SERVER_TICK.register(DeferredGearReconciliations::drain);
		ServerLifecycleEvents.SERVER_STOPPED.register(DeferredGearReconciliations::clear);

		// A joining player's inventory is reconciled in APPLY mode, so their stacks match the
		// catalogs currently loaded.
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
				PlayerGearReconciler.reconcileVanillaInventory(handler.player, ReconciliationMode.APPLY));

		ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, resourceManager, success) -> {
			// After a failed reload, no player's inventory is reconciled.
			if (!success) return;
			// execute runs the pass on the server thread, after the reload callback returns, so
			// the player list is read there.
			server.execute(() -> server.getPlayerList().getPlayers().forEach(player ->
					PlayerGearReconciler.reconcileVanillaInventory(player, ReconciliationMode.APPLY)));
		});

		ServerEntityEvents.EQUIPMENT_CHANGE.register(GearEvolutionFabric::onEquipmentChange);

		PlayerBlockBreakEvents.AFTER.register(GearEvolutionFabric::afterBlockBreak);
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
				GearEvolutionBrigadier.register(dispatcher));
	}

	private static void afterLivingDeath(LivingEntity entityLiving, DamageSource damageSource) {
		if (!(damageSource.getEntity() instanceof ServerPlayer player)) return;
		GearKillEpHandler.onMobKilled(player, entityLiving);
	}

	private static void onEquipmentChange(
			LivingEntity entity,
			EquipmentSlot slot,
			ItemStack prev,
			ItemStack next) {
		// EQUIPMENT_CHANGE fires for every living entity, so mobs and other non-server-player
		// entities end here.
		if (!(entity instanceof ServerPlayer player)) return;
		GearEquipPipeline.onEquipmentChange(player, slot, prev, next);
	}

	private static void afterBlockBreak(
			Level world,
			Player player,
			BlockPos pos,
			BlockState state,
			BlockEntity blockEntity) {
		// Only server players count, and the world and block entity arguments go unused.
		if (!(player instanceof ServerPlayer sp)) return;
		MiningEpLogic.afterBlockBreak(sp, pos, state);
	}

}
