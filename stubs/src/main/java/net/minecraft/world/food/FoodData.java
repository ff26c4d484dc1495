// Stand-in for the host (Minecraft/NeoForge): a player's food level and saturation (saved with the player); exhaustion wears them down.
package net.minecraft.world.food;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.player.Player;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;

    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }
    public float getSaturationLevel() { return saturationLevel; }
    public void setSaturation(float saturation) { this.saturationLevel = saturation; }
    public void eat(int food, float saturationModifier) {
        foodLevel = Math.min(food + foodLevel, 20);
        saturationLevel = Math.min(saturationLevel + food * saturationModifier * 2.0F, foodLevel);
    }
    public void eat(FoodProperties food) {
        foodLevel = Math.min(food.nutrition() + foodLevel, 20);
        saturationLevel = Math.min(saturationLevel + food.saturation(), foodLevel);
    }
    public boolean needsFood() { return foodLevel < 20; }
    public void addExhaustion(float exhaustion) { exhaustionLevel = Math.min(exhaustionLevel + exhaustion, 40.0F); }

    /** Each server tick: every 4 exhaustion costs one saturation, or one food once saturation is gone (not on peaceful). */
    public void tick(Player player) {
        // Unlike the real class, this tick never heals the player from a full food bar or from
        // saturation, never deals starvation damage at zero food, and keeps no tick timer.
        if (exhaustionLevel > 4.0F) {
            exhaustionLevel -= 4.0F;
            if (saturationLevel > 0.0F) saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
            else if (player.level().getDifficulty() != Difficulty.PEACEFUL) foodLevel = Math.max(foodLevel - 1, 0);
        }
    }

    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("foodLevel", 99)) {
            foodLevel = tag.getInt("foodLevel");
            saturationLevel = tag.getFloat("foodSaturationLevel");
            exhaustionLevel = tag.getFloat("foodExhaustionLevel");
        }
    }

    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("foodLevel", foodLevel);
        tag.putFloat("foodSaturationLevel", saturationLevel);
        tag.putFloat("foodExhaustionLevel", exhaustionLevel);
    }
}
