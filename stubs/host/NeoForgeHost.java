// Stand-in host (example game): the NeoForge loader: mods.toml, @Mod and @EventBusSubscriber scan, mod bus, configs, events.
package host;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.brigadier.CommandDispatcher;

import dev.architectury.platform.Platform;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

final class NeoForgeHost extends LoaderHost {
    private static final String MOD_DESC = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER_DESC = "Lnet/neoforged/fml/common/EventBusSubscriber;";

    private final Path configDir;
    private final PrintStream out;
    private IEventBus modBus;
    private ModContainer container;
    /** The text of each config file as last read, to tell which ones were edited since. */
    private final Map<ModConfig, String> configText = new HashMap<>();

    NeoForgeHost(Path configDir, PrintStream out) {
        this.configDir = configDir;
        this.out = out;
    }

    @Override
    String name() {
        return "NeoForge";
    }

    @Override
    boolean boot(Map<String, String> installedMods) {
        Config toml = readModsToml();
        // Only the first [[mods]] entry of the file is loaded, whereas NeoForge loads every mod
        // the file declares.
        Config mod = toml.<List<Config>>get("mods").get(0);
        String modId = mod.get("modId");
        String version = mod.getOrElse("version", "0");
        Map<String, String> loaded = new LinkedHashMap<>(installedMods);
        // The loader's own entry gets this fixed version string rather than the version of the
        // running NeoForge.
        loaded.put("neoforge", "21.1");
        List<Config> dependencies = toml.getOrElse(List.of("dependencies", modId), List.of());
        for (Config dependency : dependencies) {
            String type = dependency.getOrElse("type", "required");
            // Only the presence of required dependencies is checked; NeoForge also enforces each
            // dependency's versionRange and refuses to load when an incompatible dependency is
            // present, while here version ranges, sides and the other dependency types are
            // ignored.
            if (type.equals("required") && !loaded.containsKey(dependency.<String>get("modId"))) {
                out.println("[host] NeoForge: mod " + modId + " requires " + dependency.get("modId") + ", which is not installed");
                return false;
            }
        }
        loaded.put(modId, version);
        ModList.get().setLoadedMods(loaded.keySet());
        loaded.forEach(Platform::addMod);
        Platform.setFabric(false);
        // The distribution is always CLIENT here, where NeoForge takes it from how the game was
        // launched, so subscribers limited to DEDICATED_SERVER are never registered.
        FMLEnvironment.dist = Dist.CLIENT;
        out.println("[host] NeoForge: loading " + modId + " " + version + " (" + mod.getOrElse("displayName", modId) + ")");

        Scan scan = scanClasses();
        List<String> modClasses = scan.mods.entrySet().stream().filter(e -> e.getValue().equals(modId)).map(Map.Entry::getKey).toList();
        if (modClasses.size() != 1) {
            out.println("[host] NeoForge: expected one @Mod(\"" + modId + "\") class, found " + modClasses);
            return false;
        }
        modBus = BusBuilder.builder().build();
        container = new ModContainer(modId, modBus);
        construct(load(modClasses.get(0)));
        for (Subscriber subscriber : scan.subscribers) {
            if (subscriber.modId.equals(modId)
                    && (subscriber.dists.isEmpty() || subscriber.dists.contains(FMLEnvironment.dist.name()))) {
                (subscriber.modBus ? modBus : NeoForge.EVENT_BUS).register(load(subscriber.className));
                out.println("[host] NeoForge: @EventBusSubscriber " + subscriber.className + " -> " + (subscriber.modBus ? "mod bus" : "game bus"));
            }
        }
        for (ModConfig config : container.getConfigs()) {
            config.load(configDir);
            configText.put(config, readConfig(config));
            modBus.post(new ModConfigEvent.Loading(config));
        }
        modBus.post(new FMLCommonSetupEvent());
        FMLClientSetupEvent clientSetup = modBus.post(new FMLClientSetupEvent());
        clientSetup.runEnqueuedWork();
        return true;
    }

    @Override
    void loadServerResources(CommandDispatcher<CommandSourceStack> dispatcher, ResourceManager manager) {
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        AddReloadListenerEvent event = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent());
        for (PreparableReloadListener listener : event.getListeners()) {
            listener.reload(manager);
        }
    }

    @Override
    void serverStarted(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    @Override
    void playerLoggedIn(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    @Override
    void equipmentChanged(LivingEntity entity, EquipmentSlot slot, ItemStack from, ItemStack to) {
        NeoForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(entity, slot, from, to));
    }

    @Override
    void serverTickEnd(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
    }

    @Override
    void datapackSynced(MinecraftServer server, ResourceManager manager) {
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.getPlayerList().getPlayers()));
    }

    /** Like NeoForge's file watcher: each config whose file text changed is read again and gets a Reloading event. */
    @Override
    List<String> configFilesChanged() {
        List<String> said = new ArrayList<>();
        for (ModConfig config : container.getConfigs()) {
            if (!readConfig(config).equals(configText.get(config))) {
                config.load(configDir);
                configText.put(config, readConfig(config));
                modBus.post(new ModConfigEvent.Reloading(config));
                said.add("[host] NeoForge: " + config.getModId() + " " + config.getType().name().toLowerCase() + " config reloaded");
            }
        }
        if (said.isEmpty()) {
            said.add("[host] NeoForge: no config file changed");
        }
        return said;
    }

    /** NeoForge has no extra hook here: ServerPlayerGameMode.removeBlock itself is where mods hook in. */
    @Override
    void blockBroken(ServerPlayer player, BlockPos pos, BlockState state) {
    }

    @Override
    List<Component> tooltip(ItemStack stack, ServerPlayer player) {
        List<Component> lines = new ArrayList<>(List.of(stack.getHoverName()));
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, player, lines));
        return lines;
    }

    @Override
    Screen openConfigScreen() {
        // Null is passed as the parent screen, whereas NeoForge's mod list passes itself as the
        // parent.
        return container.getCustomExtension(IConfigScreenFactory.class)
                .map(factory -> factory.createScreen(Minecraft.getInstance(), null))
                .orElse(null);
    }

    @Override
    void serverStopped(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }

    private String readConfig(ModConfig config) {
        try {
            return Files.readString(configDir.resolve(config.getFileName()));
        } catch (IOException e) {
            return "";
        }
    }

    private void construct(Class<?> modClass) {
        for (Constructor<?> constructor : modClass.getConstructors()) {
            Object[] args = new Object[constructor.getParameterCount()];
            boolean fits = true;
            for (int i = 0; i < args.length; i++) {
                Class<?> type = constructor.getParameterTypes()[i];
                if (type == IEventBus.class) {
                    args[i] = modBus;
                } else if (type == ModContainer.class) {
                    args[i] = container;
                } else if (type == Dist.class) {
                    args[i] = FMLEnvironment.dist;
                } else {
                    fits = false;
                }
            }
            if (fits) {
                try {
                    constructor.newInstance(args);
                    return;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Failed to construct mod " + modClass.getName(), e.getCause() != null ? e.getCause() : e);
                }
            }
        }
        throw new IllegalStateException(modClass.getName() + " has no constructor taking IEventBus, ModContainer or Dist");
    }

    private static Class<?> load(String className) {
        try {
            return Class.forName(className, true, NeoForgeHost.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Config readModsToml() {
        InputStream in = NeoForgeHost.class.getClassLoader().getResourceAsStream("META-INF/neoforge.mods.toml");
        if (in == null) {
            throw new IllegalStateException("No META-INF/neoforge.mods.toml on the classpath");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new TomlParser().parse(reader);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private record Subscriber(String className, String modId, List<String> dists, boolean modBus) {
    }

    private static final class Scan {
        final Map<String, String> mods = new LinkedHashMap<>();
        final List<Subscriber> subscribers = new ArrayList<>();
    }

    /** Reads the annotations of every class file in the classpath's folders, as the loader's scan does, without loading them. */
    private static Scan scanClasses() {
        Scan scan = new Scan();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path root = Path.of(entry);
            // Jar entries on the classpath are skipped, so only class files in folders are
            // scanned, unlike NeoForge, which scans the classes inside each mod jar.
            if (!Files.isDirectory(root)) {
                continue;
            }
            try (Stream<Path> walk = Files.walk(root)) {
                for (Path file : walk.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                    readAnnotations(Files.readAllBytes(file), scan);
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot scan " + root, e);
            }
        }
        return scan;
    }

    private static void readAnnotations(byte[] classFile, Scan scan) {
        new ClassReader(classFile).accept(new ClassVisitor(Opcodes.ASM9) {
            private String className;

            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                className = name.replace('/', '.');
            }

            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (descriptor.equals(MOD_DESC)) {
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            if (name.equals("value")) {
                                scan.mods.put(className, (String) value);
                            }
                        }
                    };
                }
                if (!descriptor.equals(SUBSCRIBER_DESC)) {
                    return null;
                }
                String[] modId = {""};
                List<String> dists = new ArrayList<>();
                boolean[] modBus = {false};
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        if (name.equals("modid")) {
                            modId[0] = (String) value;
                        }
                    }

                    @Override
                    public void visitEnum(String name, String descriptor, String value) {
                        if (name.equals("bus")) {
                            modBus[0] = value.equals("MOD");
                        }
                    }

                    @Override
                    public AnnotationVisitor visitArray(String name) {
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visitEnum(String ignored, String descriptor, String value) {
                                dists.add(value);
                            }
                        };
                    }

                    @Override
                    public void visitEnd() {
                        scan.subscribers.add(new Subscriber(className, modId[0], dists, modBus[0]));
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
