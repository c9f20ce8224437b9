// Stand-in host (example game): the game's fixed registries, read from items.txt and world.txt.
package host;

import com.tiviacz.travelersbackpack.items.TravelersBackpackItem;

import io.github.manasmods.tensura.item.weapon.TwoHandedSwordItem;
import io.github.manasmods.tensura.registry.data.TensuraCustomData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;

final class GameData {
    /** Mods installed next to the loaded one (id -> version). */
    final Map<String, String> mods = new LinkedHashMap<>();
    /** Dimension id -> its default biome, in file order. */
    final Map<ResourceLocation, ResourceLocation> dimensions = new LinkedHashMap<>();
    final Registry<Biome> biomes = new Registry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("worldgen/biome")));
    final Registry<Structure> structures = new Registry<>(Registries.STRUCTURE);
    final Registry<Enchantment> enchantments = new Registry<>(Registries.ENCHANTMENT);
    final Map<ResourceLocation, EntityType<LivingEntity>> entities = new LinkedHashMap<>();
    final Map<ResourceLocation, Double> entityEp = new HashMap<>();
    /** Curios slot types players get when Curios is installed: identifier -> number of slots. */
    final Map<String, Integer> curioSlots = new LinkedHashMap<>();

    private GameData() {
    }

    /** Reads both files and fills the built-in item and block registries (once per class loader). */
    static GameData load() {
        GameData data = new GameData();
        for (String[] row : rows("host/items.txt")) {
            data.addItem(row);
        }
        for (String[] row : rows("host/world.txt")) {
            data.addWorldRow(row);
        }
        return data;
    }

    /** The registries a server's levels see: Tensura's gear existence rows, enchantments, structures, biomes. */
    RegistryAccess newRegistryAccess() {
        RegistryAccess access = new RegistryAccess();
        access.add(TensuraCustomData.createGearExistenceRegistry());
        access.add(enchantments);
        access.add(structures);
        access.add(biomes);
        return access;
    }

    Holder<Biome> biome(ResourceLocation id) {
        return biomes.getHolder(ResourceKey.create(biomes.key(), id)).orElse(null);
    }

    private void addWorldRow(String[] row) {
        ResourceLocation id = row.length > 1 && !row[0].equals("mod") && !row[0].equals("curio") ? ResourceLocation.parse(row[1]) : null;
        switch (row[0]) {
            case "mod" -> mods.put(row[1], row[2]);
            case "curio" -> curioSlots.put(row[1], Integer.parseInt(row[2]));
            case "dimension" -> dimensions.put(id, ResourceLocation.parse(row[2]));
            case "biome" -> Registry.register(biomes, id, new Biome());
            case "block" -> Registry.register(BuiltInRegistries.BLOCK, id, new Block());
            case "structure" -> Registry.register(structures, id, new Structure());
            case "enchantment" -> Registry.register(enchantments, id, new Enchantment());
            case "entity" -> {
                // Entity types are only kept in this map and are not registered in
                // BuiltInRegistries.ENTITY_TYPE, unlike the game, where every entity type is in
                // that registry.
                entities.put(id, new EntityType<>(id));
                entityEp.put(id, Double.parseDouble(row[2]));
            }
            default -> throw new IllegalStateException("world.txt: unknown row kind " + row[0]);
        }
    }

    private void addItem(String[] row) {
        ResourceLocation id = ResourceLocation.parse(row[0]);
        Map<String, Double> p = new HashMap<>();
        for (int i = 2; i < row.length; i++) {
            String[] kv = row[i].split("=", 2);
            p.put(kv[0], Double.parseDouble(kv[1]));
        }
        Item.Properties props = new Item.Properties();
        if (p.containsKey("durability")) {
            props.durability(p.get("durability").intValue());
        }
        Item item = switch (row[1]) {
            case "item" -> new Item(props);
            case "gear" -> new Item(props.component(DataComponents.MAX_STACK_SIZE, 1));
            // Bows and crossbows are built as plain Item here, whereas the game registers them as
            // BowItem and CrossbowItem, so instanceof checks for those classes are false for these
            // stacks.
            case "bow", "crossbow" -> new Item(props);
            case "weapon" -> new Item(props.component(DataComponents.ATTRIBUTE_MODIFIERS, attack(p.get("damage"), p.get("speed"))));
            case "two_handed" -> new TwoHandedSwordItem(props,
                    attack(p.get("damage"), p.get("speed")), attack(p.get("damage2"), p.get("speed2")));
            case "sophisticated_backpack" -> new BackpackItem(props.component(DataComponents.MAX_STACK_SIZE, 1),
                    p.get("slots").intValue(), p.get("upgrades").intValue());
            case "travelers_backpack" -> new TravelersBackpackItem(props, p.get("tier").intValue());
            case "helmet" -> armor(EquipmentSlot.HEAD, EquipmentSlotGroup.HEAD, "helmet", props, p);
            case "chestplate" -> armor(EquipmentSlot.CHEST, EquipmentSlotGroup.CHEST, "chestplate", props, p);
            case "leggings" -> armor(EquipmentSlot.LEGS, EquipmentSlotGroup.LEGS, "leggings", props, p);
            case "boots" -> armor(EquipmentSlot.FEET, EquipmentSlotGroup.FEET, "boots", props, p);
            default -> throw new IllegalStateException("items.txt: unknown kind " + row[1] + " for " + id);
        };
        Registry.register(BuiltInRegistries.ITEM, id, item);
    }

    /** Damage and speed are the totals shown in game; the modifiers add to the player's base 1 and 4. */
    private static ItemAttributeModifiers attack(double damage, double speed) {
        return new ItemAttributeModifiers(List.of(
                new ItemAttributeModifiers.Entry(Attributes.ATTACK_DAMAGE,
                        new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_damage"), damage - 1.0,
                                AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND),
                new ItemAttributeModifiers.Entry(Attributes.ATTACK_SPEED,
                        new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_speed"), speed - 4.0,
                                AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)), true);
    }

    private static Item armor(EquipmentSlot slot, EquipmentSlotGroup group, String name, Item.Properties props, Map<String, Double> p) {
        ResourceLocation modifierId = ResourceLocation.withDefaultNamespace("armor." + name);
        ItemAttributeModifiers modifiers = new ItemAttributeModifiers(List.of(
                new ItemAttributeModifiers.Entry(Attributes.ARMOR,
                        new AttributeModifier(modifierId, p.getOrDefault("armor", 0.0), AttributeModifier.Operation.ADD_VALUE), group),
                new ItemAttributeModifiers.Entry(Attributes.ARMOR_TOUGHNESS,
                        new AttributeModifier(modifierId, p.getOrDefault("toughness", 0.0), AttributeModifier.Operation.ADD_VALUE), group)),
                true);
        return new ArmorItem(slot, props, modifiers);
    }

    /** The non-blank, non-comment lines of a classpath text file, split on spaces. */
    private static List<String[]> rows(String resource) {
        InputStream in = GameData.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) {
            throw new IllegalStateException("Missing host data file " + resource + " on the classpath");
        }
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.strip();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    rows.add(line.split("\\s+"));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + resource, e);
        }
        return rows;
    }
}
