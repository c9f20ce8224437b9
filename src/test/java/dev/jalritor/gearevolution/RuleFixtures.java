/*
 * Builds the shared fixtures the rule tests run against. stack registers a plain item with
 * durability 100 the first time an id is seen. player gives a player standing in an overworld
 * level whose biome is plains. write and packs build datapack folders on disk and read them back
 * as one server-data resource manager, keeping the packs in the order the ids are given.
 */
package dev.jalritor.gearevolution;

import com.mojang.authlib.GameProfile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;

/** Set-up for the rule tests: registered items, a player in a plains overworld, packs in a folder. */
public final class RuleFixtures {
    private RuleFixtures() {
    }

    /**
     * The id is registered only when the item registry lacks it, so repeated calls for one id
     * reuse the first item instead of registering it twice. A vanilla id that is already present
     * keeps its existing item, and the stack is always built from the registry lookup.
     */
    public static ItemStack stack(String id) {
        ResourceLocation rl = ResourceLocation.parse(id);
        if (!BuiltInRegistries.ITEM.containsKey(rl)) {
            Registry.register(BuiltInRegistries.ITEM, rl, new Item(new Item.Properties().durability(100)));
        }
        return new ItemStack(BuiltInRegistries.ITEM.get(rl));
    }

    /**
     * Each call builds a new server, level and set of registries. The biome registry holds only
     * plains, which is bound to the level, and the structure registry stays empty.
     */
    public static ServerPlayer player() {
        Registry<Biome> biomes = new Registry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("worldgen/biome")));
        RegistryAccess access = new RegistryAccess();
        access.add(biomes);
        access.add(new Registry<Structure>(Registries.STRUCTURE));
        MinecraftServer server = new MinecraftServer(access);
        ServerLevel level = new ServerLevel(server, Level.OVERWORLD,
                Registry.registerForHolder(biomes, ResourceLocation.withDefaultNamespace("plains"), new Biome()));
        server.addLevel(level);
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "Steve"));
        // Places the player at the centre of block column 0,0, at height 64.
        player.setPos(0.5, 64.0, 0.5);
        return player;
    }

    /**
     * Files go under data/ inside the pack folder, the layout PathPackResources reads. For
     * example, write(root, "pack", "m/addon_chains/blade.json", ...) gives
     * root/pack/data/m/addon_chains/blade.json. Parent folders are created first so that a new
     * namespace works, and an existing file is overwritten.
     */
    public static void write(Path root, String pack, String path, String json) throws Exception {
        Path file = root.resolve(pack).resolve("data").resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }

    /**
     * Each pack id is also its folder name under root. The list keeps argument order, and the
     * parser tests rely on a later id winning over an earlier one.
     */
    public static ResourceManager packs(Path root, String... ids) {
        List<PackResources> packs = new ArrayList<>();
        for (String id : ids) {
            packs.add(new PathPackResources(id, root.resolve(id)));
        }
        return new MultiPackResourceManager(PackType.SERVER_DATA, packs);
    }
}
