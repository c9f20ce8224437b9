// Stand-in host (example game): another mod installed beside Gear Evolution; it adds the milestone rule type "daytime".
package host.othermod;

import dev.jalritor.gearevolution.milestone.MilestoneEvaluatorRegistry;

import java.util.Optional;

public final class DaytimeMilestones {
    private DaytimeMilestones() {
    }

    /** The mod's start: { "type": "daytime", "day": true|false } passes only by day (or only by night). */
    public static void init() {
        MilestoneEvaluatorRegistry.register("daytime", (player, stack, payload) -> {
            boolean wantDay = !payload.has("day") || payload.get("day").getAsBoolean();
            return player.level().isDay() == wantDay ? Optional.empty()
                    : Optional.of("daytime:" + (wantDay ? "needs-day" : "needs-night"));
        });
    }
}
