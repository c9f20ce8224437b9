// Stand-in host (example game): what a mod loader does for the game; NeoForgeHost and FabricHost fill it in.
package host;

import com.mojang.brigadier.CommandDispatcher;

import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

abstract class LoaderHost {
    /** "NeoForge" or "Fabric". */
    abstract String name();

    /** Reads the mod's metadata and starts it as the loader does; false (after printing why) when it cannot load. */
    abstract boolean boot(Map<String, String> installedMods);

    /** A new set of server resources: commands are registered on the new dispatcher, then the reload listeners run. */
    abstract void loadServerResources(CommandDispatcher<CommandSourceStack> dispatcher, ResourceManager manager);

    abstract void serverStarted(MinecraftServer server);

    abstract void playerLoggedIn(ServerPlayer player);

    abstract void equipmentChanged(LivingEntity entity, EquipmentSlot slot, ItemStack from, ItemStack to);

    abstract void serverTickEnd(MinecraftServer server);

    /** After a /reload: the data is sent to the online players. */
    abstract void datapackSynced(MinecraftServer server, ResourceManager manager);

    /** The game noticed edited config files; returns what it says about them. */
    abstract List<String> configFilesChanged();

    /** After a player broke a block through ServerPlayerGameMode. */
    abstract void blockBroken(ServerPlayer player, BlockPos pos, BlockState state);

    /** The tooltip lines of a stack, starting with its name. */
    abstract List<Component> tooltip(ItemStack stack, ServerPlayer player);

    /** The mod's config screen as the mod list opens it (null when the mod offers none). */
    abstract Screen openConfigScreen();

    abstract void serverStopped(MinecraftServer server);
}
