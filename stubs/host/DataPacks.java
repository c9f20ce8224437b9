// Stand-in host (example game): the server's data packs (built-in vanilla pack, then the --datapack folders) and their tags.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.PrintStream;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;

/**
 * Builds one resource manager from a built-in classpath pack plus the given folders, then rebuilds
 * tag membership from it. Each tag's files are merged across packs in order before #references are
 * expanded.
 */
final class DataPacks {
    private DataPacks() {
    }

    /** Packs in priority order: the built-in "vanilla" pack first, then each folder as "file/<name>". */
    static ResourceManager open(List<Path> folders) {
        List<PackResources> packs = new ArrayList<>();
        packs.add(new PathPackResources("vanilla", builtinPack()));
        Set<String> ids = new HashSet<>();
        for (Path folder : folders) {
            String id = "file/" + folder.toAbsolutePath().normalize().getFileName();
            for (int n = 2; !ids.add(id); n++) {
                id = "file/" + folder.getFileName() + "_" + n;
            }
            packs.add(new PathPackResources(id, folder));
        }
        return new MultiPackResourceManager(PackType.SERVER_DATA, packs);
    }

    private static Path builtinPack() {
        URL url = DataPacks.class.getClassLoader().getResource("host/vanilla/pack.mcmeta");
        if (url == null) {
            throw new IllegalStateException("Missing host/vanilla/pack.mcmeta on the classpath");
        }
        try {
            return Path.of(url.toURI()).getParent();
        } catch (URISyntaxException | RuntimeException e) {
            throw new IllegalStateException("The built-in pack must be a folder, not " + url, e);
        }
    }

    /** Replaces every tag with what data/<ns>/tags/<registry>/**.json say (merged over packs, "replace" honoured). */
    static void loadTags(ResourceManager manager, GameData data, PrintStream out) {
        TagKey.clearMembers();
        load(manager, "item", Registries.ITEM, BuiltInRegistries.ITEM::containsKey, out);
        load(manager, "block", Registries.BLOCK, BuiltInRegistries.BLOCK::containsKey, out);
        load(manager, "entity_type", Registries.ENTITY_TYPE, data.entities::containsKey, out);
        // Only item, block, entity type and structure tags are loaded here; the game loads tags
        // for every registry.
        load(manager, "worldgen/structure", Registries.STRUCTURE, data.structures::containsKey, out);
    }

    private static <T> void load(ResourceManager manager, String dir, ResourceKey<? extends Registry<T>> registry,
            Predicate<ResourceLocation> known, PrintStream out) {
        String prefix = "tags/" + dir + "/";
        Map<ResourceLocation, List<String>> raw = new TreeMap<>();
        for (ResourceLocation file : manager.listResources("tags/" + dir, id -> id.getPath().endsWith(".json")).keySet()) {
            String path = file.getPath();
            ResourceLocation tagId = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                    path.substring(prefix.length(), path.length() - ".json".length()));
            List<String> values = new ArrayList<>();
            for (Resource resource : manager.getResourceStack(file)) {
                try (Reader reader = resource.openAsReader()) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) {
                        values.clear();
                    }
                    for (JsonElement value : json.getAsJsonArray("values")) {
                        values.add(value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString());
                    }
                } catch (Exception e) {
                    out.println("[host] tag file " + file + " in " + resource.sourcePackId() + " is not valid: " + e.getMessage());
                }
            }
            raw.put(tagId, values);
        }
        for (ResourceLocation tagId : raw.keySet()) {
            TagKey<T> tag = TagKey.create(registry, tagId);
            for (String member : resolve(tagId, raw, new HashSet<>())) {
                ResourceLocation id = ResourceLocation.tryParse(member);
                // Unknown entries are dropped one by one, where the game refuses to load a tag
                // with a missing required entry.
                if (id != null && known.test(id)) {
                    TagKey.addMember(tag, id);
                } else {
                    out.println("[host] tag #" + tagId + " (" + dir + "): unknown entry " + member + " skipped");
                }
            }
        }
    }

    /** The tag's entries with "#other" references expanded; a reference cycle or an unknown tag adds nothing. */
    private static Set<String> resolve(ResourceLocation tagId, Map<ResourceLocation, List<String>> raw, Set<ResourceLocation> seen) {
        Set<String> out = new LinkedHashSet<>();
        // A reference to a tag that no pack defines adds nothing here; in the game it makes the
        // referencing tag fail to load.
        if (!seen.add(tagId) || !raw.containsKey(tagId)) {
            return out;
        }
        for (String value : raw.get(tagId)) {
            if (value.startsWith("#")) {
                ResourceLocation ref = ResourceLocation.tryParse(value.substring(1));
                if (ref != null) {
                    out.addAll(resolve(ref, raw, seen));
                }
            } else {
                out.add(value);
            }
        }
        return out;
    }
}
