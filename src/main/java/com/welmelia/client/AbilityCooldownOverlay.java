/*
 * Draws the local player's ability HUD as one layer of the game's GUI render pass. `render` reads
 * the player's class from the player attachment and the cached cooldown values from
 * ClientCooldownData. It draws a dash and double-jump block for any class other than NONE, plus a
 * four-row block for whichever class the else-if chain matches. Each block is drawn inside its own
 * pushed pose, scaled about its top-left anchor using UIConfig, and each push is popped in the
 * same branch. Row helpers choose a style from the state (disabled, locked, cooling or ready),
 * then draw a tinted gradient panel, text and a per-pixel progress bar. Some classes get an extra
 * panel below their rows, and the colour helpers return bare RGB that callers combine with an
 * alpha byte.
 */
package com.welmelia.client;

import com.welmelia.attachment.ModAttachmentTypes;
import com.welmelia.attachment.PlayerClassData;
import com.welmelia.data.PlayerClass;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.world.entity.player.Player;

/**
 * Holds no fields: every frame it pulls player data, cooldown values, key names and layout from
 * the game and from singletons, so the overlay always shows what those hold at draw time.
 */
public class AbilityCooldownOverlay implements LayeredDraw.Layer {
    
    /**
     * Runs once per rendered frame. `deltaTracker` is not read. Cooldown timing comes from the
     * level's game time in ticks, and the pulsing animations come from wall-clock milliseconds.
     */
    @Override
    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        // WICHTIG: Nur wenn die GUI nicht versteckt ist
        Minecraft minecraft = Minecraft.getInstance();
        
        // Prüfe ob die GUI versteckt werden soll
        if (minecraft.options.hideGui) {
            // Returns before any pose is pushed, so the hidden-GUI case leaves the pose stack
            // untouched.
            return;
        }
        
        Player player = minecraft.player;
        // `minecraft.player` is null while no world is loaded; `getData` below would then throw,
        // so the frame is skipped.
        if (player == null) return;
        
        // GUI-scaled sizes are the same units the draw calls use, so a position from UIConfig
        // lands in the same place relative to the screen at any GUI scale setting.
        int screenWidth = minecraft.getWindow().getGuiScaledWidth();
        int screenHeight = minecraft.getWindow().getGuiScaledHeight();
        
        // The config has two sections, universal and class, and each supplies its own position,
        // scale and colour, so the two blocks can be placed and themed independently.
        UIConfig config = UIConfig.getInstance();
        
        // Grundlegende Fähigkeiten (Dash & Double Jump) - für ALLE Klassen
        PlayerClassData cap = player.getData(ModAttachmentTypes.PLAYER_CLASS);
        // The class is read once here and read again for the class chain below; both reads come
        // from the same attachment in the same frame.
        PlayerClass playerClass = cap.getPlayerClass();
        
        // NONE gets neither dash nor double jump; every other class shows both rows, whatever
        // class-specific block follows.
        if (playerClass != PlayerClass.NONE) {
            // Game time is the level's tick counter; the cooldown end values from
            // ClientCooldownData are compared with it directly, so they are expected on that same
            // tick clock.
            long currentTime = player.level().getGameTime();
            
            // The universal section turns its stored position into absolute coordinates for this
            // screen size; dash is drawn at startY and double jump 20 units lower.
            int startX = config.getUniversalAbilities().getAbsoluteX(screenWidth);
            int startY = config.getUniversalAbilities().getAbsoluteY(screenHeight);
            // Scale applies to the whole universal block; positions inside the block stay in
            // unscaled units relative to the anchor.
            float scale = config.getUniversalAbilities().getScale();
            
            // Apply scale
            guiGraphics.pose().pushPose();
            // Translate, scale, translate back scales around (startX, startY) instead of around
            // the screen origin. With scale 2, a point 10 units right of the anchor ends up 20
            // units right, while the anchor itself stays put.
            guiGraphics.pose().translate(startX, startY, 0);
            guiGraphics.pose().scale(scale, scale, 1.0f);
            guiGraphics.pose().translate(-startX, -startY, 0);
            
            // Get dynamic key names
            String dashKeyName = KeyBindings.DASH_KEY.getTranslatedKeyMessage().getString();
            
            // Dash-Cooldown anzeigen
            renderDashCooldown(guiGraphics, startX, startY, dashKeyName + " - Dash", 
                ClientCooldownData.getDashCooldown(), currentTime);
            
            // Double Jump Info anzeigen (IMMER sichtbar)
            renderDoubleJumpInfo(guiGraphics, startX, startY + 20, "Double Jump",
                ClientCooldownData.getDoubleJumpRemaining(),
                ClientCooldownData.getDoubleJumpMax(),
                ClientCooldownData.getDoubleJumpCooldownEnd(),
                ClientCooldownData.getDoubleJumpLandingCooldownEnd(),
                currentTime);
            
            // Matches the push above, so the class block below starts from an unscaled pose.
            guiGraphics.pose().popPose();
        }
        
        // Explosion Master Fähigkeiten (für Explosion Masters)
        PlayerClass abilityClass = cap.getPlayerClass();
        // Only one branch of this else-if chain can match. At most one four-row class block is
        // drawn per frame, and NONE or an unlisted class draws none.
        if (abilityClass == PlayerClass.EXPLOSION_MASTER) {
            // Every class branch follows the same steps: time, anchor, scaled pose, key names,
            // four rows 20 units apart, an optional extra panel, then pop. Only the labels, the
            // max ticks and the extra panel differ.
            long currentTime = player.level().getGameTime();
            
            // Class blocks use the class section, not the universal one, so they can sit elsewhere
            // on screen with their own scale and colour.
            int startX = config.getClassAbilities().getAbsoluteX(screenWidth);
            int startY = config.getClassAbilities().getAbsoluteY(screenHeight);
            float scale = config.getClassAbilities().getScale();
            
            // Apply scale
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(startX, startY, 0);
            guiGraphics.pose().scale(scale, scale, 1.0f);
            guiGraphics.pose().translate(-startX, -startY, 0);
            
            // Get dynamic key names
            String ability1Key = KeyBindings.ABILITY_KEY.getTranslatedKeyMessage().getString();
            // Key labels come from the live key bindings, so rebinding a key changes the row text
            // on the next frame without further code.
            String ability2Key = KeyBindings.ABILITY_2_KEY.getTranslatedKeyMessage().getString();
            String ability3Key = KeyBindings.ABILITY_3_KEY.getTranslatedKeyMessage().getString();
            String ability4Key = KeyBindings.ABILITY_4_KEY.getTranslatedKeyMessage().getString();
            
            // The max (60 here) only sets the progress bar through progress = 1 - remaining/max.
            // With 30 ticks left of 60, progress is 0.5 and the bar fills 78 of 156 pixels. If
            // more than 60 ticks remain, progress is negative and the bar stays empty.
            renderAbilityCooldown(guiGraphics, startX, startY, ability1Key + " - Inferno Shot", 
                ClientCooldownData.getAbility1Cooldown(), currentTime, 60, ClientCooldownData.isAbility1Unlocked());
            // Rows sit 20 apart and each panel spans y-2 to y+16, so 18-unit panels leave a 2-unit
            // gap. For example, row one ends at startY+16 and row two starts at startY+18.
            renderAbilityCooldown(guiGraphics, startX, startY + 20, ability2Key + " - Detonation", 
                ClientCooldownData.getAbility2Cooldown(), currentTime, 160, ClientCooldownData.isAbility2Unlocked());
            // Cascade's 600-tick max is 30 seconds under the 20-ticks-per-second divisor the row
            // helpers use for the time text.
            renderAbilityCooldown(guiGraphics, startX, startY + 40, ability3Key + " - Cascade", 
                ClientCooldownData.getAbility3Cooldown(), currentTime, 600, ClientCooldownData.isAbility3Unlocked());
            // The fourth row's panel ends at startY+76; any extra panel for a class is placed
            // below that.
            renderAbilityCooldown(guiGraphics, startX, startY + 60, ability4Key + " - Ground Zero", 
                ClientCooldownData.getAbility4Cooldown(), currentTime, 800, ClientCooldownData.isAbility4Unlocked());
            
            // Pops the Explosion Master pose pushed at the top of this branch.
            guiGraphics.pose().popPose();
        }
        // Portal Demon Fähigkeiten (für Portal Demons)
        else if (abilityClass == PlayerClass.PORTAL_DEMON) {
            // The Portal Demon branch reads the same four ability slots from ClientCooldownData as
            // every other class; only the labels and bar maxima here are class-specific.
            long currentTime = player.level().getGameTime();
            
            int startX = config.getClassAbilities().getAbsoluteX(screenWidth);
            int startY = config.getClassAbilities().getAbsoluteY(screenHeight);
            float scale = config.getClassAbilities().getScale();
            
            // Apply scale
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(startX, startY, 0);
            guiGraphics.pose().scale(scale, scale, 1.0f);
            guiGraphics.pose().translate(-startX, -startY, 0);
            
            // Get dynamic key names
            String ability1Key = KeyBindings.ABILITY_KEY.getTranslatedKeyMessage().getString();
            String ability2Key = KeyBindings.ABILITY_2_KEY.getTranslatedKeyMessage().getString();
            String ability3Key = KeyBindings.ABILITY_3_KEY.getTranslatedKeyMessage().getString();
            String ability4Key = KeyBindings.ABILITY_4_KEY.getTranslatedKeyMessage().getString();
            
            // Maxima 60, 160, 240 and 160 ticks give bars of 3, 8, 12 and 8 seconds; the seconds
            // text itself always comes from cooldownEnd minus currentTime.
            renderAbilityCooldown(guiGraphics, startX, startY, ability1Key + " - Wither Strike", 
                ClientCooldownData.getAbility1Cooldown(), currentTime, 60, ClientCooldownData.isAbility1Unlocked());
            renderAbilityCooldown(guiGraphics, startX, startY + 20, ability2Key + " - Sonic Boom", 
                ClientCooldownData.getAbility2Cooldown(), currentTime, 160, ClientCooldownData.isAbility2Unlocked());
            renderAbilityCooldown(guiGraphics, startX, startY + 40, ability3Key + " - Teleport", 
                ClientCooldownData.getAbility3Cooldown(), currentTime, 240, ClientCooldownData.isAbility3Unlocked());
            renderAbilityCooldown(guiGraphics, startX, startY + 60, ability4Key + " - Transform", 
                ClientCooldownData.getAbility4Cooldown(), currentTime, 160, ClientCooldownData.isAbility4Unlocked());
            
            // Zeige Body-Form Preview wenn Ability 4 freigeschaltet ist
            if (ClientCooldownData.isAbility4Unlocked()) {
                // The body form comes from the player attachment, not from ClientCooldownData, so
                // it follows whatever the attachment holds on this client.
                int currentForm = cap.getBodyForm();
                // Drawn at +85, below the fourth row, which ends at +76. The preview panel is 56
                // tall and spans startY+83 to startY+139, still inside the scaled pose.
                renderFormPreview(guiGraphics, startX, startY + 85, currentForm, ability4Key);
            }
            
            // Pops after the form preview, so the preview is scaled together with the rows.
            guiGraphics.pose().popPose();
        }
        // Cyborg Fähigkeiten (für Cyborgs)
        else if (abilityClass == PlayerClass.CYBORG) {
            // Cyborg maxima match the seconds notes on each row: 120/20 = 6, 200/20 = 10 and
            // 1200/20 = 60.
            long currentTime = player.level().getGameTime();
            
            int startX = config.getClassAbilities().getAbsoluteX(screenWidth);
            int startY = config.getClassAbilities().getAbsoluteY(screenHeight);
            float scale = config.getClassAbilities().getScale();
            
            // Apply scale
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(startX, startY, 0);
            guiGraphics.pose().scale(scale, scale, 1.0f);
            guiGraphics.pose().translate(-startX, -startY, 0);
            
            // Get dynamic key names
            String ability1Key = KeyBindings.ABILITY_KEY.getTranslatedKeyMessage().getString();
            String ability2Key = KeyBindings.ABILITY_2_KEY.getTranslatedKeyMessage().getString();
            String ability3Key = KeyBindings.ABILITY_3_KEY.getTranslatedKeyMessage().getString();
            String ability4Key = KeyBindings.ABILITY_4_KEY.getTranslatedKeyMessage().getString();
            
            // Cyborg-spezifische Cooldown-Zeiten
            renderAbilityCooldown(guiGraphics, startX, startY, ability1Key + " - Slash", 
                ClientCooldownData.getAbility1Cooldown(), currentTime, 120, ClientCooldownData.isAbility1Unlocked());  // 6s
            renderAbilityCooldown(guiGraphics, startX, startY + 20, ability2Key + " - Breeze Volley", 
                ClientCooldownData.getAbility2Cooldown(), currentTime, 120, ClientCooldownData.isAbility2Unlocked()); // 6s
            renderAbilityCooldown(guiGraphics, startX, startY + 40, ability3Key + " - Sniper", 
                ClientCooldownData.getAbility3Cooldown(), currentTime, 200, ClientCooldownData.isAbility3Unlocked()); // 10s
            renderAbilityCooldown(guiGraphics, startX, startY + 60, ability4Key + " - Bombardment", 
                ClientCooldownData.getAbility4Cooldown(), currentTime, 1200, ClientCooldownData.isAbility4Unlocked()); // 60s
            
            // Pops the Cyborg pose.
            guiGraphics.pose().popPose();
        }
        // Ice Age Fähigkeiten (für Ice Ages)
        else if (abilityClass == PlayerClass.ICE_AGE) {
            // With Glacial Blast's 1500-tick max, each of the 156 bar pixels stands for about 9.6
            // ticks, so the bar creeps visibly only about every half second.
            long currentTime = player.level().getGameTime();
            
            int startX = config.getClassAbilities().getAbsoluteX(screenWidth);
            int startY = config.getClassAbilities().getAbsoluteY(screenHeight);
            float scale = config.getClassAbilities().getScale();
            
            // Apply scale
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(startX, startY, 0);
            guiGraphics.pose().scale(scale, scale, 1.0f);
            guiGraphics.pose().translate(-startX, -startY, 0);
            
            // Get dynamic key names
            String ability1Key = KeyBindings.ABILITY_KEY.getTranslatedKeyMessage().getString();
            String ability2Key = KeyBindings.ABILITY_2_KEY.getTranslatedKeyMessage().getString();
            String ability3Key = KeyBindings.ABILITY_3_KEY.getTranslatedKeyMessage().getString();
            String ability4Key = KeyBindings.ABILITY_4_KEY.getTranslatedKeyMessage().getString();
            
            renderAbilityCooldown(guiGraphics, startX, startY, ability1Key + " - Frost Aura", 
                ClientCooldownData.getAbility1Cooldown(), currentTime, 500, ClientCooldownData.isAbility1Unlocked());
            renderAbilityCooldown(guiGraphics, startX, startY + 20, ability2Key + " - Ice Shield", 
                ClientCooldownData.getAbility2Cooldown(), currentTime, 800, ClientCooldownData.isAbility2Unlocked());
            renderAbilityCooldown(guiGraphics, startX, startY + 40, ability3Key + " - Glacial Blast", 
                ClientCooldownData.getAbility3Cooldown(), currentTime, 1500, ClientCooldownData.isAbility3Unlocked());
            renderAbilityCooldown(guiGraphics, startX, startY + 60, ability4Key + " - Blizzard", 
                ClientCooldownData.getAbility4Cooldown(), currentTime, 1200, ClientCooldownData.isAbility4Unlocked());
            
            // Pops the Ice Age pose.
            guiGraphics.pose().popPose();
        }
        // Rabbit Fähigkeiten (für Rabbits)
        else if (abilityClass == PlayerClass.RABBIT) {
            // The Rabbit block is the only one whose second bar maximum is not a constant, and it
            // is the only one with a timed buff bar under the rows.
            long currentTime = player.level().getGameTime();
            
            int startX = config.getClassAbilities().getAbsoluteX(screenWidth);
            int startY = config.getClassAbilities().getAbsoluteY(screenHeight);
            float scale = config.getClassAbilities().getScale();
            
            // Apply scale
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(startX, startY, 0);
            guiGraphics.pose().scale(scale, scale, 1.0f);
            guiGraphics.pose().translate(-startX, -startY, 0);
            
            // Get dynamic key names
            String ability1Key = KeyBindings.ABILITY_KEY.getTranslatedKeyMessage().getString();
            String ability2Key = KeyBindings.ABILITY_2_KEY.getTranslatedKeyMessage().getString();
            String ability3Key = KeyBindings.ABILITY_3_KEY.getTranslatedKeyMessage().getString();
            // Of the rows below, Superiority takes its max from ClientCooldownData. `Math.max(1L,
            // …)` keeps that divisor at least 1, so the progress stays finite when the max is zero
            // or unset, and the cast narrows the long to the int parameter.
            String ability4Key = KeyBindings.ABILITY_4_KEY.getTranslatedKeyMessage().getString();
            
            // Rabbit-spezifische Cooldown-Zeiten
            renderAbilityCooldown(guiGraphics, startX, startY, ability1Key + " - Kick", 
                ClientCooldownData.getAbility1Cooldown(), currentTime, 200, ClientCooldownData.isAbility1Unlocked());  // 10s
            // Superiority uses its own max cooldown
            renderAbilityCooldown(guiGraphics, startX, startY + 20, ability2Key + " - Superiority", 
                ClientCooldownData.getAbility2Cooldown(), currentTime, (int) Math.max(1L, ClientCooldownData.getAbility2MaxCooldown()), ClientCooldownData.isAbility2Unlocked());
            renderAbilityCooldown(guiGraphics, startX, startY + 40, ability3Key + " - Earthquake", 
                ClientCooldownData.getAbility3Cooldown(), currentTime, 800, ClientCooldownData.isAbility3Unlocked()); // 40s
            // Set Home's 100-tick max means a 5-second bar; 50 ticks left shows "2.5s" and a
            // half-filled bar.
            renderAbilityCooldown(guiGraphics, startX, startY + 60, ability4Key + " - Set Home", 
                ClientCooldownData.getAbility4Cooldown(), currentTime, 100, ClientCooldownData.isAbility4Unlocked()); // 5s
            
            // Show Lucky Rush active bar
            if (ClientCooldownData.isCarrotRushActive()) {
                // Lucky Rush appears at +80 only while ClientCooldownData reports it active; its
                // own panel spans startY+78 to startY+96.
                renderLuckyRushBar(guiGraphics, startX, startY + 80, currentTime);
            }
            
            // Pops the Rabbit pose after the optional Lucky Rush bar.
            guiGraphics.pose().popPose();
        }
        // Lord of the Burning Skies Fähigkeiten
        else if (abilityClass == PlayerClass.LORD_OF_THE_BURNING_SKIES) {
            // For Wrath's 2400-tick max, 1200 ticks left gives "60.0s" and a bar at 0.5 progress,
            // 78 of 156 pixels.
            long currentTime = player.level().getGameTime();
            
            int startX = config.getClassAbilities().getAbsoluteX(screenWidth);
            int startY = config.getClassAbilities().getAbsoluteY(screenHeight);
            float scale = config.getClassAbilities().getScale();
            
            // Apply scale
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(startX, startY, 0);
            guiGraphics.pose().scale(scale, scale, 1.0f);
            guiGraphics.pose().translate(-startX, -startY, 0);
            
            // Get dynamic key names
            String ability1Key = KeyBindings.ABILITY_KEY.getTranslatedKeyMessage().getString();
            String ability2Key = KeyBindings.ABILITY_2_KEY.getTranslatedKeyMessage().getString();
            String ability3Key = KeyBindings.ABILITY_3_KEY.getTranslatedKeyMessage().getString();
            String ability4Key = KeyBindings.ABILITY_4_KEY.getTranslatedKeyMessage().getString();
            
            // LBS-spezifische Cooldown-Zeiten
            renderAbilityCooldown(guiGraphics, startX, startY, ability1Key + " - Lightning", 
                ClientCooldownData.getAbility1Cooldown(), currentTime, 160, ClientCooldownData.isAbility1Unlocked());  // 8s
            renderAbilityCooldown(guiGraphics, startX, startY + 20, ability2Key + " - Thunder", 
                ClientCooldownData.getAbility2Cooldown(), currentTime, 400, ClientCooldownData.isAbility2Unlocked());  // 20s
            renderAbilityCooldown(guiGraphics, startX, startY + 40, ability3Key + " - Laser", 
                ClientCooldownData.getAbility3Cooldown(), currentTime, 800, ClientCooldownData.isAbility3Unlocked()); // 40s
            renderAbilityCooldown(guiGraphics, startX, startY + 60, ability4Key + " - Wrath", 
                ClientCooldownData.getAbility4Cooldown(), currentTime, 2400, ClientCooldownData.isAbility4Unlocked()); // 120s
            
            // Pops the Lord of the Burning Skies pose.
            guiGraphics.pose().popPose();
        }
        // Krystell Fähigkeiten
        else if (abilityClass == PlayerClass.KRYSTELL) {
            // Krystell maxima 140, 320, 600 and 1000 ticks map to 7, 16, 30 and 50 seconds, as the
            // row notes state.
            long currentTime = player.level().getGameTime();
            
            int startX = config.getClassAbilities().getAbsoluteX(screenWidth);
            int startY = config.getClassAbilities().getAbsoluteY(screenHeight);
            float scale = config.getClassAbilities().getScale();
            
            // Apply scale
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(startX, startY, 0);
            guiGraphics.pose().scale(scale, scale, 1.0f);
            guiGraphics.pose().translate(-startX, -startY, 0);
            
            // Get dynamic key names
            String ability1Key = KeyBindings.ABILITY_KEY.getTranslatedKeyMessage().getString();
            String ability2Key = KeyBindings.ABILITY_2_KEY.getTranslatedKeyMessage().getString();
            String ability3Key = KeyBindings.ABILITY_3_KEY.getTranslatedKeyMessage().getString();
            String ability4Key = KeyBindings.ABILITY_4_KEY.getTranslatedKeyMessage().getString();
            
            // Krystell-spezifische Cooldown-Zeiten
            renderAbilityCooldown(guiGraphics, startX, startY, ability1Key + " - Force Push", 
                ClientCooldownData.getAbility1Cooldown(), currentTime, 140, ClientCooldownData.isAbility1Unlocked());  // 7s
            renderAbilityCooldown(guiGraphics, startX, startY + 20, ability2Key + " - Pull", 
                ClientCooldownData.getAbility2Cooldown(), currentTime, 320, ClientCooldownData.isAbility2Unlocked());  // 16s
            renderAbilityCooldown(guiGraphics, startX, startY + 40, ability3Key + " - Shred", 
                ClientCooldownData.getAbility3Cooldown(), currentTime, 600, ClientCooldownData.isAbility3Unlocked()); // 30s
            renderAbilityCooldown(guiGraphics, startX, startY + 60, ability4Key + " - Frenzy", 
                ClientCooldownData.getAbility4Cooldown(), currentTime, 1000, ClientCooldownData.isAbility4Unlocked()); // 50s
            
            // Pops the Krystell pose.
            guiGraphics.pose().popPose();
        }
        // Lich Zen Fähigkeiten
        else if (abilityClass == PlayerClass.LICH_ZEN) {
            // The Lich Zen branch is the only one that uses the nine-argument row overload, so
            // each row can be replaced by a disabled panel.
            long currentTime = player.level().getGameTime();
            
            int startX = config.getClassAbilities().getAbsoluteX(screenWidth);
            int startY = config.getClassAbilities().getAbsoluteY(screenHeight);
            float scale = config.getClassAbilities().getScale();
            
            // Apply scale
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(startX, startY, 0);
            guiGraphics.pose().scale(scale, scale, 1.0f);
            guiGraphics.pose().translate(-startX, -startY, 0);
            
            // Get dynamic key names
            String ability1Key = KeyBindings.ABILITY_KEY.getTranslatedKeyMessage().getString();
            String ability2Key = KeyBindings.ABILITY_2_KEY.getTranslatedKeyMessage().getString();
            String ability3Key = KeyBindings.ABILITY_3_KEY.getTranslatedKeyMessage().getString();
            String ability4Key = KeyBindings.ABILITY_4_KEY.getTranslatedKeyMessage().getString();
            
            // Check self-contact passives
            boolean skillDisabledBySC1 = ClientCooldownData.isLichZenSelfContactActive(1); // SC1: No Ability 3/4
            boolean skillDisabledBySC2 = ClientCooldownData.isLichZenSelfContactActive(2); // SC2: Soul Count disabled
            // A true flag makes the nine-argument overload draw a [DISABLED] panel and return
            // before lock or cooldown state is looked at. Disabled therefore outranks both locked
            // and ready.
            boolean skillDisabledBySC3 = ClientCooldownData.isLichZenSelfContactActive(3); // SC3: No Ability 1/2
            
            // Lich Zen-spezifische Cooldown-Zeiten (mit Self-Contact Overlays)
            renderAbilityCooldown(guiGraphics, startX, startY, ability1Key + " - Skeletons", 
                ClientCooldownData.getAbility1Cooldown(), currentTime, 400, ClientCooldownData.isAbility1Unlocked(), skillDisabledBySC3);
            // Both of the first two rows hang off the same flag, so they switch to disabled
            // together; the same holds for rows three and four.
            renderAbilityCooldown(guiGraphics, startX, startY + 20, ability2Key + " - Phantoms", 
                ClientCooldownData.getAbility2Cooldown(), currentTime, 500, ClientCooldownData.isAbility2Unlocked(), skillDisabledBySC3);
            renderAbilityCooldown(guiGraphics, startX, startY + 40, ability3Key + " - Contract Offer", 
                ClientCooldownData.getAbility3Cooldown(), currentTime, 600, ClientCooldownData.isAbility3Unlocked(), skillDisabledBySC1);
            // Pact Amplify's 6000-tick max is 300 seconds; each bar pixel is then about 38 ticks.
            renderAbilityCooldown(guiGraphics, startX, startY + 60, ability4Key + " - Pact Amplify", 
                ClientCooldownData.getAbility4Cooldown(), currentTime, 6000, ClientCooldownData.isAbility4Unlocked(), skillDisabledBySC1);
            
            // Show Soul Count indicator at 90px from top
            renderLichZenSoulCount(guiGraphics, startX, startY + 90, 
                ClientCooldownData.getSoulCount(), skillDisabledBySC2);
            
            // Pops after the soul count panel, which is drawn at +90 inside this scaled pose.
            guiGraphics.pose().popPose();
        }
        // Lavadon Fähigkeiten
        else if (abilityClass == PlayerClass.LAVADON) {
            // The Lavadon ability labels depend on the mode stored in the attachment, so the first
            // three rows are renamed whenever that mode changes.
            long currentTime = player.level().getGameTime();
            
            int startX = config.getClassAbilities().getAbsoluteX(screenWidth);
            int startY = config.getClassAbilities().getAbsoluteY(screenHeight);
            float scale = config.getClassAbilities().getScale();
            
            // Apply scale
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(startX, startY, 0);
            guiGraphics.pose().scale(scale, scale, 1.0f);
            guiGraphics.pose().translate(-startX, -startY, 0);
            
            // Get dynamic key names
            String ability1Key = KeyBindings.ABILITY_KEY.getTranslatedKeyMessage().getString();
            String ability2Key = KeyBindings.ABILITY_2_KEY.getTranslatedKeyMessage().getString();
            String ability3Key = KeyBindings.ABILITY_3_KEY.getTranslatedKeyMessage().getString();
            String ability4Key = KeyBindings.ABILITY_4_KEY.getTranslatedKeyMessage().getString();
            
            // Get current mode from player data
            int currentMode = cap.getLavadonMode();
            
            // Mode-specific ability names
            String[] ability1Names = {"Fire Burst", "Fire Beam", "Nether Guard", "Enchant Buff"};
            // Each name array holds one entry per mode, indexed by the mode value read above. Mode
            // 1, for example, labels the rows "Fire Beam", "Fire Rain" and "Meteor Strike"; the
            // order matches modeNames in the mode indicator.
            String[] ability2Names = {"Fire Drain", "Fire Rain", "Blaze Summon", "Power Buff"};
            String[] ability3Names = {"Fire Detonate", "Meteor Strike", "Ghast Summon", "Shield Buff"};
            
            // Render ability cooldowns
            renderAbilityCooldown(guiGraphics, startX, startY, ability1Key + " - " + ability1Names[currentMode], 
                ClientCooldownData.getAbility1Cooldown(), currentTime, 80, ClientCooldownData.isAbility1Unlocked()); // 4s
            // Ability slots stay the same across modes; only the label text changes with
            // currentMode, and the cooldown values come from the same ClientCooldownData getters.
            renderAbilityCooldown(guiGraphics, startX, startY + 20, ability2Key + " - " + ability2Names[currentMode], 
                ClientCooldownData.getAbility2Cooldown(), currentTime, 200, ClientCooldownData.isAbility2Unlocked()); // 10s
            renderAbilityCooldown(guiGraphics, startX, startY + 40, ability3Key + " - " + ability3Names[currentMode], 
                ClientCooldownData.getAbility3Cooldown(), currentTime, 440, ClientCooldownData.isAbility3Unlocked()); // 22s
            // With a max of 0, the ready and remaining-time text still comes from cooldownEnd.
            // During a cooldown, though, dividing by zero drives progress to negative infinity,
            // and the bar stays empty through the fillWidth check.
            renderAbilityCooldown(guiGraphics, startX, startY + 60, ability4Key + " - Switch Mode", 
                ClientCooldownData.getAbility4Cooldown(), currentTime, 0, ClientCooldownData.isAbility4Unlocked()); // Instant
            
            // Render mode indicator
            renderLavadonModeIndicator(guiGraphics, startX, startY + 85, currentMode, ability4Key);
            
            // Pops after the mode indicator, which sits at +85 just like the Portal Demon form
            // preview.
            guiGraphics.pose().popPose();
        }
        // Time Dragon Fähigkeiten
        else if (abilityClass == PlayerClass.TIME_DRAGON) {
            // Time Dragon rows use fixed maxima; the Warp charge panel is added only while Warp is
            // active at the current tick.
            long currentTime = player.level().getGameTime();
            
            int startX = config.getClassAbilities().getAbsoluteX(screenWidth);
            int startY = config.getClassAbilities().getAbsoluteY(screenHeight);
            float scale = config.getClassAbilities().getScale();
            
            // Apply scale
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(startX, startY, 0);
            guiGraphics.pose().scale(scale, scale, 1.0f);
            guiGraphics.pose().translate(-startX, -startY, 0);
            
            // Get dynamic key names
            String ability1Key = KeyBindings.ABILITY_KEY.getTranslatedKeyMessage().getString();
            String ability2Key = KeyBindings.ABILITY_2_KEY.getTranslatedKeyMessage().getString();
            String ability3Key = KeyBindings.ABILITY_3_KEY.getTranslatedKeyMessage().getString();
            String ability4Key = KeyBindings.ABILITY_4_KEY.getTranslatedKeyMessage().getString();
            
            // Render ability cooldowns
            renderAbilityCooldown(guiGraphics, startX, startY, ability1Key + " - Slow Time", 
                ClientCooldownData.getAbility1Cooldown(), currentTime, 520, ClientCooldownData.isAbility1Unlocked());
            renderAbilityCooldown(guiGraphics, startX, startY + 20, ability2Key + " - Reversal", 
                ClientCooldownData.getAbility2Cooldown(), currentTime, 240, ClientCooldownData.isAbility2Unlocked());
            renderAbilityCooldown(guiGraphics, startX, startY + 40, ability3Key + " - Time Delay", 
                ClientCooldownData.getAbility3Cooldown(), currentTime, 1200, ClientCooldownData.isAbility3Unlocked());
            renderAbilityCooldown(guiGraphics, startX, startY + 60, ability4Key + " - Warp", 
                ClientCooldownData.getAbility4Cooldown(), currentTime, 1300, ClientCooldownData.isAbility4Unlocked());
            
            // Show Warp charges if active
            if (ClientCooldownData.isWarpActiveNow(currentTime)) {
                // `isWarpActiveNow` receives the same tick value as the rows, so the charge panel
                // appears and disappears on game ticks, not on wall-clock time.
                renderWarpCharges(guiGraphics, startX, startY + 85, ClientCooldownData.getWarpCharges());
            }
            
            // Pops the Time Dragon pose.
            guiGraphics.pose().popPose();
        }
        // Void Lord Fähigkeiten
        else if (abilityClass == PlayerClass.VOID_LORD) {
            // Same push, scale, four rows and pop sequence as the branches above, with no extra
            // panel below the rows.
            long currentTime = player.level().getGameTime();
            
            int startX = config.getClassAbilities().getAbsoluteX(screenWidth);
            int startY = config.getClassAbilities().getAbsoluteY(screenHeight);
            float scale = config.getClassAbilities().getScale();
            
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(startX, startY, 0);
            guiGraphics.pose().scale(scale, scale, 1.0f);
            guiGraphics.pose().translate(-startX, -startY, 0);
            
            String ability1Key = KeyBindings.ABILITY_KEY.getTranslatedKeyMessage().getString();
            String ability2Key = KeyBindings.ABILITY_2_KEY.getTranslatedKeyMessage().getString();
            String ability3Key = KeyBindings.ABILITY_3_KEY.getTranslatedKeyMessage().getString();
            String ability4Key = KeyBindings.ABILITY_4_KEY.getTranslatedKeyMessage().getString();
            
            renderAbilityCooldown(guiGraphics, startX, startY, ability1Key + " - Void Pull", 
                ClientCooldownData.getAbility1Cooldown(), currentTime, 300, ClientCooldownData.isAbility1Unlocked());
            renderAbilityCooldown(guiGraphics, startX, startY + 20, ability2Key + " - Void Strike", 
                ClientCooldownData.getAbility2Cooldown(), currentTime, 340, ClientCooldownData.isAbility2Unlocked());
            renderAbilityCooldown(guiGraphics, startX, startY + 40, ability3Key + " - Void Blast", 
                ClientCooldownData.getAbility3Cooldown(), currentTime, 800, ClientCooldownData.isAbility3Unlocked());
            renderAbilityCooldown(guiGraphics, startX, startY + 60, ability4Key + " - Void Escape", 
                ClientCooldownData.getAbility4Cooldown(), currentTime, 1500, ClientCooldownData.isAbility4Unlocked());
            
            // Pops the Void Lord pose.
            guiGraphics.pose().popPose();
        }
        // World Eater Fähigkeiten
        else if (abilityClass == PlayerClass.WORLD_EATER) {
            // World Eater also draws only its four rows; War Mode's 2400-tick max is 120 seconds.
            long currentTime = player.level().getGameTime();
            
            int startX = config.getClassAbilities().getAbsoluteX(screenWidth);
            int startY = config.getClassAbilities().getAbsoluteY(screenHeight);
            float scale = config.getClassAbilities().getScale();
            
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(startX, startY, 0);
            guiGraphics.pose().scale(scale, scale, 1.0f);
            guiGraphics.pose().translate(-startX, -startY, 0);
            
            String ability1Key = KeyBindings.ABILITY_KEY.getTranslatedKeyMessage().getString();
            String ability2Key = KeyBindings.ABILITY_2_KEY.getTranslatedKeyMessage().getString();
            String ability3Key = KeyBindings.ABILITY_3_KEY.getTranslatedKeyMessage().getString();
            String ability4Key = KeyBindings.ABILITY_4_KEY.getTranslatedKeyMessage().getString();
            
            renderAbilityCooldown(guiGraphics, startX, startY, ability1Key + " - Consume", 
                ClientCooldownData.getAbility1Cooldown(), currentTime, 440, ClientCooldownData.isAbility1Unlocked());
            renderAbilityCooldown(guiGraphics, startX, startY + 20, ability2Key + " - Exchange", 
                ClientCooldownData.getAbility2Cooldown(), currentTime, 760, ClientCooldownData.isAbility2Unlocked());
            renderAbilityCooldown(guiGraphics, startX, startY + 40, ability3Key + " - Roar", 
                ClientCooldownData.getAbility3Cooldown(), currentTime, 1200, ClientCooldownData.isAbility3Unlocked());
            renderAbilityCooldown(guiGraphics, startX, startY + 60, ability4Key + " - War Mode", 
                ClientCooldownData.getAbility4Cooldown(), currentTime, 2400, ClientCooldownData.isAbility4Unlocked());
            
            // Pops the World Eater pose; this is the last branch, so a class not listed here draws
            // no class block.
            guiGraphics.pose().popPose();
        }
    }

    /**
     * Render the Lich Zen Soul Count indicator
     */
    private void renderLichZenSoulCount(GuiGraphics guiGraphics, int x, int y, int soulCount, boolean scDisabled) {
        Minecraft minecraft = Minecraft.getInstance();
        
        // HUD Color
        UIConfig config = UIConfig.getInstance();
        // The class section colour both tints the panel gradient and is blended into each text
        // colour below.
        int hudColor = config.getClassAbilities().getColor();
        
        // When disabled, the method shows a greyed label and a [DISABLED] tag, then returns before
        // any count, colour tier or progress bar is worked out.
        if (scDisabled) {
            // DISABLED by SC2
            drawGradientPanel(guiGraphics, x - 2, y - 2, 160, 18, 0xC0332211, 0xC0221100, hudColor);
            
            // The icon and label use 40 percent of the HUD colour with full alpha; dimColor
            // returns bare RGB, so the alpha byte is added here.
            guiGraphics.drawString(minecraft.font, "✦", x + 2, y + 2, 0xFF000000 | dimColor(hudColor, 0.4f));
            guiGraphics.drawString(minecraft.font, "Soul Count:", x + 12, y + 2, 
                0xFF000000 | dimColor(hudColor, 0.4f));
            guiGraphics.drawString(minecraft.font, "[DISABLED]", x + 90, y + 2, 
                0xFF000000 | blendColors(0xFF6600, hudColor, 0.7f));
            // Returning here keeps the disabled panel free of the count and bar.
            return;
        }
        
        // Determine max soul count (200 with SC1, otherwise 100)
        int maxSoulCount = ClientCooldownData.isLichZenSelfContactActive(1) ? 200 : 100;
        
        // Panel dimensions
        int panelWidth = 160;
        // An 18-unit panel drawn from y-2 covers the text row at y+2 and the bar at y+12 to y+16.
        int panelHeight = 18;
        
        // Color based on soul count
        int startColor, endColor, textColor;
        // Tiers are tested top down and the first match wins. With a max of 100, 100 souls gets
        // the pink pulse. With a max of 200, the same 100 souls falls through to the 75-plus gold
        // tier.
        if (soulCount >= maxSoulCount) {
            // MAX - Pink glow
            startColor = 0xC0331133;
            endColor = 0xC0110022;
            // The pulse swings between 0.6 and 1.0, giving text alpha from 153 to 255, driven by
            // wall-clock milliseconds rather than game ticks.
            float pulse = (float) Math.sin(System.currentTimeMillis() * 0.003) * 0.2f + 0.8f;
            int baseColor = blendColors(0xFF44FF, hudColor, 0.7f);
            // blendColors leaves the top byte zero, so shifting the pulse into bits 24 to 31 and
            // ORing gives a full ARGB value.
            textColor = (int)(pulse * 255) << 24 | baseColor;
        } else if (soulCount >= 75) {
            // 75+ souls - Gold
            startColor = 0xC0332211;
            endColor = 0xC0221100;
            // 0xFF000000 sets full opacity on the blended RGB; the fixed tiers do not pulse.
            textColor = 0xFF000000 | blendColors(0xFFDD00, hudColor, 0.6f);
        } else if (soulCount >= 50) {
            // 50+ souls - Cyan
            startColor = 0xC0113322;
            endColor = 0xC0002211;
            textColor = 0xFF000000 | blendColors(0x00DDFF, hudColor, 0.6f);
        } else if (soulCount >= 25) {
            // 25+ souls - Blue
            startColor = 0xC0112233;
            endColor = 0xC0001122;
            textColor = 0xFF000000 | blendColors(0x4488FF, hudColor, 0.6f);
        } else {
            // Below 25 souls - Gray
            startColor = 0xC0222222;
            endColor = 0xC0111111;
            // The lowest tier blends only 50 percent toward the HUD colour, while the other tiers
            // use 60 or 70 percent.
            textColor = 0xFF000000 | blendColors(0x888888, hudColor, 0.5f);
        }
        
        // Draw panel
        drawGradientPanel(guiGraphics, x - 2, y - 2, panelWidth, panelHeight, startColor, endColor, hudColor);
        
        // Draw soul icon and text
        guiGraphics.drawString(minecraft.font, "✦", x + 2, y + 2, textColor);
        // The icon and label share the tier colour, so the whole line changes colour when a
        // threshold is crossed.
        guiGraphics.drawString(minecraft.font, "Soul Count:", x + 12, y + 2, textColor);
        
        // Draw soul count
        String soulText = soulCount + "/" + maxSoulCount;
        // The count is shown against the active maximum, for example "150/200" when the 200
        // maximum applies.
        guiGraphics.drawString(minecraft.font, soulText, x + 100, y + 2, textColor);
        
        // Progress bar
        int progressBarWidth = 156;
        int progressBarHeight = 4;
        int progressBarX = x;
        // The bar is 156 wide starting at x, inside the 160-wide panel that starts at x-2, leaving
        // 2 units of panel on each side.
        int progressBarY = y + 12;
        
        // Background
        guiGraphics.fill(progressBarX, progressBarY, progressBarX + progressBarWidth, progressBarY + progressBarHeight, 0xFF222222);
        // The bar is drawn as a dark base, then a lighter top row and a black bottom row over it
        // to give a bevel.
        guiGraphics.fill(progressBarX, progressBarY, progressBarX + progressBarWidth, progressBarY + 1, 0xFF444444);
        guiGraphics.fill(progressBarX, progressBarY + progressBarHeight - 1, progressBarX + progressBarWidth, progressBarY + progressBarHeight, 0xFF000000);
        
        // Progress
        float progressRatio = (float) soulCount / maxSoulCount;
        // The fill is proportional to count over max. For example, 50 of 100 gives 0.5 and 78
        // pixels, and 25 of 200 gives 19 pixels.
        int fillWidth = (int)(progressBarWidth * progressRatio);
        
        // Gradient based on soul count
        for (int i = 0; i < fillWidth; i++) {
            // Colour depends on position across the full 156-pixel width, not on the fill, so each
            // pixel keeps its colour as the bar grows. A half bar shows purple through magenta
            // into early orange.
            float ratio = (float) i / progressBarWidth;
            int color = getSoulCountColor(ratio);
            // Each pixel column is a separate one-pixel-wide fill, so a full bar issues 156 fills
            // per frame.
            guiGraphics.fill(progressBarX + i, progressBarY, progressBarX + i + 1, progressBarY + progressBarHeight, color);
        }
        
        // Add shine effect
        int shineColor = 0x40FFFFFF;
        // The translucent white shine covers only the filled part of the top row.
        guiGraphics.fill(progressBarX, progressBarY, progressBarX + fillWidth, progressBarY + 1, shineColor);
    }
    
    /**
     * Get color for soul count based on ratio (0.0 = empty, 1.0 = full)
     */
    private int getSoulCountColor(float ratio) {
        // Three bands split at 0.33 and 0.66, each mapping its slice of ratio to an interpolation
        // factor from 0 to 1.
        if (ratio < 0.33f) {
            // 0-33% - Purple to Magenta
            float factor = ratio / 0.33f;
            // For example, a ratio of 0.165 gives a factor of 0.5, halfway between the purple and
            // magenta end points.
            return 0xFF000000 | interpolateColor(0x8800FF, 0xFF00FF, factor);
        } else if (ratio < 0.66f) {
            // 33-66% - Magenta to Orange
            float factor = (ratio - 0.33f) / 0.33f;
            // For example, a ratio of 0.5 gives a factor of about 0.515, just past the midpoint
            // from magenta to orange.
            return 0xFF000000 | interpolateColor(0xFF00FF, 0xFF8800, factor);
        } else {
            // 66-100% - Orange to Yellow
            float factor = (ratio - 0.66f) / 0.34f;
            // The last band divides by 0.34 so that a ratio of 1.0 reaches a factor of exactly 1,
            // pure yellow.
            return 0xFF000000 | interpolateColor(0xFF8800, 0xFFFF00, factor);
        }
    }
    
    /**
     * Interpolate between two RGB colors
     */
    private int interpolateColor(int color1, int color2, float ratio) {
        // Only the RGB bytes are read; any alpha in the inputs is ignored, and callers add it
        // back.
        int r1 = (color1 >> 16) & 0xFF;
        int g1 = (color1 >> 8) & 0xFF;
        int b1 = color1 & 0xFF;
        
        int r2 = (color2 >> 16) & 0xFF;
        int g2 = (color2 >> 8) & 0xFF;
        int b2 = color2 & 0xFF;
        
        // Each channel is linear and truncated toward zero. Between 0x8800FF and 0xFF00FF at 0.5,
        // red is (136 + 255) / 2 = 195.5, which truncates to 195, giving 0xC300FF.
        int r = (int) (r1 * (1.0f - ratio) + r2 * ratio);
        int g = (int) (g1 * (1.0f - ratio) + g2 * ratio);
        int b = (int) (b1 * (1.0f - ratio) + b2 * ratio);
        
        // Returns RGB with a zero alpha byte, which is why each caller ORs in 0xFF000000.
        return (r << 16) | (g << 8) | b;
    }

    /**
     * A shorthand that passes isUnlocked as true, so a row drawn through it can show cooling or
     * ready but never locked.
     */
    private void renderAbilityCooldown(GuiGraphics guiGraphics, int x, int y, String abilityName,
                                      long cooldownEnd, long currentTime, int maxCooldownTicks) {
        renderAbilityCooldown(guiGraphics, x, y, abilityName, cooldownEnd, currentTime, maxCooldownTicks, true);
    }
    
    /**
     * Checks the disabled flag before delegating, so a disabled row hides both lock state and
     * cooldown; when the flag is false it behaves exactly like the eight-argument overload.
     */
    private void renderAbilityCooldown(GuiGraphics guiGraphics, int x, int y, String abilityName,
                                      long cooldownEnd, long currentTime, int maxCooldownTicks, boolean isUnlocked, boolean scDisabled) {
        // Override with self-contact disabled styling
        if (scDisabled) {
            Minecraft minecraft = Minecraft.getInstance();
            
            // HUD Color
            UIConfig config = UIConfig.getInstance();
            // Reads the class section colour again, since this overload can be reached without the
            // caller passing a colour.
            int hudColor = config.getClassAbilities().getColor();
            
            // DISABLED BY SELF-CONTACT
            int panelWidth = 160;
            int panelHeight = 18;
            
            // Uses the same brown gradient as the disabled soul count panel, so all panels
            // switched off by the flags look alike.
            drawGradientPanel(guiGraphics, x - 2, y - 2, panelWidth, panelHeight, 0xC0332211, 0xC0221100, hudColor);
            
            // Draw ability name (dimmed)
            int dimmedColor = dimColor(hudColor, 0.4f);
            // The name is dimmed to 40 percent of the HUD colour; with a white HUD that is
            // 0x666666.
            guiGraphics.drawString(minecraft.font, abilityName, x + 2, y + 2, 0xFF000000 | dimmedColor);
            
            // Draw disabled text
            String disabledText = "[DISABLED]";
            // The tag sits at x+90, the column the locked tag uses, with orange blended 70 percent
            // toward the HUD colour.
            guiGraphics.drawString(minecraft.font, disabledText, x + 90, y + 2, 
                0xFF000000 | blendColors(0xFF6600, hudColor, 0.7f)); // Orange with theme blend
            // Returning here skips the unlocked and cooldown logic entirely.
            return;
        }
        
        // Call normal render method
        renderAbilityCooldown(guiGraphics, x, y, abilityName, cooldownEnd, currentTime, maxCooldownTicks, isUnlocked);
    }
    
    /**
     * Picks one of three states in a fixed order: locked, then cooling, then ready. A locked
     * ability with a pending cooldown still shows [LOCKED], and no bar is drawn.
     */
    private void renderAbilityCooldown(GuiGraphics guiGraphics, int x, int y, String abilityName,
                                      long cooldownEnd, long currentTime, int maxCooldownTicks, boolean isUnlocked) {
        Minecraft minecraft = Minecraft.getInstance();
        
        // HUD Color
        UIConfig config = UIConfig.getInstance();
        // The same class section colour tints every row, so a single config change recolours all
        // four rows together.
        int hudColor = config.getClassAbilities().getColor();
        
        // Verbesserte UI mit Gradient-Hintergrund
        int panelWidth = 160;
        // A 160 by 18 panel drawn from (x-2, y-2) holds the text line at y+2 and the bar at y+12.
        int panelHeight = 18;
        
        // Hintergrund basierend auf Status
        if (!isUnlocked) {
            // GESPERRT - Dunkelroter Hintergrund
            drawGradientPanel(guiGraphics, x - 2, y - 2, panelWidth, panelHeight, 0xC0331111, 0xC0110000, hudColor);
            
            // Draw ability name (dimmed)
            int dimmedColor = dimColor(hudColor, 0.4f);
            // The dimmed name uses dimColor at 0.4; for a HUD colour of 0x80C0FF that is 0x334C66.
            guiGraphics.drawString(minecraft.font, abilityName, x + 2, y + 2, 0xFF000000 | dimmedColor);
            
            // Draw locked icon or text
            String lockedText = "[LOCKED]";
            // Red is blended 70 percent toward the HUD colour, so under a blue theme the tag leans
            // blue.
            guiGraphics.drawString(minecraft.font, lockedText, x + 90, y + 2, 
                0xFF000000 | blendColors(0xFF0000, hudColor, 0.7f)); // Red with theme blend
            return;
        }
        
        // The comparison is strict, so the row switches to READY on the very tick that currentTime
        // reaches cooldownEnd. A zero or past end value also counts as ready.
        boolean onCooldown = cooldownEnd > currentTime;
        
        if (onCooldown) {
            // Im Cooldown - Dunkler Hintergrund
            drawGradientPanel(guiGraphics, x - 2, y - 2, panelWidth, panelHeight, 0xC0222222, 0xC0111111, hudColor);
            
            // Positive here, since onCooldown guarantees cooldownEnd is greater than currentTime.
            long remainingTicks = cooldownEnd - currentTime;
            // Ticks are turned into seconds at 20 per second, so 30 ticks shows as "1.5s" once
            // formatted with one decimal.
            float remainingSeconds = remainingTicks / 20.0f;
            // The float cast avoids integer division. For 40 ticks left of 160, progress is 1 -
            // 0.25 = 0.75, so the bar fills 117 pixels.
            float progress = 1.0f - ((float) remainingTicks / maxCooldownTicks);
            
            // Draw ability name
            int abilityNameColor = blendColors(0xFF8888, hudColor, 0.5f); // Hellrot mit Theme
            // The ability name turns light red, half blended with the HUD colour, for as long as
            // the cooldown runs.
            guiGraphics.drawString(minecraft.font, abilityName, x + 2, y + 2, 0xFF000000 | abilityNameColor);
            
            // Draw cooldown time with gradient effect
            String timeText = String.format("%.1fs", remainingSeconds);
            // This pulse ranges from 0.4 to 1.0, giving a timer alpha between 102 and 255, faster
            // than the ready pulse.
            float pulse = (float) Math.sin(System.currentTimeMillis() * 0.005) * 0.3f + 0.7f;
            int baseTimeColor = blendColors(0xFFAA00, hudColor, 0.6f); // Gold mit Theme
            // pulse × 255 stays within 0 to 255, so the shifted value fills only the alpha byte
            // before the OR.
            int timeColor = (int)(pulse * 255) << 24 | baseTimeColor;
            // The timer sits at x+100, right of the name, which starts at x+2.
            guiGraphics.drawString(minecraft.font, timeText, x + 100, y + 2, timeColor);
            
            // Besserer Progress bar
            int progressBarWidth = 156;
            int progressBarHeight = 4;
            int progressBarX = x;
            int progressBarY = y + 12;
            
            // Progress bar background
            guiGraphics.fill(progressBarX, progressBarY, progressBarX + progressBarWidth, progressBarY + progressBarHeight, 0xFF222222);
            // The highlight and shadow rows are drawn over the dark base before the fill, and the
            // fill then covers them.
            guiGraphics.fill(progressBarX, progressBarY, progressBarX + progressBarWidth, progressBarY + 1, 0xFF444444); // Highlight
            guiGraphics.fill(progressBarX, progressBarY + progressBarHeight - 1, progressBarX + progressBarWidth, progressBarY + progressBarHeight, 0xFF000000); // Shadow
            
            // Progress fill with gradient
            int fillWidth = (int)(progressBarWidth * progress);
            // The gradient colours the fill so its right end matches the current progress; see
            // drawProgressGradient.
            drawProgressGradient(guiGraphics, progressBarX, progressBarY, fillWidth, progressBarHeight, progress);
            
        } else {
            // Bereit - Grüner Hintergrund
            drawGradientPanel(guiGraphics, x - 2, y - 2, panelWidth, panelHeight, 0xC0113311, 0xC0002200, hudColor);
            
            // Ability name
            float pulse = (float) Math.sin(System.currentTimeMillis() * 0.003) * 0.2f + 0.8f;
            // The ready pulse ranges from 0.6 to 1.0. The green is blended 70 percent toward the
            // HUD colour, so a white HUD gives roughly 0xCCFFCC.
            int baseGreenColor = blendColors(0x55FF55, hudColor, 0.7f); // Grün mit Theme-Mix
            int readyColor = (int)(pulse * 255) << 24 | baseGreenColor;
            
            // Draw pulsing green dot + text
            guiGraphics.drawString(minecraft.font, "●", x + 2, y + 2, readyColor);
            // The name is shifted to x+12 to make room for the dot and is drawn at full alpha,
            // while the dot and READY pulse.
            guiGraphics.drawString(minecraft.font, abilityName, x + 12, y + 2, 0xFF000000 | baseGreenColor);
            // READY sits at x+110, further right than the cooldown timer's x+100.
            guiGraphics.drawString(minecraft.font, "READY", x + 110, y + 2, readyColor);
        }
    }
    
    /**
     * Maps progress to a red, yellow, green ramp with full alpha; the two halves meet at yellow,
     * 0xFFFFFF00, at 0.5.
     */
    private int getProgressColor(float progress) {
        // Von Rot (0%) über Gelb (50%) zu Grün (100%)
        if (progress < 0.5f) {
            // Rot zu Gelb
            float t = progress * 2;
            // Red stays at 255 while green rises. Progress 0.25 gives t 0.5 and green 127, so the
            // colour is 0xFFFF7F00.
            return 0xFFFF0000 | ((int)(255 * t) << 8);
        } else {
            // Gelb zu Grün
            float t = (progress - 0.5f) * 2;
            // Green stays at 255 while red falls. Progress 0.75 gives t 0.5 and red 127, so the
            // colour is 0xFF7FFF00.
            return 0xFF000000 | ((int)(255 * (1 - t)) << 16) | 0x00FF00;
        }
    }
    
    /**
     * The same layout as the core row but without a locked state. It uses a narrower 140 panel and
     * 136 bar, a fixed 60-tick maximum, and the universal section colour.
     */
    private void renderDashCooldown(GuiGraphics guiGraphics, int x, int y, String abilityName, 
                                   long cooldownEnd, long currentTime) {
        Minecraft minecraft = Minecraft.getInstance();
        
        // HUD Color
        UIConfig config = UIConfig.getInstance();
        // Dash uses the universal colour, so it can be themed apart from the class rows.
        int hudColor = config.getUniversalAbilities().getColor();
        
        // Verbesserte Dash UI
        int panelWidth = 140;
        int panelHeight = 18;
        
        // This uses the same strict comparison as the class rows: a cooldown end equal to the
        // current tick is shown as ready.
        boolean onCooldown = cooldownEnd > currentTime;
        
        if (onCooldown) {
            // Im Cooldown - Dunkler Hintergrund
            drawGradientPanel(guiGraphics, x - 2, y - 2, panelWidth, panelHeight, 0xC0222222, 0xC0111111, hudColor);
            
            long remainingTicks = cooldownEnd - currentTime;
            float remainingSeconds = remainingTicks / 20.0f;
            // The 60-tick maximum is hard-coded here rather than passed in. For example, 15 ticks
            // left gives progress 0.75 and a fill of 102 of 136 pixels.
            float progress = 1.0f - ((float) remainingTicks / 60); // 60 ticks max
            
            // Draw ability name
            int abilityNameColor = blendColors(0xFF8888, hudColor, 0.5f); // Hellrot mit Theme
            guiGraphics.drawString(minecraft.font, abilityName, x + 2, y + 2, 0xFF000000 | abilityNameColor);
            
            // Draw cooldown time with gradient effect
            String timeText = String.format("%.1fs", remainingSeconds);
            float pulse = (float) Math.sin(System.currentTimeMillis() * 0.005) * 0.3f + 0.7f;
            int baseTimeColor = blendColors(0xFFAA00, hudColor, 0.6f); // Gold mit Theme
            int timeColor = (int)(pulse * 255) << 24 | baseTimeColor;
            // The timer sits at x+80 because the dash panel is 20 units narrower than a class row.
            guiGraphics.drawString(minecraft.font, timeText, x + 80, y + 2, timeColor);
            
            // Progress bar
            int progressBarWidth = 136;
            // This 4-unit bar at y+12 ends at y+16, the bottom edge of the 18-unit panel drawn
            // from y-2.
            int progressBarHeight = 4;
            int progressBarX = x;
            int progressBarY = y + 12;
            
            // Progress bar background
            guiGraphics.fill(progressBarX, progressBarY, progressBarX + progressBarWidth, progressBarY + progressBarHeight, 0xFF222222);
            guiGraphics.fill(progressBarX, progressBarY, progressBarX + progressBarWidth, progressBarY + 1, 0xFF444444); // Highlight
            guiGraphics.fill(progressBarX, progressBarY + progressBarHeight - 1, progressBarX + progressBarWidth, progressBarY + progressBarHeight, 0xFF000000); // Shadow
            
            // Progress fill with gradient
            int fillWidth = (int)(progressBarWidth * progress);
            // The gradient routine is shared with the class rows, so dash colours also run from
            // red to green by progress.
            drawProgressGradient(guiGraphics, progressBarX, progressBarY, fillWidth, progressBarHeight, progress);
            
        } else {
            // Bereit - Grüner Hintergrund
            drawGradientPanel(guiGraphics, x - 2, y - 2, panelWidth, panelHeight, 0xC0113311, 0xC0002200, hudColor);
            
            // Ability name
            float pulse = (float) Math.sin(System.currentTimeMillis() * 0.003) * 0.2f + 0.8f;
            int baseGreenColor = blendColors(0x55FF55, hudColor, 0.7f); // Grün mit Theme-Mix
            int readyColor = (int)(pulse * 255) << 24 | baseGreenColor;
            
            // Draw pulsing green dot + text
            guiGraphics.drawString(minecraft.font, "●", x + 2, y + 2, readyColor);
            guiGraphics.drawString(minecraft.font, abilityName, x + 12, y + 2, 0xFF000000 | baseGreenColor);
            // READY sits at x+90 to fit inside the 140-wide dash panel.
            guiGraphics.drawString(minecraft.font, "READY", x + 90, y + 2, readyColor);
        }
    }
    
    /**
     * States are tested in order: landing cooldown, then a full cooldown with no jumps left, then
     * some jumps used, then all jumps available. The landing state wins even when jumps remain.
     */
    private void renderDoubleJumpInfo(GuiGraphics guiGraphics, int x, int y, String abilityName,
                                     int remainingJumps, int maxJumps, long cooldownEnd, 
                                     long landingCooldownEnd, long currentTime) {
        Minecraft minecraft = Minecraft.getInstance();
        
        // HUD Color
        UIConfig config = UIConfig.getInstance();
        // Double jump also uses the universal section colour, like dash.
        int hudColor = config.getUniversalAbilities().getColor();
        
        // Verbesserte Double Jump UI
        int panelWidth = 140;
        int panelHeight = 18;
        
        // Prüfe zuerst ob im Landing Cooldown
        if (landingCooldownEnd > currentTime) {
            // Landing Cooldown - Brauner Hintergrund
            drawGradientPanel(guiGraphics, x - 2, y - 2, panelWidth, panelHeight, 0xC0443311, 0xC0332200, hudColor);
            
            // This branch counts down to the landing end, and the jump count is not shown while it
            // lasts.
            long remainingTicks = landingCooldownEnd - currentTime;
            float remainingSeconds = remainingTicks / 20.0f;
            // The landing bar assumes 10 ticks. With 4 ticks left, progress is 0.6 and the fill is
            // 81 of 136 pixels.
            float progress = 1.0f - ((float) remainingTicks / 10); // 10 ticks max
            
            // Draw ability name
            int abilityNameColor = blendColors(0xFFCC88, hudColor, 0.5f); // Hellorange mit Theme
            guiGraphics.drawString(minecraft.font, abilityName, x + 2, y + 2, 0xFF000000 | abilityNameColor);
            
            // Draw landing cooldown with pulsing
            String timeText = String.format("Landing %.1fs", remainingSeconds);
            float pulse = (float) Math.sin(System.currentTimeMillis() * 0.008) * 0.3f + 0.7f;
            int baseTimeColor = blendColors(0xFFAA44, hudColor, 0.6f); // Orange mit Theme
            int timeColor = (int)(pulse * 255) << 24 | baseTimeColor;
            // The text starts at x+52, left of the usual x+80, because of the "Landing" prefix.
            guiGraphics.drawString(minecraft.font, timeText, x + 52, y + 2, timeColor);
            
            // Progress bar
            int progressBarWidth = 136;
            int progressBarHeight = 4;
            int progressBarX = x;
            int progressBarY = y + 12;
            
            guiGraphics.fill(progressBarX, progressBarY, progressBarX + progressBarWidth, progressBarY + progressBarHeight, 0xFF222222);
            guiGraphics.fill(progressBarX, progressBarY, progressBarX + progressBarWidth, progressBarY + 1, 0xFF444444);
            guiGraphics.fill(progressBarX, progressBarY + progressBarHeight - 1, progressBarX + progressBarWidth, progressBarY + progressBarHeight, 0xFF000000);
            
            int fillWidth = (int)(progressBarWidth * progress);
            // The landing state uses the same red-to-green gradient as the other cooldown bars.
            drawProgressGradient(guiGraphics, progressBarX, progressBarY, fillWidth, progressBarHeight, progress);
            
        } else {
            // Prüfe ob vollständiger Cooldown aktiv ist (0 Sprünge übrig)
            boolean onCooldown = (remainingJumps == 0 && cooldownEnd > currentTime);
            
            // Both conditions must hold. With zero jumps left but a cooldown end already past,
            // this falls through to the partial branch, which then shows "0/max" instead of a
            // timer.
            if (onCooldown) {
                // Vollständiger Cooldown - Dunkelroter Hintergrund
                drawGradientPanel(guiGraphics, x - 2, y - 2, panelWidth, panelHeight, 0xC0332222, 0xC0221111, hudColor);
                
                long remainingTicks = cooldownEnd - currentTime;
                float remainingSeconds = remainingTicks / 20.0f;
                // The full cooldown bar assumes 30 ticks. With 12 ticks left, progress is 0.6.
                float progress = 1.0f - ((float) remainingTicks / 30); // 30 ticks total
                
                // Draw ability name
                int abilityNameColor = blendColors(0xFF8888, hudColor, 0.5f); // Hellrot mit Theme
                guiGraphics.drawString(minecraft.font, abilityName, x + 2, y + 2, 0xFF000000 | abilityNameColor);
                
                // Draw cooldown time
                String timeText = String.format("%.1fs", remainingSeconds);
                float pulse = (float) Math.sin(System.currentTimeMillis() * 0.005) * 0.3f + 0.7f;
                int baseTimeColor = blendColors(0xFFAA00, hudColor, 0.6f); // Gold mit Theme
                int timeColor = (int)(pulse * 255) << 24 | baseTimeColor;
                // The timer sits at x+80, as on the dash row.
                guiGraphics.drawString(minecraft.font, timeText, x + 80, y + 2, timeColor);
                
                // Progress bar
                int progressBarWidth = 136;
                int progressBarHeight = 4;
                int progressBarX = x;
                int progressBarY = y + 12;
                
                guiGraphics.fill(progressBarX, progressBarY, progressBarX + progressBarWidth, progressBarY + progressBarHeight, 0xFF222222);
                guiGraphics.fill(progressBarX, progressBarY, progressBarX + progressBarWidth, progressBarY + 1, 0xFF444444);
                guiGraphics.fill(progressBarX, progressBarY + progressBarHeight - 1, progressBarX + progressBarWidth, progressBarY + progressBarHeight, 0xFF000000);
                
                int fillWidth = (int)(progressBarWidth * progress);
                // As elsewhere, a fill of zero or less draws nothing, because drawProgressGradient
                // returns early.
                drawProgressGradient(guiGraphics, progressBarX, progressBarY, fillWidth, progressBarHeight, progress);
                
            } else if (remainingJumps < maxJumps) {
                // Teilweise verfügbar - Brauner Hintergrund
                drawGradientPanel(guiGraphics, x - 2, y - 2, panelWidth, panelHeight, 0xC0332211, 0xC0221100, hudColor);
                
                // Jump indicators mit Animation
                float pulse = (float) Math.sin(System.currentTimeMillis() * 0.002) * 0.1f + 0.9f;
                // Reached when some but not all jumps remain. The pulse is subtle, 0.8 to 1.0, so
                // the icon and count shimmer only slightly.
                int baseJumpColor = blendColors(0xFFAA00, hudColor, 0.6f); // Gold mit Theme
                int jumpColor = (int)(pulse * 255) << 24 | baseJumpColor;
                
                // Draw position indicator
                guiGraphics.drawString(minecraft.font, "◆", x + 2, y + 2, jumpColor);
                guiGraphics.drawString(minecraft.font, abilityName, x + 12, y + 2, 0xFF000000 | baseJumpColor);
                
                // Jump count
                String jumpsText = remainingJumps + "/" + maxJumps;
                // The remaining count is shown against the maximum, for example "1/2" after one
                // jump.
                guiGraphics.drawString(minecraft.font, jumpsText, x + 90, y + 2, jumpColor);
                
            } else {
                // Voll verfügbar - Grüner Hintergrund
                drawGradientPanel(guiGraphics, x - 2, y - 2, panelWidth, panelHeight, 0xC0113311, 0xC0002200, hudColor);
                
                // Reached when the remaining jumps are not below the maximum; the count is still
                // drawn, so it reads like "2/2".
                float pulse = (float) Math.sin(System.currentTimeMillis() * 0.003) * 0.2f + 0.8f;
                int baseGreenColor = blendColors(0x55FF55, hudColor, 0.7f); // Grün mit Theme-Mix
                int readyColor = (int)(pulse * 255) << 24 | baseGreenColor;
                
                // Draw ready status
                guiGraphics.drawString(minecraft.font, "●", x + 2, y + 2, readyColor);
                guiGraphics.drawString(minecraft.font, abilityName, x + 12, y + 2, 0xFF000000 | baseGreenColor);
                String jumpsText = remainingJumps + "/" + maxJumps;
                guiGraphics.drawString(minecraft.font, jumpsText, x + 90, y + 2, readyColor);
            }
        }
    }
    
    /**
     * Helper method to draw gradient panel
     */
    private void drawGradientPanel(GuiGraphics guiGraphics, int x, int y, int width, int height, int startColor, int endColor) {
        // A white tint gives channel factors of 1.0, so the gradient and border colours pass
        // through unchanged.
        drawGradientPanel(guiGraphics, x, y, width, height, startColor, endColor, 0xFFFFFF);
    }
    
    /**
     * Draws a dark base, then one tinted gradient row per pixel of height, then top and bottom
     * border rows. The alpha of each gradient row comes from the start and end colours, unaffected
     * by the tint.
     */
    private void drawGradientPanel(GuiGraphics guiGraphics, int x, int y, int width, int height, int startColor, int endColor, int hudColor) {
        // Background mit leichtem Schatten
        guiGraphics.fill(x, y, x + width, y + height, 0xD0000000);
        
        // Apply HUD color tint to gradient colors
        float r_tint = ((hudColor >> 16) & 0xFF) / 255.0f;
        // Tint factors are the HUD colour's channels scaled to 0 to 1. A red HUD, 0xFF0000, gives
        // 1, 0 and 0, which zeroes green and blue in every gradient row and in both borders.
        float g_tint = ((hudColor >> 8) & 0xFF) / 255.0f;
        float b_tint = (hudColor & 0xFF) / 255.0f;
        
        // Gradient effect mit HUD-Farbe getönt
        int gradientHeight = height;
        // Ratio runs from 0 up to (height - 1) / height, so the last row only approaches endColor.
        // For height 18, the bottom row uses 17/18.
        for (int i = 0; i < gradientHeight; i++) {
            float ratio = (float) i / gradientHeight;
            // Apply HUD tint to each color channel
            int r = (int)((((startColor >> 16) & 0xFF) * (1 - ratio) + ((endColor >> 16) & 0xFF) * ratio) * r_tint);
            int g = (int)((((startColor >> 8) & 0xFF) * (1 - ratio) + ((endColor >> 8) & 0xFF) * ratio) * g_tint);
            int b = (int)(((startColor & 0xFF) * (1 - ratio) + (endColor & 0xFF) * ratio) * b_tint);
            // Alpha is interpolated but not tinted; with 0xC0 at both ends, every row has alpha
            // 192 whatever the HUD colour.
            int a = (int)(((startColor >> 24) & 0xFF) * (1 - ratio) + ((endColor >> 24) & 0xFF) * ratio);
            
            int color = (a << 24) | (r << 16) | (g << 8) | b;
            // Each semi-transparent gradient row is laid over the 0xD0 black base, so the panel
            // stays dark even where the gradient is bright.
            guiGraphics.fill(x, y + i, x + width, y + i + 1, color);
        }
        
        // Border mit HUD-Farbe getönt
        int borderColorTop = (int)(0x66 * r_tint);
        int borderGreenTop = (int)(0x66 * g_tint);
        int borderBlueTop = (int)(0x66 * b_tint);
        // The top border is 0x66 per channel scaled by the tint; a white HUD gives 0xFF666666.
        int borderColorTopFinal = 0xFF000000 | (borderColorTop << 16) | (borderGreenTop << 8) | borderBlueTop;
        
        int borderColorBottom = (int)(0x33 * r_tint);
        int borderGreenBottom = (int)(0x33 * g_tint);
        int borderBlueBottom = (int)(0x33 * b_tint);
        // The bottom border uses 0x33 per channel, half the top value, so the panel reads as lit
        // from above.
        int borderColorBottomFinal = 0xFF000000 | (borderColorBottom << 16) | (borderGreenBottom << 8) | borderBlueBottom;
        
        // Borders are drawn last so they cover the first and last gradient rows.
        guiGraphics.fill(x, y, x + width, y + 1, borderColorTopFinal); // Top
        guiGraphics.fill(x, y + height - 1, x + width, y + height, borderColorBottomFinal); // Bottom
    }
    
    /**
     * Helper method for progress bar gradients
     */
    private void drawProgressGradient(GuiGraphics guiGraphics, int barX, int barY, int fillWidth, int barHeight, float progress) {
        // A width of zero or less returns at once. This covers zero progress and the negative
        // progress that arises when more time remains than the bar's maximum.
        if (fillWidth <= 0) return;
        
        for (int i = 0; i < fillWidth; i++) {
            // Pixel i gets the colour for progress × i / fillWidth, so the bar's right end always
            // reaches the current progress colour. At 0.5 progress, the bar runs from red to
            // almost yellow.
            float localProgress = (float)i / fillWidth * progress;
            int barColor = getProgressColor(localProgress);
            // One fill per pixel column, so the cost grows with fillWidth, up to 156 fills for a
            // full class-row bar.
            guiGraphics.fill(barX + i, barY, barX + i + 1, barY + barHeight, barColor);
        }
        
        // Highlight effect
        int highlightColor = 0x40FFFFFF;
        // A 25 percent white line, alpha 0x40, over the filled part of the top row gives the
        // shine.
        guiGraphics.fill(barX, barY, barX + fillWidth, barY + 1, highlightColor);
    }
    
    /**
     * Blend two colors based on ratio (0.0 = color1, 1.0 = color2)
     */
    private int blendColors(int color1, int color2, float ratio) {
        // Works on RGB only and drops the alpha byte. Every caller adds alpha afterwards, either
        // as 0xFF000000 or as a pulse value.
        int r1 = (color1 >> 16) & 0xFF;
        int g1 = (color1 >> 8) & 0xFF;
        int b1 = color1 & 0xFF;
        
        int r2 = (color2 >> 16) & 0xFF;
        int g2 = (color2 >> 8) & 0xFF;
        int b2 = color2 & 0xFF;
        
        // The ratio moves toward color2, which callers set to the HUD colour. Blending 0xFF0000
        // with 0x0000FF at 0.5 gives 127 for red and blue, so the result is 0x7F007F.
        int r = (int)(r1 * (1 - ratio) + r2 * ratio);
        int g = (int)(g1 * (1 - ratio) + g2 * ratio);
        int b = (int)(b1 * (1 - ratio) + b2 * ratio);
        
        // Returns RGB with the alpha byte clear, the same as interpolateColor.
        return (r << 16) | (g << 8) | b;
    }
    
    /**
     * Dim a color by a factor (0.0 = black, 1.0 = original)
     */
    private int dimColor(int color, float factor) {
        // Each channel is scaled and truncated. 0x80C0FF at 0.4 gives 51, 76 and 102, which is
        // 0x334C66.
        int r = (int)(((color >> 16) & 0xFF) * factor);
        int g = (int)(((color >> 8) & 0xFF) * factor);
        int b = (int)((color & 0xFF) * factor);
        
        return (r << 16) | (g << 8) | b;
    }
    
    /**
     * Picks a colour tier from the charge count, then draws the label, the count against a fixed
     * 30 and a bar coloured by position. Its layout matches the soul count panel.
     */
    private void renderWarpCharges(GuiGraphics guiGraphics, int x, int y, int charges) {
        Minecraft minecraft = Minecraft.getInstance();
        
        // HUD Color
        UIConfig config = UIConfig.getInstance();
        int hudColor = config.getClassAbilities().getColor();
        
        // Panel dimensions
        int panelWidth = 160;
        int panelHeight = 18;
        // The maximum feeds both the "n/30" text and the bar ratio, so both move together.
        int maxCharges = 30;
        
        // Color based on charge amount
        int startColor, endColor, textColor;
        // Tiers are tested top down. 25 charges pulses cyan, 20 gives teal, 10 gives orange, and 4
        // pulses red faster, at 0.008.
        if (charges >= 25) {
            // High charges - Blue/Cyan
            startColor = 0xC0113344;
            endColor = 0xC0002233;
            float pulse = (float) Math.sin(System.currentTimeMillis() * 0.003) * 0.2f + 0.8f;
            int baseColor = blendColors(0x00DDFF, hudColor, 0.7f);
            // Only the top and bottom tiers pulse; the middle two use full alpha.
            textColor = (int)(pulse * 255) << 24 | baseColor;
        } else if (charges >= 15) {
            // Medium charges - Teal
            startColor = 0xC0112233;
            endColor = 0xC0001122;
            textColor = 0xFF000000 | blendColors(0x00AADD, hudColor, 0.6f);
        } else if (charges >= 5) {
            // Low charges - Yellow/Orange
            startColor = 0xC0332211;
            endColor = 0xC0221100;
            textColor = 0xFF000000 | blendColors(0xFFAA00, hudColor, 0.6f);
        } else {
            // Critical charges - Red
            startColor = 0xC0331111;
            endColor = 0xC0220000;
            // The low-charge pulse ranges from 0.4 to 1.0 and runs faster than the top-tier pulse.
            float pulse = (float) Math.sin(System.currentTimeMillis() * 0.008) * 0.3f + 0.7f;
            int baseColor = blendColors(0xFF4444, hudColor, 0.7f);
            textColor = (int)(pulse * 255) << 24 | baseColor;
        }
        
        // Draw panel
        drawGradientPanel(guiGraphics, x - 2, y - 2, panelWidth, panelHeight, startColor, endColor, hudColor);
        
        // Draw charge icon and text
        guiGraphics.drawString(minecraft.font, "◈", x + 2, y + 2, textColor);
        // The icon and label take the tier colour, so the whole line changes colour when a
        // threshold is crossed.
        guiGraphics.drawString(minecraft.font, "Warp Charges:", x + 12, y + 2, textColor);
        
        // Draw charge count
        String chargeText = charges + "/" + maxCharges;
        guiGraphics.drawString(minecraft.font, chargeText, x + 100, y + 2, textColor);
        
        // Progress bar
        int progressBarWidth = 156;
        int progressBarHeight = 4;
        int progressBarX = x;
        int progressBarY = y + 12;
        
        // Background
        guiGraphics.fill(progressBarX, progressBarY, progressBarX + progressBarWidth, progressBarY + progressBarHeight, 0xFF222222);
        guiGraphics.fill(progressBarX, progressBarY, progressBarX + progressBarWidth, progressBarY + 1, 0xFF444444);
        guiGraphics.fill(progressBarX, progressBarY + progressBarHeight - 1, progressBarX + progressBarWidth, progressBarY + progressBarHeight, 0xFF000000);
        
        // Progress
        float progressRatio = (float) charges / maxCharges;
        // For example, 15 charges gives 15/30 = 0.5 and 78 of 156 pixels.
        int fillWidth = (int)(progressBarWidth * progressRatio);
        
        // Gradient based on charge amount
        for (int i = 0; i < fillWidth; i++) {
            // As with the soul count bar, colour follows position across the full width, so the
            // purple end shows only when the bar is nearly full.
            float ratio = (float) i / progressBarWidth;
            int color = getWarpChargeColor(ratio);
            guiGraphics.fill(progressBarX + i, progressBarY, progressBarX + i + 1, progressBarY + progressBarHeight, color);
        }
        
        // Add shine effect
        int shineColor = 0x40FFFFFF;
        // The shine covers only the filled part.
        guiGraphics.fill(progressBarX, progressBarY, progressBarX + fillWidth, progressBarY + 1, shineColor);
    }
    
    private int getWarpChargeColor(float ratio) {
        // Two bands meet at 0.5. Below it the colour runs from cyan to blue, and above it from
        // blue to purple, each scaled to a 0-to-1 factor.
        if (ratio < 0.5f) {
            // Lower half - Cyan to Blue
            float factor = ratio / 0.5f;
            return 0xFF000000 | interpolateColor(0x00FFFF, 0x0088FF, factor);
        } else {
            // Upper half - Blue to Purple
            float factor = (ratio - 0.5f) / 0.5f;
            // At a ratio of 1.0 the factor is 1 and the colour is pure 0x8800FF.
            return 0xFF000000 | interpolateColor(0x0088FF, 0x8800FF, factor);
        }
    }

    /**
     * Shows the current body form and the forms the keys lead to, as three text lines with a
     * four-segment strip below them. It only draws labels; no input is read here.
     */
    private void renderFormPreview(GuiGraphics guiGraphics, int x, int y, int currentForm, String abilityKey) {
        Minecraft minecraft = Minecraft.getInstance();
        
        // HUD Color
        UIConfig config = UIConfig.getInstance();
        int hudColor = config.getClassAbilities().getColor();
        
        // Calculate current, next and previous forms
        int formNum = currentForm == 5 ? 1 : currentForm; // Ghost shows as Normal for calculations
        int nextForm = formNum + 1;
        // Wraps forward past 4 back to 1; form 4 gives 1 as next.
        if (nextForm > 4) nextForm = 1;
        int prevForm = formNum - 1;
        // Wraps backward below 1 to 4; form 1 gives 4 as previous.
        if (prevForm < 1) prevForm = 4;
        
        // getFormName returns "Unknown" for any value outside 1 to 5.
        String currentFormName = getFormName(currentForm);
        String nextFormName = getFormName(nextForm);
        String prevFormName = getFormName(prevForm);
        
        // Panel dimensions (increased for 3 lines)
        int panelWidth = 160;
        // 56 units from y-2 covers the header at y+2, the lines at y+14, y+26 and y+38, and the
        // strip at y+50 to y+52.
        int panelHeight = 56; // 3 lines of text + progress bar
        
        // Draw background panel
        drawGradientPanel(guiGraphics, x - 2, y - 2, panelWidth, panelHeight, 0xC0222244, 0xC0111122, hudColor);
        
        // Draw header with animated glow
        float glow = (float) Math.sin(System.currentTimeMillis() * 0.003) * 0.2f + 0.8f;
        int baseHeaderColor = blendColors(0xFFD700, hudColor, 0.6f); // Gold mit Theme
        int headerColor = (int)(glow * 255) << 24 | baseHeaderColor;
        // The trailing false asks GuiGraphics for no drop shadow, unlike the row helpers, which
        // use the shadowed default.
        guiGraphics.drawString(minecraft.font, "Form Control", x + 2, y + 2, headerColor, false);
        
        // Draw current form (at y+14) with indicator
        int currentColor = (currentForm == 5) ? blendColors(0xAA55FF, hudColor, 0.7f) : blendColors(0x55FF55, hudColor, 0.7f); // Current
        // Form 5 takes a purple tone and every other form green. The current line's arrow pulses
        // with the header glow, while the text uses full alpha.
        int currentGlow = (int)(glow * 255) << 24 | currentColor;
        guiGraphics.drawString(minecraft.font, "►", x + 2, y + 14, currentGlow, false);
        guiGraphics.drawString(minecraft.font, "Current: " + currentFormName, x + 12, y + 14, 
            0xFF000000 | currentColor, false);
        
        // Draw next form option (at y+26) - shows upward transition
        int nextColor = blendColors(0x55FFFF, hudColor, 0.7f); // Next form color
        guiGraphics.drawString(minecraft.font, "↑", x + 2, y + 26, 0xFF000000 | nextColor, false);
        // The plain key line names the next form; the Shift line below names the previous one.
        guiGraphics.drawString(minecraft.font, abilityKey + ": " + nextFormName, x + 12, y + 26, 
            0xFF000000 | blendColors(0xFFFFFF, hudColor, 0.7f), false);
        
        // Draw previous form option (at y+38) - shows downward transition
        int prevColor = blendColors(0xFF55FF, hudColor, 0.7f); // Previous form color
        guiGraphics.drawString(minecraft.font, "↓", x + 2, y + 38, 0xFF000000 | prevColor, false);
        // The "Shift+" prefix is simply text added to the key's display name.
        guiGraphics.drawString(minecraft.font, "Shift+" + abilityKey + ": " + prevFormName, x + 12, y + 38, 
            0xFF000000 | blendColors(0xFFFFFF, hudColor, 0.7f), false);
        
        // Draw visual indicator at the bottom
        int indicatorWidth = 156;
        int indicatorHeight = 2;
        int indicatorX = x;
        // The strip sits at y+50, just under the third text line.
        int indicatorY = y + 50;
        
        // Background
        guiGraphics.fill(indicatorX, indicatorY, indicatorX + indicatorWidth, indicatorY + indicatorHeight, 0xFF222222);
        
        // Draw form segments (4 segments for 4 forms)
        int segmentWidth = indicatorWidth / 4;
        // 156 / 4 = 39 per segment, each drawn 38 wide, which leaves a 1-unit gap before the next
        // one.
        for (int i = 0; i < 4; i++) {
            int segX = indicatorX + (i * segmentWidth);
            int color;
            // The strip compares against formNum, so form 5 lights the first segment, just as form
            // 1 does.
            if (i + 1 == formNum) {
                color = currentGlow; // Current form with glow
            } else {
                // Segments that are not current are half-transparent grey.
                color = 0x80444444; // Default with transparency
            }
            guiGraphics.fill(segX, indicatorY, segX + segmentWidth - 1, indicatorY + indicatorHeight, color);
        }
    }
    
    /**
     * Returns a display name for forms 1 to 5 and "Unknown" for any other value.
     */
    private String getFormName(int form) {
        return switch (form) {
            case 1 -> "Normal";
            case 2 -> "Small";
            case 3 -> "Big";
            case 4 -> "Empowerment";
            case 5 -> "Ghost";
            default -> "Unknown";
        };
    }
    
    /**
     * Render the Lavadon mode indicator
     */
    private void renderLavadonModeIndicator(GuiGraphics guiGraphics, int x, int y, int currentMode, String abilityKey) {
        // Same three-line layout as the form preview, but the neighbour maths runs over modes 0 to
        // 3, and each mode has its own colour.
        Minecraft minecraft = Minecraft.getInstance();
        
        // HUD Color
        UIConfig config = UIConfig.getInstance();
        int hudColor = config.getClassAbilities().getColor();
        
        // Mode names and colors
        String[] modeNames = {"Melee Fire", "Fire Ranged", "Summons", "Enchantments"};
        // Colours share their index with modeNames and with the ability name arrays in render, so
        // index 2, for example, is Summons in purple.
        int[] modeColors = {0xFF5555, 0xFFAA00, 0xAA00FF, 0xFF55FF}; // Red, Gold, Purple, Magenta
        
        // Determine next and previous modes
        int nextMode = (currentMode + 1) % 4;
        // Adding 3 modulo 4 steps back one mode without a negative remainder. Mode 0 gives
        // previous 3 and next 1.
        int prevMode = (currentMode + 3) % 4;
        
        // Panel dimensions
        int panelWidth = 160;
        // 56 units, the same as the form preview, covering the header, three lines and the strip
        // at y+50.
        int panelHeight = 56; // Increased for 3 lines
        
        // Draw background panel
        drawGradientPanel(guiGraphics, x - 2, y - 2, panelWidth, panelHeight, 0xC0331100, 0xC0110000, hudColor);
        
        // Draw header with animated glow
        float glow = (float) Math.sin(System.currentTimeMillis() * 0.003) * 0.2f + 0.8f;
        int baseHeaderColor = blendColors(0xFF6600, hudColor, 0.6f); // Orange w/ theme
        int headerColor = (int)(glow * 255) << 24 | baseHeaderColor;
        guiGraphics.drawString(minecraft.font, "Ability Mode", x + 2, y + 2, headerColor, false);
        
        // Draw current mode (at y+14)
        int currentColor = blendColors(modeColors[currentMode], hudColor, 0.7f);
        // The current mode's colour carries the pulsing glow alpha on the arrow, while its text is
        // drawn at full alpha.
        int currentGlow = (int)(glow * 255) << 24 | currentColor;
        guiGraphics.drawString(minecraft.font, "►", x + 2, y + 14, currentGlow, false);
        guiGraphics.drawString(minecraft.font, "Current: " + modeNames[currentMode], x + 12, y + 14, 
            0xFF000000 | currentColor, false);
        
        // Draw next mode (at y+26)
        int nextColor = blendColors(modeColors[nextMode], hudColor, 0.5f);
        // The up arrow uses a fixed cyan blend, and the line's text is near white; neither depends
        // on the next mode's colour.
        guiGraphics.drawString(minecraft.font, "↑", x + 2, y + 26, 0xFF000000 | blendColors(0x55FFFF, hudColor, 0.7f), false);
        guiGraphics.drawString(minecraft.font, abilityKey + ": " + modeNames[nextMode], x + 12, y + 26, 
            0xFF000000 | blendColors(0xFFFFFF, hudColor, 0.7f), false);
        
        // Draw previous mode (at y+38)
        int prevColor = blendColors(modeColors[prevMode], hudColor, 0.5f);
        // The down arrow uses a fixed magenta blend, matching the previous-form arrow in the form
        // preview.
        guiGraphics.drawString(minecraft.font, "↓", x + 2, y + 38, 0xFF000000 | blendColors(0xFF55FF, hudColor, 0.7f), false);
        guiGraphics.drawString(minecraft.font, "Shift+" + abilityKey + ": " + modeNames[prevMode], x + 12, y + 38, 
            0xFF000000 | blendColors(0xFFFFFF, hudColor, 0.7f), false);
        
        // Draw visual mode indicator at the bottom
        int indicatorWidth = 156;
        // This strip is 3 units tall, one more than the form preview's strip.
        int indicatorHeight = 3;
        int indicatorX = x;
        int indicatorY = y + 50;
        
        // Background
        guiGraphics.fill(indicatorX, indicatorY, indicatorX + indicatorWidth, indicatorY + indicatorHeight, 0xFF222222);
        
        // Draw mode segments (4 modes)
        int segmentWidth = indicatorWidth / 4;
        // Segments are 39 wide, drawn from segX+1 to segX+38, so each has a 1-unit gap on both
        // sides.
        for (int i = 0; i < 4; i++) {
            int segX = indicatorX + (i * segmentWidth);
            int color;
            if (i == currentMode) {
                // The current segment glows with the header pulse and an 80 percent HUD blend.
                color = (int)(glow * 255) << 24 | blendColors(modeColors[i], hudColor, 0.8f);
            } else {
                // Other segments keep their mode colour at low alpha, 0x60, with a 30 percent
                // blend, so all four modes stay recognisable.
                color = 0x60000000 | blendColors(modeColors[i], hudColor, 0.3f);
            }
            // The segment spans the full strip height, indicatorY to indicatorY+3.
            guiGraphics.fill(segX + 1, indicatorY, segX + segmentWidth - 1, indicatorY + indicatorHeight, color);
        }
    }
    
    /**
     * Render the Lucky Rush active duration bar (Rabbit carrot rush buff)
     */
    private void renderLuckyRushBar(GuiGraphics guiGraphics, int x, int y, long currentTime) {
        // Shows the buff's remaining time as text and as a bar that empties from the right. The
        // panel tone and pulse speed change as the ratio of remaining time falls.
        Minecraft minecraft = Minecraft.getInstance();
        
        // HUD Color
        UIConfig config = UIConfig.getInstance();
        int hudColor = config.getClassAbilities().getColor();
        
        // Panel dimensions
        int panelWidth = 160;
        int panelHeight = 18;
        
        // Get carrot rush data
        long endTime = ClientCooldownData.getCarrotRushEndTime();
        // 1800 ticks is 90 seconds at the 20-ticks-per-second divisor used below; the bar is
        // measured against this fixed value.
        long maxDuration = 1800; // 90 seconds
        // Clamped at zero, so an end time already past shows "0.0s" and an empty bar instead of a
        // negative value.
        long remainingTime = Math.max(0, endTime - currentTime);
        // Tiers: above 0.5 is gold, 0.2 to 0.5 is orange, and below 0.2 is red. For example, 900
        // ticks left gives exactly 0.5, which falls into orange because the gold test is strict.
        float progress = (float) remainingTime / maxDuration;
        
        // Pulsing effect that gets faster as time runs out
        float pulse = (float) Math.sin(System.currentTimeMillis() * 0.005) * 0.2f + 0.8f;
        
        // The text colour stays gold in every tier; only its alpha pulse changes, and the panel
        // gradient changes with the tier.
        int baseGold = blendColors(0xFFAA00, hudColor, 0.65f);
        
        // Background color shifts from gold to red as time runs out
        int startColor, endColor;
        if (progress > 0.5f) {
            // Gold
            startColor = 0xC0443300;
            endColor = 0xC0332200;
        } else if (progress >= 0.2f) {
            // Orange
            startColor = 0xC0332200;
            endColor = 0xC0221100;
        } else {
            // Red (running out!)
            startColor = 0xC0331100;
            endColor = 0xC0220000;
            // In the red tier the pulse doubles in speed and ranges from 0.3 to 1.0, replacing the
            // gentler default above.
            pulse = (float) Math.sin(System.currentTimeMillis() * 0.01) * 0.35f + 0.65f;
        }
        
        // Draw panel
        drawGradientPanel(guiGraphics, x - 2, y - 2, panelWidth, panelHeight, startColor, endColor, hudColor);
        
        // Draw icon and text
        int textColor = (int)(pulse * 255) << 24 | baseGold;
        // The pulse value becomes the alpha byte, so the star, label and timer fade in and out
        // together.
        guiGraphics.drawString(minecraft.font, "★", x + 2, y + 2, textColor);
        guiGraphics.drawString(minecraft.font, "Lucky Rush", x + 12, y + 2, textColor);
        
        // Draw remaining time
        float remainingSeconds = remainingTime / 20.0f;
        // For example, 450 ticks left shows as "22.5s".
        String timeText = String.format("%.1fs", remainingSeconds);
        // The timer sits at x+110, the same column as READY on class rows.
        guiGraphics.drawString(minecraft.font, timeText, x + 110, y + 2, textColor);
        
        // Progress bar
        int progressBarWidth = 156;
        int progressBarHeight = 4;
        int progressBarX = x;
        int progressBarY = y + 12;
        
        // Background
        guiGraphics.fill(progressBarX, progressBarY, progressBarX + progressBarWidth, progressBarY + progressBarHeight, 0xFF222222);
        guiGraphics.fill(progressBarX, progressBarY, progressBarX + progressBarWidth, progressBarY + 1, 0xFF444444);
        guiGraphics.fill(progressBarX, progressBarY + progressBarHeight - 1, progressBarX + progressBarWidth, progressBarY + progressBarHeight, 0xFF000000);
        
        // Progress fill (depletes as time runs out)
        int fillWidth = (int)(progressBarWidth * progress);
        // The fill shrinks from the right as time runs out. For example, 0.25 of the duration left
        // gives 39 pixels.
        for (int i = 0; i < fillWidth; i++) {
            // Colour follows position across the full width, so the remaining stub keeps its
            // red-orange left end instead of being rescaled.
            float ratio = (float)i / progressBarWidth;
            int color;
            // Gradient along the bar: red-orange -> gold -> yellow
            if (ratio < 0.5f) {
                // The first half runs from red-orange to gold, with the factor scaled to 0-to-1
                // over ratio 0 to 0.5.
                color = 0xFF000000 | interpolateColor(0xFF4400, 0xFFAA00, ratio / 0.5f);
            } else {
                // The second half runs from gold to yellow and is reached only while more than
                // half the duration remains.
                color = 0xFF000000 | interpolateColor(0xFFAA00, 0xFFFF00, (ratio - 0.5f) / 0.5f);
            }
            guiGraphics.fill(progressBarX + i, progressBarY, progressBarX + i + 1, progressBarY + progressBarHeight, color);
        }
        
        // Add shine effect
        int shineColor = 0x40FFFFFF;
        // The shine covers only the filled part, shrinking along with the bar.
        guiGraphics.fill(progressBarX, progressBarY, progressBarX + fillWidth, progressBarY + 1, shineColor);
    }
}
