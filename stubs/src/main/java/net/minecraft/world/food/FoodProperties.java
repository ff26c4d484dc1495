// Stand-in for the host (Minecraft/NeoForge): what eating an item gives (the FOOD data component).
package net.minecraft.world.food;

public record FoodProperties(int nutrition, float saturation, boolean canAlwaysEat, float eatSeconds) {
}
