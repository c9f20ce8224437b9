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
import net.minecraft.class_1282;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3264;
import net.minecraft.class_3300;

/**
 * Common-side Fabric entry point. Registers config, data reload, reconciliation, equipment, mining
 * and command hooks.
 */
public final class GearEvolutionFabric implements ModInitializer {

	@Override
	public void onInitialize() {
		// Config is applied before any listener is registered, so the handlers see configured
		// values from their first event.
		FabricGearConfigLoader.loadCommonAndApply();

		ResourceManagerHelper.get(class_3264.field_14190).registerReloadListener(
				new SimpleSynchronousResourceReloadListener() {
					@Override
					public class_2960 getFabricId() {
						return class_2960.method_60655("gearevolution", "addon_chains");
					}

					@Override
					public void method_14491(class_3300 manager) {
						// Reloads run one after another in a single synchronous pass, in the order
						// listed.
						GearEvolutionServices.runtimeGearExistence().reloadFromManager(manager);
						GearEvolutionServices.addonChains().reloadFromManager(manager);
						GearEvolutionServices.traitCatalog().reloadFromManager(manager);
						GearEvolutionServices.setCatalog().reloadFromManager(manager);
						GearEvolutionServices.milestoneCatalog().reloadFromManager(manager);
						// Runs right after the milestone catalog reloads, so no structure search
						// outlives the catalog it was made for.
						MilestoneGateEvaluator.invalidateStructureSearches();
						GearEvolutionServices.contextEpModifierCatalog().reloadFromManager(manager);
					}
				}
		);

		// Queued reconciliations are drained at the end of every server tick. Clearing on stop
		// keeps queued work from carrying into a later server in the same process.
		ServerTickEvents.END_SERVER_TICK.register(DeferredGearReconciliations::drain);
		ServerLifecycleEvents.SERVER_STOPPED.register(DeferredGearReconciliations::clear);

		// Each joining player's inventory is reconciled at once in APPLY mode.
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
				PlayerGearReconciler.reconcileVanillaInventory(handler.field_14140, ReconciliationMode.APPLY));

		ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, resourceManager, success) -> {
			// Nothing is reconciled after a failed reload.
			if (!success) return;
			// Deferred onto the server thread, then every online player is reconciled in APPLY
			// mode.
			server.execute(() -> server.method_3760().method_14571().forEach(player ->
					PlayerGearReconciler.reconcileVanillaInventory(player, ReconciliationMode.APPLY)));
		});

		ServerEntityEvents.EQUIPMENT_CHANGE.register(GearEvolutionFabric::onEquipmentChange);

		PlayerBlockBreakEvents.AFTER.register(GearEvolutionFabric::afterBlockBreak);
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
				GearEvolutionBrigadier.register(dispatcher));
	}

	private static void afterLivingDeath(class_1309 entityLiving, class_1282 damageSource) {
		if (!(damageSource.method_5529() instanceof class_3222 player)) return;
		GearKillEpHandler.onMobKilled(player, entityLiving);
	}

	private static void onEquipmentChange(
			class_1309 entity,
			class_1304 slot,
			class_1799 prev,
			class_1799 next) {
		// Only server players reach the pipeline. Equipment changes on any other living entity are
		// ignored.
		if (!(entity instanceof class_3222 player)) return;
		GearEquipPipeline.onEquipmentChange(player, slot, prev, next);
	}

	private static void afterBlockBreak(
			class_1937 world,
			class_1657 player,
			class_2338 pos,
			class_2680 state,
			class_2586 blockEntity) {
		// Only server players earn mining EP. Any other player instance is skipped.
		if (!(player instanceof class_3222 sp)) return;
		MiningEpLogic.afterBlockBreak(sp, pos, state);
	}

}
