// Stand-in host (example game): the integrated server and its one player, and the game actions the example's lines stand for.
package host;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import com.tiviacz.travelersbackpack.init.ModDataComponents;
import com.tiviacz.travelersbackpack.items.TravelersBackpackItem;

import io.github.manasmods.tensura.entity.projectile.KunaiProjectile;
import io.github.manasmods.tensura.entity.projectile.SpearProjectile;
import io.github.manasmods.tensura.handler.GearHandler;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.world.TensuraGameRules;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import me.shedaniel.clothconfig2.gui.entries.TextListEntry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.BackpackWrapper;

import org.slf4j.Logger;

final class Game {
    private static final EntityType<AbstractArrow> ARROW = new EntityType<>(ResourceLocation.withDefaultNamespace("arrow"));
    private static final EntityType<SpearProjectile> SPEAR = new EntityType<>(ResourceLocation.fromNamespaceAndPath("tensura", "spear"));
    private static final EntityType<KunaiProjectile> KUNAI = new EntityType<>(ResourceLocation.fromNamespaceAndPath("tensura", "kunai"));
    private static final Logger LOGGER = LogUtils.getLogger();
    static final String PLAYER_NAME = "Steve";

    final PrintStream out;
    final LoaderHost loader;
    final GameData data;
    private final List<Path> datapacks;
    MinecraftServer server;
    ServerLevel spawnLevel;
    ServerPlayer player;
    /** The player as they left (their save), restored when they join again. */
    private ServerPlayer offlinePlayer;
    private int permissionLevel;
    private CommandDispatcher<CommandSourceStack> dispatcher;
    private ResourceManager resources;
    /** The config screen while it is open. */
    private Screen configScreen;
    /** What the player wore and held at the last equipment check, as the game's entity tick keeps it. */
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);

    Game(PrintStream out, LoaderHost loader, GameData data, List<Path> datapacks) {
        this.out = out;
        this.loader = loader;
        this.data = data;
        this.datapacks = datapacks;
    }

    /** The integrated server starts: levels, data packs (tags, commands, reload listeners), then "started". */
    void startServer() {
        server = new MinecraftServer(data.newRegistryAccess());
        // The example is a client running its own integrated server.
        new Minecraft(server);
        for (Map.Entry<ResourceLocation, ResourceLocation> dimension : data.dimensions.entrySet()) {
            ServerLevel level = new ServerLevel(server, dimensionKey(dimension.getKey()), data.biome(dimension.getValue()));
            server.addLevel(level);
            if (spawnLevel == null) {
                spawnLevel = level;
            }
        }
        loadServerResources();
        loader.serverStarted(server);
        out.println("[host] server started with data packs: " + resources.listPacks().map(p -> p.packId()).collect(Collectors.joining(", ")));
    }

    static ResourceKey<Level> dimensionKey(ResourceLocation id) {
        return ResourceKey.create(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension")), id);
    }

    private void loadServerResources() {
        resources = DataPacks.open(datapacks);
        DataPacks.loadTags(resources, data, out);
        dispatcher = new CommandDispatcher<>();
        loader.loadServerResources(dispatcher, resources);
    }

    boolean requirePlayer() {
        if (player == null) {
            out.println("No player is online (use: join)");
            return false;
        }
        return true;
    }

    void join() {
        if (player != null) {
            out.println(PLAYER_NAME + " is already online");
            return;
        }
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + PLAYER_NAME).getBytes(StandardCharsets.UTF_8));
        player = new ServerPlayer(server, spawnLevel, new GameProfile(id, PLAYER_NAME));
        // The player always joins at the fixed point 0.5, 64, 0.5 of the first dimension listed,
        // whereas Minecraft places a new player at the level's spawn point.
        player.setPos(0.5, 64.0, 0.5);
        server.getPlayerList().placeNewPlayer(player);
        if (offlinePlayer != null) {
            List.of(EquipmentSlot.values()).forEach(s -> player.setItemSlot(s, offlinePlayer.getItemBySlot(s).copy()));
            for (int i = 0; i < offlinePlayer.getInventory().items.size(); i++) {
                player.getInventory().items.set(i, offlinePlayer.getInventory().items.get(i).copy());
            }
        }
        if (data.mods.containsKey("curios")) {
            Curios.equipSlots(player, data.curioSlots, offlinePlayer);
        }
        offlinePlayer = null;
        // The client's player: one object here, as client and integrated server share the world.
        Minecraft.getInstance().player = player;
        out.println(PLAYER_NAME + " joined the game");
        loader.playerLoggedIn(player);
    }

    /** The player logs out; their inventory and curios are kept for the next join. */
    void leave() {
        if (requirePlayer()) {
            server.getPlayerList().remove(player);
            offlinePlayer = player;
            player = null;
            Minecraft.getInstance().player = null;
            Minecraft.getInstance().gameMode.stopDestroyBlock();
            lastEquipment.clear();
            out.println(PLAYER_NAME + " left the game");
        }
    }

    void op() {
        if (requirePlayer()) {
            permissionLevel = 2;
            out.println("Made " + PLAYER_NAME + " a server operator");
        }
    }

    /** A command typed in chat (without its '/'), or on the server console when fromConsole. */
    void command(String line, boolean fromConsole) {
        if (!fromConsole && !requirePlayer()) {
            return;
        }
        CommandSourceStack source = fromConsole
                ? new CommandSourceStack(server, null, 4, this::show, this::show)
                : new CommandSourceStack(server, player, permissionLevel, this::show, this::show);
        try {
            dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            out.println(e.getMessage());
        } catch (RuntimeException e) {
            LOGGER.error("Command '{}' failed", line, e);
            out.println("An unexpected error occurred trying to execute that command: " + e);
        }
    }

    private void show(Component message) {
        out.println(message.getString());
    }

    /** Puts a new stack of the item in the slot; the game then sees the equipment change. */
    void give(String slotName, String itemName, int count) {
        if (!requirePlayer()) {
            return;
        }
        ResourceLocation id = ResourceLocation.tryParse(itemName);
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            out.println("Unknown item '" + itemName + "'");
            return;
        }
        ItemStack stack = newStack(id, count);
        Slot slot = Slot.parse(slotName);
        if (slot == null) {
            out.println("Unknown slot '" + slotName + "' (mainhand, offhand, head, chest, legs, feet, inv <0-35>, curio <slot type> <index>)");
            return;
        }
        if (slot.curio() != null && Curios.stacks(player, slot.curio(), slot.inventoryIndex()).isEmpty()) {
            out.println(PLAYER_NAME + " has no curio slot " + slot.curio() + " " + slot.inventoryIndex());
            return;
        }
        if (slot.equipment() != null && slot.equipment().getType() == EquipmentSlot.Type.HUMANOID_ARMOR
                && !(stack.getItem() instanceof ArmorItem armor && armor.getEquipmentSlot() == slot.equipment())) {
            out.println(id + " cannot be worn on the " + slot.equipment().getName());
            return;
        }
        slot.set(player, stack);
        out.println("Gave " + stack.getCount() + " [" + id + "] to " + PLAYER_NAME + " (" + slot + ")");
        checkEquipment();
    }

    /** A stack of count items (1 up to a full stack) of a registered item. */
    private static ItemStack newStack(ResourceLocation id, int count) {
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id));
        // The count is clamped to between 1 and one full stack. For example, asking for 100 of an
        // item that stacks to 64 gives 64. Minecraft's /give would instead hand over all 100,
        // split into several stacks.
        stack.setCount(Math.max(1, Math.min(count, stack.getMaxStackSize())));
        return stack;
    }

    /** The entity tick's equipment check: each slot whose stack differs from the last check fires the change event. */
    void checkEquipment() {
        if (player == null) {
            return;
        }
        Map<EquipmentSlot, ItemStack> changed = new EnumMap<>(EquipmentSlot.class);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack last = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack now = player.getItemBySlot(slot);
            if (!ItemStack.matches(last, now)) {
                if (data.mods.containsKey("tensura")) {
                    // Tensura listens first (the mod depends on it): its gear gets EP components and a target.
                    GearHandler.onEquipmentChange(player, now);
                }
                loader.equipmentChanged(player, slot, last, now);
                changed.put(slot, now);
            }
        }
        changed.forEach((slot, stack) -> lastEquipment.put(slot, stack.copy()));
    }

    void data(String slotName) {
        Slot slot = Slot.parse(slotName);
        if (!requirePlayer()) {
            return;
        }
        if (slot == null) {
            out.println("Unknown slot '" + slotName + "'");
            return;
        }
        ItemStack stack = slot.get(player);
        if (stack.isEmpty()) {
            out.println(slot + ": (empty)");
            return;
        }
        out.println(slot + ": " + stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem()));
        for (Map.Entry<DataComponentType<?>, Object> component : stack.getComponentsPatch().entrySet()) {
            out.println("  " + (component.getValue() == null ? "!" + component.getKey() : component.getKey() + "=" + format(component.getValue())));
        }
        if (stack.getItem() instanceof BackpackItem) {
            // A Sophisticated backpack keeps its contents in the world's backpack storage.
            BackpackWrapper backpack = BackpackWrapper.fromStack(stack);
            out.println("  [sophisticatedbackpacks storage " + backpack.getContentsUuid().map(Object::toString).orElse("(none yet)")
                    + "] " + backpack.getInventorySlots() + " slots, inventory " + backpack.getInventoryNbt());
        }
    }

    /** component <slot> <id> <value>: sets one data component of the stack, as /item modify does. */
    void component(String slotName, String id, String value) {
        Slot slot = Slot.parse(slotName);
        if (!requirePlayer()) {
            return;
        }
        if (slot == null || slot.get(player).isEmpty()) {
            out.println(slot == null ? "Unknown slot '" + slotName + "'" : slot + ": (empty)");
            return;
        }
        String problem = Components.set(slot.get(player), id, value);
        out.println(problem != null ? problem : "Set " + id + " of " + slot + " to " + value);
    }

    /** stash <slot> <item> [count]: the player puts items into the backpack in the slot (Sophisticated or Traveler's). */
    void stash(String slotName, String itemName, int count) {
        Slot slot = Slot.parse(slotName);
        ResourceLocation id = ResourceLocation.tryParse(itemName);
        if (!requirePlayer()) {
            return;
        }
        if (slot == null || id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            out.println(slot == null ? "Unknown slot '" + slotName + "'" : "Unknown item '" + itemName + "'");
            return;
        }
        ItemStack backpack = slot.get(player);
        ItemStack items = newStack(id, count);
        boolean stored;
        if (backpack.getItem() instanceof BackpackItem) {
            stored = BackpackWrapper.fromStack(backpack).insertItem(items);
        } else if (backpack.getItem() instanceof TravelersBackpackItem) {
            List<ItemStack> slots = new ArrayList<>(Collections.nCopies(backpack.getOrDefault(ModDataComponents.STORAGE_SLOTS, 0), ItemStack.EMPTY));
            backpack.getOrDefault(ModDataComponents.BACKPACK_CONTAINER, ItemContainerContents.EMPTY).copyInto(slots);
            int free = slots.indexOf(ItemStack.EMPTY);
            stored = free >= 0;
            if (stored) {
                slots.set(free, items);
                backpack.set(ModDataComponents.BACKPACK_CONTAINER, ItemContainerContents.fromItems(slots));
            }
        } else {
            out.println(backpack.isEmpty() ? slot + ": (empty)" : BuiltInRegistries.ITEM.getKey(backpack.getItem()) + " is not a backpack");
            return;
        }
        out.println(stored ? "[host] " + PLAYER_NAME + " put " + items + " into the backpack (" + slot + ")" : "[host] the backpack is full");
    }

    void tooltip(String slotName) {
        Slot slot = Slot.parse(slotName);
        if (!requirePlayer()) {
            return;
        }
        if (slot == null || slot.get(player).isEmpty()) {
            out.println(slot == null ? "Unknown slot '" + slotName + "'" : slot + ": (empty)");
            return;
        }
        for (Component line : loader.tooltip(slot.get(player), player)) {
            out.println("  " + line.getString());
        }
    }

    private static String format(Object value) {
        if (value instanceof ItemAttributeModifiers modifiers) {
            return modifiers.modifiers().stream()
                    .map(e -> e.attribute().unwrapKey().map(k -> k.location().getPath()).orElse("?") + " "
                            + (e.modifier().amount() >= 0 ? "+" : "") + e.modifier().amount() + " "
                            + e.modifier().operation().name().toLowerCase() + " " + e.slot().getSerializedName()
                            + " (" + e.modifier().id() + ")")
                    .collect(Collectors.joining(", ", "[", "]"));
        }
        if (value instanceof ItemEnchantments enchantments) {
            return enchantments.levels().entrySet().stream()
                    .map(e -> e.getKey().unwrapKey().map(k -> k.location().toString()).orElse("?") + "=" + e.getValue())
                    .collect(Collectors.joining(", ", "{", "}"));
        }
        if (value instanceof Holder<?> holder) {
            return holder.unwrapKey().map(k -> k.location().toString()).orElse(value.toString());
        }
        return String.valueOf(value);
    }

    /** Server ticks: the level tick (equipment checks), the end-of-tick event, then the queued server tasks. */
    void tick(int count) {
        for (int i = 0; i < count; i++) {
            server.tickServer();
            checkEquipment();
            loader.serverTickEnd(server);
            server.runAllTasks();
        }
        out.println("[host] ticked " + count + " (tick " + server.getTickCount() + ")");
    }

    /** /reload as the game runs it: new server resources, then the data is sent to the players. */
    void reload() {
        out.println("Reloading!");
        loadServerResources();
        loader.datapackSynced(server, resources);
        server.runAllTasks();
    }

    void configReload() {
        loader.configFilesChanged().forEach(out::println);
        server.runAllTasks();
    }

    /** The player kills a mob: melee, an arrow, or a spear or kunai thrown from a slot (picked up again afterwards). */
    void kill(String entityName, Double ep, String with) {
        if (!requirePlayer()) {
            return;
        }
        ResourceLocation id = ResourceLocation.tryParse(entityName);
        EntityType<LivingEntity> type = id == null ? null : data.entities.get(id);
        if (type == null) {
            out.println("Unknown entity '" + entityName + "' (" + data.entities.keySet().stream().map(Object::toString).collect(Collectors.joining(", ")) + ")");
            return;
        }
        LivingEntity victim = new LivingEntity(type, player.level());
        BlockPos at = player.blockPosition();
        victim.setPos(at.getX() + 2.5, at.getY(), at.getZ() + 0.5);
        TensuraStorages.getExistenceFrom(victim).setEP(ep != null ? ep : data.entityEp.get(id));
        Slot thrownFrom = null;
        AbstractArrow projectile = null;
        if (with != null && with.equals("arrow")) {
            projectile = new AbstractArrow(ARROW, player.level(), new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("arrow"))));
        } else if (with != null && !with.equals("mainhand")) {
            thrownFrom = Slot.parse(with);
            ItemStack weapon = thrownFrom == null ? ItemStack.EMPTY : thrownFrom.get(player);
            String path = BuiltInRegistries.ITEM.getKey(weapon.getItem()).getPath();
            if (path.endsWith("_spear")) {
                projectile = new SpearProjectile(SPEAR, player.level(), weapon);
            } else if (path.endsWith("kunai")) {
                projectile = new KunaiProjectile(KUNAI, player.level(), weapon);
            } else {
                out.println("Cannot attack with " + (weapon.isEmpty() ? "an empty " + with : BuiltInRegistries.ITEM.getKey(weapon.getItem())) + " (melee uses the main hand; spears and kunai can be thrown)");
                return;
            }
            thrownFrom.set(player, ItemStack.EMPTY);
        }
        // The mob dies at once through die(), with no hurt step and no health check. In Minecraft,
        // a kill goes through damage first, and death follows only when health reaches zero.
        victim.die(projectile != null ? new DamageSource(projectile, player) : new DamageSource(player, player));
        out.println(id.getPath().substring(0, 1).toUpperCase() + id.getPath().substring(1).replace('_', ' ')
                + " was " + (projectile == null ? "slain by " + PLAYER_NAME : (with.equals("arrow") ? "shot by " : "impaled by ") + PLAYER_NAME));
        if (thrownFrom != null) {
            thrownFrom.set(player, projectile.getPickupItemStackOrigin());
            out.println("[host] " + PLAYER_NAME + " picked up the thrown " + BuiltInRegistries.ITEM.getKey(projectile.getPickupItemStackOrigin().getItem()));
        }
    }

    /** A block of that kind is placed next to the player's feet and the player breaks it. */
    void mine(String blockName) {
        if (!requirePlayer()) {
            return;
        }
        ResourceLocation id = ResourceLocation.tryParse(blockName);
        if (id == null || !BuiltInRegistries.BLOCK.containsKey(id) || id.getPath().equals("air")) {
            out.println("Unknown block '" + blockName + "'");
            return;
        }
        BlockPos feet = player.blockPosition();
        BlockPos pos = new BlockPos(feet.getX() + 1, feet.getY(), feet.getZ());
        BlockState state = BuiltInRegistries.BLOCK.get(id).defaultBlockState();
        player.level().setBlock(pos, state, 3);
        if (!breakBlock(pos, state)) {
            out.println("[host] the block at " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " was not broken");
        }
    }

    /** The server breaks the block for the player (ServerPlayerGameMode), then the loader hears of it. */
    private boolean breakBlock(BlockPos pos, BlockState state) {
        if (!player.gameMode.destroyBlock(pos)) {
            return false;
        }
        loader.blockBroken(player, pos, state);
        out.println("[host] " + PLAYER_NAME + " broke " + BuiltInRegistries.BLOCK.getKey(state.getBlock()) + " at " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
        return true;
    }

    /** A block of that kind is put at the position (as /setblock does). */
    void setBlock(int x, int y, int z, String blockName) {
        ResourceLocation id = ResourceLocation.tryParse(blockName);
        if (id == null || !BuiltInRegistries.BLOCK.containsKey(id)) {
            out.println("Unknown block '" + blockName + "'");
            return;
        }
        if (requirePlayer()) {
            player.level().setBlock(new BlockPos(x, y, z), BuiltInRegistries.BLOCK.get(id).defaultBlockState(), 3);
            out.println("Changed the block at " + x + ", " + y + ", " + z);
        }
    }

    /**
     * The player keeps the attack button on the block for n client ticks (MultiPlayerGameMode.continueDestroyBlock);
     * at full progress the client tells the server, which breaks the block.
     */
    void dig(int x, int y, int z, int ticks) {
        if (!requirePlayer()) {
            return;
        }
        BlockPos pos = new BlockPos(x, y, z);
        BlockState state = player.level().getBlockState(pos);
        if (state.isAir()) {
            out.println("There is no block at " + x + " " + y + " " + z);
            return;
        }
        MultiPlayerGameMode gameMode = Minecraft.getInstance().gameMode;
        for (int i = 0; i < ticks; i++) {
            gameMode.continueDestroyBlock(pos);
            if (gameMode.getDestroyStage() >= 10) {
                gameMode.stopDestroyBlock();
                breakBlock(pos, state);
                return;
            }
        }
        out.println("[host] breaking " + BuiltInRegistries.BLOCK.getKey(state.getBlock()) + " at " + x + " " + y + " " + z
                + ": " + gameMode.getDestroyStage() * 10 + "%");
    }

    /** The player's attributes with their modifiers, and active effects (what /attribute and the HUD show). */
    void status() {
        if (!requirePlayer()) {
            return;
        }
        for (Holder<Attribute> attribute : List.of(Attributes.ARMOR, Attributes.ATTACK_DAMAGE, Attributes.ATTACK_SPEED, Attributes.MAX_HEALTH)) {
            AttributeInstance instance = player.getAttribute(attribute);
            out.println("  " + attribute.unwrapKey().map(k -> k.location().getPath()).orElse("?") + " = " + instance.getValue()
                    + instance.getModifiers().stream().map(m -> m.id() + " " + (m.amount() >= 0 ? "+" : "") + m.amount()).sorted()
                            .collect(Collectors.joining(", ", " [", "]")));
        }
        out.println("  effects: " + (player.getActiveEffects().isEmpty() ? "none" : player.getActiveEffects().stream()
                .map(e -> e.getEffect().unwrapKey().map(k -> k.location().getPath()).orElse("?") + " " + e.getDuration() + " ticks")
                .collect(Collectors.joining(", "))));
    }

    void move(double x, double y, double z) {
        if (requirePlayer()) {
            player.setPos(x, y, z);
            out.println("Teleported " + PLAYER_NAME + " to " + x + ", " + y + ", " + z);
        }
    }

    void dimension(String name) {
        ResourceLocation id = ResourceLocation.tryParse(name);
        ServerLevel level = id == null ? null : server.getLevel(dimensionKey(id));
        if (!requirePlayer()) {
            return;
        }
        if (level == null) {
            out.println("Unknown dimension '" + name + "' (" + data.dimensions.keySet().stream().map(Object::toString).collect(Collectors.joining(", ")) + ")");
            return;
        }
        player.setLevel(level);
        out.println(PLAYER_NAME + " is now in " + id);
    }

    /** The whole level the player is in becomes that biome. */
    void biome(String name) {
        ResourceLocation id = ResourceLocation.tryParse(name);
        Holder<Biome> biome = id == null ? null : data.biome(id);
        if (!requirePlayer()) {
            return;
        }
        if (biome == null) {
            out.println("Unknown biome '" + name + "'");
            return;
        }
        // The biome becomes the single default for the whole level. In Minecraft, biomes vary by
        // position and are changed per area (for example with /fillbiome).
        player.level().setDefaultBiome(biome);
        out.println("[host] " + player.level().dimension().location() + " is now all " + id);
    }

    void time(String value) {
        long ticks = switch (value) {
            case "day" -> 1000L;
            case "night" -> 13000L;
            default -> value.matches("\\d{1,12}") ? Long.parseLong(value) : -1L;
        };
        if (ticks < 0) {
            out.println("time takes day, night or a number of ticks");
            return;
        }
        for (Map.Entry<ResourceLocation, ResourceLocation> dimension : data.dimensions.entrySet()) {
            server.getLevel(dimensionKey(dimension.getKey())).setDayTime(ticks);
        }
        out.println("Set the time to " + ticks);
    }

    /** Places the structure around the player (one piece reaching 16 blocks out, 8 down and 24 up). */
    void structure(String name) {
        ResourceLocation id = ResourceLocation.tryParse(name);
        Structure structure = id == null ? null : data.structures.get(id);
        if (!requirePlayer()) {
            return;
        }
        if (structure == null) {
            out.println("Unknown structure '" + name + "'");
            return;
        }
        BlockPos at = player.blockPosition();
        // The structure start is a single bounding box centred on the player, rather than the
        // pieces Minecraft's structure generation would produce.
        player.serverLevel().structureManager().addStart(new StructureStart(structure, List.of(new BoundingBox(
                at.getX() - 16, at.getY() - 8, at.getZ() - 16, at.getX() + 16, at.getY() + 24, at.getZ() + 16))));
        out.println("[host] placed " + id + " around " + PLAYER_NAME);
    }

    void gamerule(String name, String value) {
        // Only the one Tensura rule, EP_GAIN_MULTIPLIER, is known here. Minecraft's /gamerule
        // accepts every registered game rule.
        GameRules.Key<GameRules.IntegerValue> key = name.equals(TensuraGameRules.EP_GAIN_MULTIPLIER.getId())
                ? TensuraGameRules.EP_GAIN_MULTIPLIER : null;
        if (key == null || !value.matches("-?\\d{1,9}")) {
            out.println(key == null ? "Unknown game rule '" + name + "' (" + TensuraGameRules.EP_GAIN_MULTIPLIER.getId() + ")" : "Invalid integer '" + value + "'");
            return;
        }
        server.getGameRules().getRule(key).set(Integer.parseInt(value));
        out.println("Gamerule " + name + " is now set to: " + value);
    }

    /** config: opens the screen and lists it; config set <key> <value>: edits an entry; config save: saves and closes. */
    void config(List<String> words) {
        if (words.size() == 1) {
            configScreen = loader.openConfigScreen();
            if (configScreen == null) {
                out.println("The mod has no config screen");
            } else {
                showConfigScreen();
            }
            return;
        }
        if (!(configScreen instanceof ClothConfigScreen screen)) {
            out.println("No config screen is open (use: config)");
            return;
        }
        if (words.get(1).equals("save") && words.size() == 2) {
            if (screen.saveAll()) {
                out.println("[host] config screen saved and closed");
                configScreen = null;
            } else {
                out.println("[host] the screen shows errors; nothing was saved");
            }
        } else if (words.get(1).equals("set") && words.size() == 4) {
            AbstractConfigListEntry<?> entry = configEntries(screen).get(words.get(2));
            if (entry == null) {
                out.println("No entry '" + words.get(2) + "' on the screen");
                return;
            }
            try {
                entry.setValueFromText(words.get(3));
                out.println("  " + words.get(2) + " = " + entry.getValue()
                        + entry.getError().map(e -> "  (error: " + e.getString() + ")").orElse(""));
            } catch (RuntimeException e) {
                out.println("  " + words.get(2) + ": " + e.getMessage());
            }
        } else {
            out.println("config | config set <key> <value> | config save");
        }
    }

    private void showConfigScreen() {
        out.println(configScreen.getTitle().getString());
        if (!(configScreen instanceof ClothConfigScreen screen)) {
            return;
        }
        for (ConfigCategory category : screen.getCategories()) {
            out.println("[" + category.getCategoryKey().getString() + "]");
            for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                String key = entryKey(entry);
                out.println(key == null ? "  " + entry.getFieldName().getString()
                        : "  " + key + " (" + entry.getFieldName().getString() + ") = " + entry.getValue());
            }
        }
    }

    /** Editable entries by the last part of their label's translation key, e.g. killEpMultiplier. */
    private static Map<String, AbstractConfigListEntry<?>> configEntries(ClothConfigScreen screen) {
        Map<String, AbstractConfigListEntry<?>> entries = new LinkedHashMap<>();
        for (ConfigCategory category : screen.getCategories()) {
            for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                String key = entryKey(entry);
                if (key != null) {
                    entries.put(key, entry);
                }
            }
        }
        return entries;
    }

    private static String entryKey(AbstractConfigListEntry<?> entry) {
        if (entry instanceof TextListEntry || !(entry.getFieldName().getContents() instanceof TranslatableContents contents)) {
            return null;
        }
        return contents.getKey().substring(contents.getKey().lastIndexOf('.') + 1);
    }

    void stop() {
        loader.serverStopped(server);
        out.println("[host] server stopped");
    }

    /** A player inventory place the lines can name. */
    record Slot(EquipmentSlot equipment, int inventoryIndex, String curio) {
        static Slot parse(String name) {
            if (name.startsWith("curio ") && name.split(" ").length == 3 && name.split(" ")[2].matches("\\d{1,4}")) {
                return new Slot(null, Integer.parseInt(name.split(" ")[2]), name.split(" ")[1]);
            }
            if (name.startsWith("inv")) {
                try {
                    int index = Integer.parseInt(name.substring(3).strip());
                    return index >= 0 && index < 36 ? new Slot(null, index, null) : null;
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                if (slot.getName().equals(name)) {
                    return new Slot(slot, -1, null);
                }
            }
            return null;
        }

        ItemStack get(ServerPlayer player) {
            if (curio != null) {
                return Curios.get(player, curio, inventoryIndex);
            }
            return equipment != null ? player.getItemBySlot(equipment) : player.getInventory().items.get(inventoryIndex);
        }

        void set(ServerPlayer player, ItemStack stack) {
            if (curio != null) {
                Curios.set(player, curio, inventoryIndex, stack);
            } else if (equipment != null) {
                player.setItemSlot(equipment, stack);
            } else {
                player.getInventory().items.set(inventoryIndex, stack);
            }
        }

        @Override
        public String toString() {
            return curio != null ? "curio " + curio + " " + inventoryIndex : equipment != null ? equipment.getName() : "inv " + inventoryIndex;
        }
    }
}
