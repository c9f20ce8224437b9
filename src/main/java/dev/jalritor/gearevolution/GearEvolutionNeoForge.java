/*
 * Boots the mod on NeoForge: the constructor sets the attribute reader and config, then hooks
 * mod-bus setup and config events plus game-bus reload, server and datapack events. Config loads
 * copy spec values into runtime fields, and a COMMON reload also reconciles every online player.
 * The running server is kept in a shared volatile field between start and stop, so datapack syncs
 * and config reloads can schedule reconciliation on the server thread. When Curios is loaded,
 * accessory reconciliation and kill hooks are wired in as well.
 */
package dev.jalritor.gearevolution;

import dev.jalritor.gearevolution.chain.RuntimeGearExistenceReloadListener;
import dev.jalritor.gearevolution.compat.neoforge.CuriosGearAccess;
import dev.jalritor.gearevolution.config.GearEvolutionConfig;
import dev.jalritor.gearevolution.epcontext.ContextEpModifierCatalogReloadListener;
import dev.jalritor.gearevolution.handler.GearKillEpHandler;
import dev.jalritor.gearevolution.integration.GearAttributeAccess;
import dev.jalritor.gearevolution.milestone.MilestoneCatalogReloadListener;
import dev.jalritor.gearevolution.reconcile.PlayerGearReconciler;
import dev.jalritor.gearevolution.reconcile.ReconciliationMode;
import dev.jalritor.gearevolution.sets.SetCatalogReloadListener;
import dev.jalritor.gearevolution.trait.TraitCatalogReloadListener;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

@Mod(GearEvolution.MOD_ID)
public final class GearEvolutionNeoForge {

    /**
     * Set on server start and cleared on stop; callers copy it into a local once so a concurrent
     * clear cannot null it mid-use. While null, reconcile requests are dropped.
     */
    private static volatile MinecraftServer currentServer;

    public GearEvolutionNeoForge(IEventBus modEventBus, ModContainer container) {
        // Baseline reader for gear attribute lookups: the item's own default attribute modifiers
        // for the given stack.
        GearAttributeAccess.setDefaultReader(stack -> stack.getItem().getDefaultAttributeModifiers(stack));
        GearEvolutionConfig.register(container);

        // The screen class is reached only by reflection, so it is loaded only on the client dist.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            registerClientConfigScreen(container);
        }

        modEventBus.addListener(GearEvolutionNeoForge::onCommonSetup);
        modEventBus.addListener(GearEvolutionNeoForge::onModConfigLoading);
        modEventBus.addListener(GearEvolutionNeoForge::onModConfigReloading);

        NeoForge.EVENT_BUS.addListener(GearEvolutionNeoForge::onAddReloadListeners);
        NeoForge.EVENT_BUS.addListener(GearEvolutionNeoForge::onServerStarted);
        NeoForge.EVENT_BUS.addListener(GearEvolutionNeoForge::onServerStopped);
        NeoForge.EVENT_BUS.addListener(GearEvolutionNeoForge::onDatapackSync);

        // Curios hooks are wired only when that mod is present, and the same isLoaded check guards
        // each Curios call in this class.
        if (ModList.get().isLoaded("curios")) {
            CuriosGearAccess.registerChangeListener();
            GearKillEpHandler.setAccessoryKillHook(CuriosGearAccess::afterCommittedKill);
            GearKillEpHandler.setAccessoryKillSourceHook(CuriosGearAccess::captureKillSources);
        }
    }

    /**
     * Any reflection failure is rethrown as IllegalStateException, which aborts mod construction
     * on the client.
     */
    private static void registerClientConfigScreen(ModContainer container) {
        try {
            Class.forName("dev.jalritor.gearevolution.client.GearEvolutionNeoForgeClientConfig")
                .getMethod("register", ModContainer.class)
                .invoke(null, container);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to register Gear Evolution config screen", exception);
        }
    }

    /**
     * Common spec values reach the runtime fields at setup; client spec values are synced only on
     * the client dist.
     */
    private static void onCommonSetup(FMLCommonSetupEvent event) {
        GearEvolutionConfig.syncRuntimeFromSpecs();
        if (FMLEnvironment.dist == Dist.CLIENT) {
            GearEvolutionConfig.syncRuntimeFromClientSpec();
        }
    }

    private static void onModConfigLoading(ModConfigEvent.Loading event) {
        onModConfig(event.getConfig().getModId(), event.getConfig().getType(), false);
    }

    private static void onModConfigReloading(ModConfigEvent.Reloading event) {
        onModConfig(event.getConfig().getModId(), event.getConfig().getType(), true);
    }

    /**
     * Configs of other mods are ignored. An initial load only syncs, but a COMMON reload
     * (queueSweep true) also reconciles online players so changed settings reach gear they already
     * hold; client config never triggers a sweep.
     */
    private static void onModConfig(String modId, ModConfig.Type type, boolean queueSweep) {
        if (!GearEvolution.MOD_ID.equals(modId)) {
            return;
        }
        if (type == ModConfig.Type.COMMON) {
            GearEvolutionConfig.syncRuntimeFromSpecs();
            if (queueSweep) {
                queueAllOnlinePlayers();
            }
        } else if (type == ModConfig.Type.CLIENT) {
            GearEvolutionConfig.syncRuntimeFromClientSpec();
        }
    }

    private static void onServerStarted(ServerStartedEvent event) {
        currentServer = event.getServer();
    }

    private static void onServerStopped(ServerStoppedEvent event) {
        // Cleared only when the stopping server is the stored one, so a stop for another instance
        // cannot drop a newer reference.
        if (currentServer == event.getServer()) {
            currentServer = null;
        }
        if (ModList.get().isLoaded("curios")) {
            CuriosGearAccess.clearPostCommitReconciliations();
        }
    }

    private static void onDatapackSync(OnDatapackSyncEvent event) {
        MinecraftServer server = currentServer;
        if (server == null) {
            return;
        }

        // Players are collected into a list now, because reconciliation runs later as a task on
        // the server thread.
        List<ServerPlayer> players = event.getRelevantPlayers().toList();
        server.execute(() -> players.forEach(GearEvolutionNeoForge::reconcilePlayer));
    }

    private static void queueAllOnlinePlayers() {
        MinecraftServer server = currentServer;
        if (server == null) {
            return;
        }
        // Does nothing before a server has started; the player list is read inside the task, so it
        // reflects who is online when the task runs.
        server.execute(() -> server.getPlayerList().getPlayers().forEach(GearEvolutionNeoForge::reconcilePlayer));
    }

    /**
     * Reconciles vanilla inventory first, then equipped Curios slots, then queues one more Curios
     * pass after commit.
     */
    public static void reconcilePlayer(ServerPlayer player) {
        PlayerGearReconciler.reconcileVanillaInventory(player, ReconciliationMode.APPLY);
        if (ModList.get().isLoaded("curios")) {
            CuriosGearAccess.reconcileEquipped(player, ReconciliationMode.APPLY);
            CuriosGearAccess.queuePostCommitReconciliation(player);
        }
    }

    /**
     * The addon-chain listener is the shared instance from GearEvolutionServices, while the others
     * are created fresh each time this event fires.
     */
    private static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new RuntimeGearExistenceReloadListener());
        event.addListener(GearEvolutionServices.addonChains());
        event.addListener(new TraitCatalogReloadListener());
        event.addListener(new SetCatalogReloadListener());
        event.addListener(new MilestoneCatalogReloadListener());
        event.addListener(new ContextEpModifierCatalogReloadListener());
    }
}
