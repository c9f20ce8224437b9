// Stand-in host (example game): the Fabric loader and Fabric API: fabric.mod.json entrypoints and the events mods registered for.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.architectury.platform.Platform;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Boots the one mod whose fabric.mod.json is on the classpath. It checks the depends keys,
 * publishes the installed mods to Platform, and runs the main then client entrypoints, keeping
 * modmenu ones for later. The other overrides fire the matching Fabric API event invoker when the
 * host game reaches that point.
 */
final class FabricHost extends LoaderHost {
    private final Path configDir;
    private final PrintStream out;
    /** The classes the fabric.mod.json names as "modmenu" entrypoints (Mod Menu calls them). */
    private final List<String> modMenuEntrypoints = new ArrayList<>();

    FabricHost(Path configDir, PrintStream out) {
        this.configDir = configDir;
        this.out = out;
    }

    @Override
    String name() {
        return "Fabric";
    }

    @Override
    boolean boot(Map<String, String> installedMods) {
        JsonObject meta = readModJson();
        String modId = meta.get("id").getAsString();
        String version = meta.has("version") ? meta.get("version").getAsString() : "0";
        Map<String, String> loaded = new LinkedHashMap<>(installedMods);
        // Fixed versions: the real loader reports the actual versions of itself and Fabric API.
        loaded.put("fabricloader", "0.16");
        loaded.put("fabric-api", "0.100");
        if (meta.has("depends")) {
            // Only the presence of each dependency id is checked; the real loader also checks the
            // version ranges given as the values.
            for (String dependency : meta.getAsJsonObject("depends").keySet()) {
                if (!loaded.containsKey(dependency)) {
                    out.println("[host] Fabric: mod " + modId + " depends on " + dependency + ", which is not installed");
                    return false;
                }
            }
        }
        loaded.put(modId, version);
        loaded.forEach(Platform::addMod);
        Platform.setFabric(true);
        FabricLoader.getInstance().setConfigDir(configDir);
        out.println("[host] Fabric: loading " + modId + " " + version + " (" + (meta.has("name") ? meta.get("name").getAsString() : modId) + ")");

        JsonObject entrypoints = meta.has("entrypoints") ? meta.getAsJsonObject("entrypoints") : new JsonObject();
        for (String className : entrypoints(entrypoints, "main")) {
            ((ModInitializer) instantiate(className)).onInitialize();
            out.println("[host] Fabric: main entrypoint " + className);
        }
        modMenuEntrypoints.addAll(entrypoints(entrypoints, "modmenu"));
        // Client entrypoints run here too; the real loader runs them only on a physical client.
        for (String className : entrypoints(entrypoints, "client")) {
            ((ClientModInitializer) instantiate(className)).onInitializeClient();
            out.println("[host] Fabric: client entrypoint " + className);
        }
        return true;
    }

    @Override
    void loadServerResources(CommandDispatcher<CommandSourceStack> dispatcher, ResourceManager manager) {
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext() {
        }, Commands.CommandSelection.INTEGRATED);
        ResourceManagerHelper.get(PackType.SERVER_DATA).reload(manager);
    }

    @Override
    void serverStarted(MinecraftServer server) {
    }

    @Override
    void playerLoggedIn(ServerPlayer player) {
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new ServerGamePacketListenerImpl(player), new PacketSender() {
        }, player.getServer());
    }

    @Override
    void equipmentChanged(LivingEntity entity, EquipmentSlot slot, ItemStack from, ItemStack to) {
        ServerEntityEvents.EQUIPMENT_CHANGE.invoker().onChange(entity, slot, from, to);
    }

    @Override
    void serverTickEnd(MinecraftServer server) {
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
    }

    @Override
    void datapackSynced(MinecraftServer server, ResourceManager manager) {
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.invoker().endDataPackReload(server, manager, true);
    }

    @Override
    List<String> configFilesChanged() {
        return List.of("[host] Fabric: config files are read when the game starts; restart to apply changes");
    }

    @Override
    void blockBroken(ServerPlayer player, BlockPos pos, BlockState state) {
        // The block entity is always null here; Fabric API passes the broken block's entity when
        // it had one.
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(player.level(), player, pos, state, null);
    }

    @Override
    List<Component> tooltip(ItemStack stack, ServerPlayer player) {
        List<Component> lines = new ArrayList<>(List.of(stack.getHoverName()));
        ItemTooltipCallback.EVENT.invoker().getTooltip(stack, Item.TooltipContext.EMPTY, TooltipFlag.NORMAL, lines);
        return lines;
    }

    @Override
    Screen openConfigScreen() {
        return modMenuEntrypoints.isEmpty() ? null
                : ((ModMenuApi) instantiate(modMenuEntrypoints.get(0))).getModConfigScreenFactory().create(null);
    }

    @Override
    void serverStopped(MinecraftServer server) {
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
    }

    /** An entry is a class name or an object with "value" (the loader's two forms). */
    private static List<String> entrypoints(JsonObject entrypoints, String key) {
        List<String> names = new ArrayList<>();
        if (entrypoints.has(key)) {
            for (JsonElement entry : entrypoints.getAsJsonArray(key)) {
                names.add(entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString());
            }
        }
        return names;
    }

    private static Object instantiate(String className) {
        try {
            return Class.forName(className, true, FabricHost.class.getClassLoader()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }

    private static JsonObject readModJson() {
        InputStream in = FabricHost.class.getClassLoader().getResourceAsStream("fabric.mod.json");
        if (in == null) {
            throw new IllegalStateException("No fabric.mod.json on the classpath");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
