// Stand-in host (game launcher): applies the mod's mixin configs and runs the console example in a fresh class loader.
package host.launch;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Launcher {
    private static String bootedLoader;

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        bootstrap(loaderOf(args));
        session(args, new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), out);
        out.flush();
    }

    /** Runs one session on the given input lines and returns everything it printed. */
    public static String run(String[] args, String input) {
        return run(args, new BufferedReader(new StringReader(input)));
    }

    /** The same, for input that is read line by line while the session runs. */
    public static String run(String[] args, BufferedReader input) {
        try {
            bootstrap(loaderOf(args));
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Mixin could not be set up", e);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bytes, true, StandardCharsets.UTF_8);
        try {
            session(args, input, out);
        } catch (Exception | Error e) {
            out.flush();
            throw new IllegalStateException("session failed; it printed:\n" + bytes.toString(StandardCharsets.UTF_8), e);
        }
        out.flush();
        return bytes.toString(StandardCharsets.UTF_8);
    }

    private static void session(String[] args, BufferedReader in, PrintStream out) throws Exception {
        ClassLoader loader = new TransformingClassLoader(TransformingClassLoader.classPathDirectories(), Launcher.class.getClassLoader());
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(loader);
        try {
            // Where a real launcher would start the game, the session only calls the static
            // host.Example.run inside the transforming loader. An exception thrown there is
            // unwrapped from InvocationTargetException, and any other cause is cast to Error.
            Method run = Class.forName("host.Example", true, loader)
                    .getMethod("run", String[].class, BufferedReader.class, PrintStream.class);
            run.invoke(null, args, in, out);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Exception cause) {
                throw cause;
            }
            throw (Error) e.getCause();
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    static String loaderOf(String[] args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--loader")) {
                if (i + 1 == args.length || !List.of("neoforge", "fabric").contains(args[i + 1])) {
                    throw new IllegalArgumentException("--loader takes neoforge or fabric");
                }
                return args[i + 1];
            }
        }
        return "neoforge";
    }

    /** Boots Mixin once per JVM with the configs that the chosen loader's metadata names, on the client side. */
    static synchronized void bootstrap(String loader) throws Exception {
        if (bootedLoader != null) {
            if (!bootedLoader.equals(loader)) {
                throw new IllegalStateException("Mixin is already set up for " + bootedLoader
                        + " in this JVM; " + loader + " needs a JVM of its own");
            }
            return;
        }
        List<String> configs = loader.equals("fabric") ? fabricConfigs() : neoForgeConfigs();
        // Named here too, so the services that sponge-mixin's own jar lists never win on class path order.
        System.setProperty("mixin.service", LaunchService.class.getName());
        System.setProperty("mixin.bootstrapService", LaunchService.Bootstrap.class.getName());
        MixinBootstrap.init();
        for (MixinEnvironment.Phase phase : List.of(MixinEnvironment.Phase.PREINIT, MixinEnvironment.Phase.INIT, MixinEnvironment.Phase.DEFAULT)) {
            MixinEnvironment.getEnvironment(phase).setSide(MixinEnvironment.Side.CLIENT);
        }
        for (String config : configs) {
            Mixins.addConfiguration(config);
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        // Both phases are entered at once during bootstrap, before any session class is loaded,
        // rather than step by step as a game starts up.
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        MixinExtrasBootstrap.init();
        if (LaunchService.transformer == null) {
            throw new IllegalStateException("Mixin did not offer its transformer to the host service");
        }
        bootedLoader = loader;
    }

    // The config of every [[mixins]] table in each META-INF/neoforge.mods.toml.
    private static List<String> neoForgeConfigs() throws IOException {
        List<String> configs = new ArrayList<>();
        for (URL url : resources("META-INF/neoforge.mods.toml")) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                List<Config> tables = new TomlParser().parse(reader).getOrElse("mixins", List.of());
                for (Config table : tables) {
                    configs.add(table.get("config"));
                }
            }
        }
        return configs;
    }

    // The "mixins" entries of each fabric.mod.json: a name, or an object with "config" and an optional "environment".
    private static List<String> fabricConfigs() throws IOException {
        List<String> configs = new ArrayList<>();
        for (URL url : resources("fabric.mod.json")) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject metadata = JsonParser.parseReader(reader).getAsJsonObject();
                if (!metadata.has("mixins")) {
                    continue;
                }
                for (JsonElement entry : metadata.getAsJsonArray("mixins")) {
                    if (entry.isJsonPrimitive()) {
                        configs.add(entry.getAsString());
                        continue;
                    }
                    JsonObject object = entry.getAsJsonObject();
                    String environment = object.has("environment") ? object.get("environment").getAsString() : "*";
                    if (environment.equals("*") || environment.equals("client")) {
                        configs.add(object.get("config").getAsString());
                    }
                }
            }
        }
        return configs;
    }

    private static List<URL> resources(String name) throws IOException {
        return Collections.list(Launcher.class.getClassLoader().getResources(name));
    }
}
