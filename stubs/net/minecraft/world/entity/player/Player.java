// Stand-in for Minecraft 1.21.1: a player; its equipment slots are views of its inventory.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    private final GameProfile gameProfile;

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
        addAttribute(Attributes.ATTACK_DAMAGE, 1.0);
        addAttribute(Attributes.ATTACK_SPEED, Attributes.ATTACK_SPEED.value().getDefaultValue());
    }

    public Inventory getInventory() {
        return inventory;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            // Other slots read armour by index; the game returns an empty stack for slots that are
            // not humanoid armour.
            default -> inventory.armor.get(slot.getIndex());
        };
    }

    /**
     * Only stores the stack, skipping the game's equip hooks.
     */
    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            default -> inventory.armor.set(slot.getIndex(), stack);
        }
    }
}
