// Stand-in host (example game): the console example: boots the mod through NeoForge or Fabric, then plays input lines.
package host;

import host.othermod.DaytimeMilestones;

import com.tensura_tno.compat.CuriosEPCompat;
import com.tensura_trepu.client.GearEvolutionCountdownTooltip;

import io.github.manasmods.tensura.handler.DeathHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;

/**
 * Reads the flags, checks the data pack folders and picks the loader host before anything loads.
 * Then it loads the game data, adds the --mods ids, and registers the listeners some installed
 * mods would add themselves. It boots the loader and starts the server. Each input line that is
 * not blank and does not start with # then goes to play, until input ends or a stop line is
 * played.
 */
public final class Example {
    private static final String USAGE = """
            Lines: join | op | give <slot> <item> [count] | data <slot> | tooltip <slot>
                   /<command> | console /<command> | tick [n] | reload | configreload | stop
                   kill <entity> [ep <n>] [with <slot>|arrow] | mine <block> [n] | move <x> <y> <z>
                   biome <id> | dimension <id> | time day|night|<ticks> | structure <id> | gamerule <name> <value>
                   config | config set <key> <value> | config save | status
                   setblock <x> <y> <z> <block> | dig <x> <y> <z> [ticks]
                   component <slot> <component id> <value> | stash <slot> <item> [count] | leave
            Slots: mainhand, offhand, head, chest, legs, feet, inv <0-35>, curio <slot type> <index>""";

    private Example() {
    }

    /** Args: [--loader neoforge|fabric] [--config <dir>] [--datapack <dir>]... [--mods <id>,<id>...] (more mods installed, e.g. curios,tensura_tno); lines come from in, the game's output goes to out. */
    public static void run(String[] args, BufferedReader in, PrintStream out) {
        String loaderName = "neoforge";
        Path configDir = Path.of("config");
        List<Path> datapacks = new ArrayList<>();
        List<String> extraMods = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            String value = i + 1 < args.length ? args[i + 1] : null;
            switch (args[i]) {
                case "--loader" -> loaderName = value;
                case "--config" -> configDir = value == null ? null : Path.of(value);
                case "--datapack" -> datapacks.add(value == null ? null : Path.of(value));
                case "--mods" -> extraMods.addAll(value == null ? List.of() : Arrays.asList(value.split(",")));
                default -> {
                    out.println("Unknown argument " + args[i] + "; use --loader neoforge|fabric, --config <dir>, --datapack <dir>, --mods <id>,<id>...");
                    return;
                }
            }
            if (value == null || datapacks.contains(null) || configDir == null) {
                out.println("Missing value after " + args[i]);
                return;
            }
            i++;
        }
        for (Path pack : datapacks) {
            if (!Files.isDirectory(pack)) {
                out.println("Data pack folder " + pack + " does not exist");
                return;
            }
        }
        try {
            Files.createDirectories(configDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        LoaderHost loader = switch (loaderName) {
            case "neoforge" -> new NeoForgeHost(configDir, out);
            case "fabric" -> new FabricHost(configDir, out);
            default -> null;
        };
        if (loader == null) {
            out.println("Unknown loader " + loaderName + " (neoforge or fabric)");
            return;
        }

        GameData data = GameData.load();
        // Mods named by --mods report version 1.0.0 whatever the real mod's version is;
        // putIfAbsent keeps any version the game data already lists.
        extraMods.forEach(id -> data.mods.putIfAbsent(id, "1.0.0"));
        if (data.mods.containsKey("tensura_trepu")) {
            // Trepu comes before Gear Evolution in the mod order, so its tooltip listener is registered first.
            if (loaderName.equals("neoforge")) {
                GearEvolutionCountdownTooltip.registerNeoForge();
            } else {
                GearEvolutionCountdownTooltip.registerFabric();
            }
        }
        if (!loader.boot(data.mods)) {
            return;
        }
        if (data.mods.containsKey("tensura")) {
            // Tensura is installed: its death handler listens to the loader's death event, as in game.
            LivingEntity.addDeathListener(DeathHandler::onLivingDeath);
        }
        if (data.mods.containsKey("tensura_tno") && data.mods.containsKey("curios")) {
            // Tensura TNO with Curios: after Tensura's award, TNO gives the killer's curios their share.
            LivingEntity.addDeathListener(CuriosEPCompat::onLivingDeath);
        }
        if (data.mods.containsKey("daytimemilestones")) {
            // Another installed mod: it registers its own milestone rule type with Gear Evolution.
            DaytimeMilestones.init();
        }
        Game game = new Game(out, loader, data, datapacks);
        game.startServer();
        try {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.strip();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                out.println("> " + line);
                if (!play(game, line)) {
                    return;
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        game.stop();
    }

    /** Plays one line; false once the server has stopped. */
    private static boolean play(Game game, String line) {
        if (line.startsWith("/")) {
            game.command(line.substring(1), false);
            return true;
        }
        List<String> words = new ArrayList<>(Arrays.asList(line.split("\\s+")));
        // "inv 5" names one slot.
        for (int i = 0; i + 1 < words.size(); i++) {
            if (words.get(i).equals("inv")) {
                words.set(i, "inv " + words.remove(i + 1));
            }
            // "curio back 0" names one slot too.
            if (words.get(i).equals("curio") && i + 2 < words.size()) {
                words.set(i, "curio " + words.remove(i + 1) + " " + words.remove(i + 1));
            }
        }
        String rest = line.substring(words.get(0).length()).strip();
        switch (words.get(0)) {
            case "join" -> game.join();
            case "status" -> game.status();
            case "op" -> game.op();
            case "leave" -> game.leave();
            case "component" -> {
                if (words.size() == 4) {
                    game.component(words.get(1), words.get(2), words.get(3));
                } else {
                    game.out.println(USAGE);
                }
            }
            case "stash" -> {
                if (words.size() == 3 || words.size() == 4 && isNumber(words.get(3))) {
                    game.stash(words.get(1), words.get(2), words.size() == 4 ? Integer.parseInt(words.get(3)) : 1);
                } else {
                    game.out.println(USAGE);
                }
            }
            case "console" -> {
                if (rest.startsWith("/")) {
                    game.command(rest.substring(1), true);
                } else {
                    game.out.println(USAGE);
                }
            }
            case "give" -> {
                if (words.size() == 3 || words.size() == 4 && isNumber(words.get(3))) {
                    game.give(words.get(1), words.get(2), words.size() == 4 ? Integer.parseInt(words.get(3)) : 1);
                } else {
                    game.out.println(USAGE);
                }
            }
            case "data", "tooltip" -> {
                if (words.size() != 2) {
                    game.out.println(USAGE);
                } else if (words.get(0).equals("data")) {
                    game.data(words.get(1));
                } else {
                    game.tooltip(words.get(1));
                }
            }
            case "tick" -> {
                if (words.size() == 1 || words.size() == 2 && isNumber(words.get(1))) {
                    game.tick(words.size() == 2 ? Math.min(Integer.parseInt(words.get(1)), 1_000_000) : 1);
                } else {
                    game.out.println(USAGE);
                }
            }
            case "kill" -> kill(game, words);
            case "mine" -> {
                if (words.size() == 2 || words.size() == 3 && isNumber(words.get(2))) {
                    for (int n = words.size() == 3 ? Math.min(Integer.parseInt(words.get(2)), 1000) : 1; n > 0; n--) {
                        game.mine(words.get(1));
                    }
                } else {
                    game.out.println(USAGE);
                }
            }
            case "move" -> {
                if (words.size() == 4 && words.subList(1, 4).stream().allMatch(Example::isDecimal)) {
                    game.move(Double.parseDouble(words.get(1)), Double.parseDouble(words.get(2)), Double.parseDouble(words.get(3)));
                } else {
                    game.out.println(USAGE);
                }
            }
            case "biome", "dimension", "time", "structure" -> {
                if (words.size() != 2) {
                    game.out.println(USAGE);
                } else if (words.get(0).equals("biome")) {
                    game.biome(words.get(1));
                } else if (words.get(0).equals("dimension")) {
                    game.dimension(words.get(1));
                } else if (words.get(0).equals("time")) {
                    game.time(words.get(1));
                } else {
                    game.structure(words.get(1));
                }
            }
            case "gamerule" -> {
                if (words.size() == 3) {
                    game.gamerule(words.get(1), words.get(2));
                } else {
                    game.out.println(USAGE);
                }
            }
            case "setblock" -> {
                if (words.size() == 5 && words.subList(1, 4).stream().allMatch(w -> w.matches("-?\\d{1,8}"))) {
                    game.setBlock(Integer.parseInt(words.get(1)), Integer.parseInt(words.get(2)), Integer.parseInt(words.get(3)), words.get(4));
                } else {
                    game.out.println(USAGE);
                }
            }
            case "dig" -> {
                if ((words.size() == 4 || words.size() == 5 && isNumber(words.get(4)))
                        && words.subList(1, 4).stream().allMatch(w -> w.matches("-?\\d{1,8}"))) {
                    game.dig(Integer.parseInt(words.get(1)), Integer.parseInt(words.get(2)), Integer.parseInt(words.get(3)),
                            words.size() == 5 ? Math.min(Integer.parseInt(words.get(4)), 1000) : 1);
                } else {
                    game.out.println(USAGE);
                }
            }
            case "config" -> game.config(words);
            case "reload" -> game.reload();
            case "configreload" -> game.configReload();
            case "stop" -> {
                game.stop();
                return false;
            }
            default -> game.out.println(USAGE);
        }
        return true;
    }

    /** kill <entity> [ep <n>] [with <slot>|arrow] */
    private static void kill(Game game, List<String> words) {
        Double ep = null;
        String with = null;
        int i = 2;
        if (i + 1 < words.size() && words.get(i).equals("ep") && isDecimal(words.get(i + 1))) {
            ep = Double.parseDouble(words.get(i + 1));
            i += 2;
        }
        if (i + 1 < words.size() && words.get(i).equals("with")) {
            with = words.get(i + 1);
            i += 2;
        }
        if (words.size() < 2 || i != words.size()) {
            game.out.println(USAGE);
            return;
        }
        game.kill(words.get(1), ep, with);
    }

    private static boolean isDecimal(String word) {
        return word.matches("-?\\d{1,9}(\\.\\d+)?");
    }

    private static boolean isNumber(String word) {
        return word.matches("\\d{1,9}");
    }
}
