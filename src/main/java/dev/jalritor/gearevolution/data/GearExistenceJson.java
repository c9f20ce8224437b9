/*
 * Builds the JSON object for one builtin gear chain: type, minEP, maxEP and epGain are always
 * written, engravings only when non-empty, and evolution only when non-null. The verifier requires
 * files to equal this output exactly.
 */
package dev.jalritor.gearevolution.data;

import com.google.gson.JsonObject;

import dev.jalritor.gearevolution.chain.BuiltinGearChain;

public final class GearExistenceJson {
    private GearExistenceJson() {
    }

    public static JsonObject toJsonObject(BuiltinGearChain chain) {
        JsonObject root = new JsonObject();
        root.addProperty("type", chain.item().toString());
        root.addProperty("minEP", chain.minEP());
        root.addProperty("maxEP", chain.baseMaxEP());
        root.addProperty("epGain", chain.epGain());
        if (!chain.engravings().isEmpty()) {
            JsonObject engravings = new JsonObject();
            chain.engravings().forEach((id, level) -> engravings.addProperty(id.toString(), level));
            root.add("engravings", engravings);
        }
        if (chain.evolution() != null) {
            root.addProperty("evolution", chain.evolution().toString());
        }
        return root;
    }
}
