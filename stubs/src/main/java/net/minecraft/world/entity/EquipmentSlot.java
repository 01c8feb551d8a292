// Stand-in for Minecraft's EquipmentSlot (the host's, not the mod's): where an item is worn or held.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    /**
     * Minecraft also has the armour and body slots.
     */
    MAINHAND, OFFHAND
}
