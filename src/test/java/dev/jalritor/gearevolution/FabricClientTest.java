package dev.jalritor.gearevolution;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.launch.Launcher;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client jobs through the Fabric start: tooltips and the Mod Menu config screen. */
class FabricClientTest {
    @TempDir
    Path config;

    @Test
    void tooltipShowsEvolutionProgressHintSpecializationAndTraits() throws IOException {
        Files.writeString(config.resolve("gearevolution-common.json"),
                "{\"baseMiningEP\": 999.9, \"enableTraits\": true, \"traitRollChance\": 1.0, \"enableToolSpecializations\": true}");
        Files.writeString(config.resolve("gearevolution-client.json"),
                "{\"showTooltipBranchHint\": true, \"showTooltipBlockReason\": true}");
        // Tensura Trepu installed: its own countdown line ("1600 EP until ..." at 999.9 of 2600) is rewritten.
        String out = Launcher.run(new String[] {"--loader", "fabric", "--config", config.toString(), "--datapack", GameSession.DATAPACK,
                "--mods", "tensura_trepu"}, String.join("\n", "join", "give mainhand minecraft:iron_sword", "tooltip mainhand",
                "give mainhand minecraft:iron_pickaxe", "mine minecraft:stone", "tooltip mainhand", "mine minecraft:stone",
                "mine minecraft:stone", "tick", "tooltip mainhand"));
        assertTrue(out.contains("""
                  Iron Sword
                  1500 EP until evolving into Diamond Sword
                  Next evolution: Diamond Sword
                  Progress: 0.0 / 1500.0 EP (0%)
                  2 possible evolutions
                """), out);
        assertTrue(out.contains("""
                  Iron Pickaxe
                  1601 EP until evolving into Diamond Pickaxe
                  Next evolution: Diamond Pickaxe
                  Progress: 999.9 / 2600.0 EP (38%)
                """), out);
        assertTrue(out.contains("""
                  Diamond Pickaxe
                  4400 EP until evolving into Netherite Pickaxe
                  Next evolution: Netherite Pickaxe
                  Progress: 2600.0 / 7000.0 EP (37%)
                  Specialization: Fortune Pickaxe
                  Traits:
                """ + "  trait.examplepack."), out);
    }

    @Test
    void modMenuScreenReadsAndWritesTheJsonFiles() throws IOException {
        Path common = config.resolve("gearevolution-common.json");
        Files.writeString(common, "{\"balancePreset\": \"turbo\"}");
        String out = GameSession.play("fabric", config, "config", "config set killEpMultiplier 2.5",
                "config set showTooltipBranchHint true", "config save", "config",
                "join", "give head minecraft:iron_helmet", "data head");
        assertTrue(out.contains("[General]\n  Changes are saved to the config files and apply after a restart."), out);
        assertTrue(out.contains("[Chains and Branching]") && out.contains("[Loadout Features]")
                && out.contains("[Progression (Advanced)]") && out.contains("[Debug and Client]"), out);
        assertTrue(out.contains("config screen saved and closed"), out);
        String json = Files.readString(common);
        assertTrue(json.contains("\"balancePreset\": \"custom\"") && json.contains("\"killEpMultiplier\": 2.5"), json);
        assertTrue(Files.readString(config.resolve("gearevolution-client.json")).contains("\"showTooltipBranchHint\": true"));
        // Reopened, the screen shows the files; the running game keeps its values until a restart.
        assertTrue(out.substring(out.indexOf("config screen saved")).contains("killEpMultiplier (Kill EP multiplier) = 2.5"), out);
        assertTrue(out.contains("tensura:ep_gain=0.003\n"), out);
    }
}
