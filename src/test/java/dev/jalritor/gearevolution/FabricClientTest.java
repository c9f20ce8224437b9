/*
 * Two JUnit tests run the example host through the Fabric loader with a temporary config folder.
 * One checks the item tooltip lines that the JSON config files switch on. The other drives the
 * config screen: it edits values, saves them to both JSON files, reopens the screen, and checks
 * that the files and the running game differ.
 */
package dev.jalritor.gearevolution;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client jobs through the Fabric start: tooltips and the Mod Menu config screen. */
class FabricClientTest {
    /**
     * JUnit gives each test a fresh empty folder, so each test sees only the config files it
     * writes itself.
     */
    @TempDir
    Path config;

    @Test
    void tooltipShowsEvolutionProgressHintSpecializationAndTraits() throws IOException {
        // The value 999.9 is the progress figure that GameSession.assertTooltips expects on the
        // pickaxe after one mined block.
        Files.writeString(config.resolve("gearevolution-common.json"),
                "{\"baseMiningEP\": 999.9, \"enableTraits\": true, \"traitRollChance\": 1.0, \"enableToolSpecializations\": true}");
        Files.writeString(config.resolve("gearevolution-client.json"),
                "{\"showTooltipBranchHint\": true, \"showTooltipBlockReason\": true}");
        GameSession.assertTooltips("fabric", config);
    }

    @Test
    void modMenuScreenReadsAndWritesTheJsonFiles() throws IOException {
        Path common = config.resolve("gearevolution-common.json");
        Files.writeString(common, "{\"balancePreset\": \"turbo\"}");
        // The script opens the screen, sets one common value and one client value, saves, and
        // reopens the screen. It then joins and prints a helmet's data to see the values the
        // running game uses.
        String out = GameSession.play("fabric", config, "config", "config set killEpMultiplier 2.5",
                "config set showTooltipBranchHint true", "config save", "config",
                "join", "give head minecraft:iron_helmet", "data head");
        assertTrue(out.contains("[General]\n  Changes are saved to the config files and apply after a restart."), out);
        // The four section headings must all appear in the screen's printed text.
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
