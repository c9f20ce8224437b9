// Stand-in for Minecraft 1.21.1: reads every data/<ns>/<directory>/**.json into a map keyed by id.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;

public abstract class SimpleJsonResourceReloadListener extends SimplePreparableReloadListener<Map<ResourceLocation, JsonElement>> {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String SUFFIX = ".json";

    private final Gson gson;
    private final String directory;

    public SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    @Override
    protected Map<ResourceLocation, JsonElement> prepare(ResourceManager resourceManager, ProfilerFiller profiler) {
        Map<ResourceLocation, JsonElement> out = new HashMap<>();
        scanDirectory(resourceManager, directory, gson, out);
        return out;
    }

    /** The id of data/ns/dir/a/b.json is ns:a/b. A file that fails to parse is logged and skipped. */
    public static void scanDirectory(ResourceManager manager, String directory, Gson gson, Map<ResourceLocation, JsonElement> output) {
        String prefix = directory + "/";
        manager.listResources(directory, id -> id.getPath().endsWith(SUFFIX)).forEach((file, resource) -> {
            String path = file.getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(
                    file.getNamespace(), path.substring(prefix.length(), path.length() - SUFFIX.length()));
            // This stub catches every RuntimeException, so any runtime failure is only logged and
            // the file skipped; Minecraft catches only IllegalArgumentException, IOException and
            // JsonParseException here.
            try (Reader reader = resource.openAsReader()) {
                JsonElement json = gson.fromJson(reader, JsonElement.class);
                if (json == null) {
                    throw new JsonParseException("empty file");
                }
                if (output.putIfAbsent(id, json) != null) {
                    throw new IllegalStateException("Duplicate data file ignored with ID " + id);
                }
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Couldn't parse data file {} from {}", id, file, e);
            }
        });
    }
}
