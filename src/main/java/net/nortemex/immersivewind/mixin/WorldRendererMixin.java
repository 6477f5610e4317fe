package net.nortemex.immersivewind.mixin;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.nortemex.immersivewind.particle.spawners.WeatherParticleSpawner;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces vanilla weather drawing and rain splash sounds with the mod's spawner and its own sound
 * logic.
 */
@Mixin(LevelRenderer.class)
public abstract class WorldRendererMixin {

    @Unique private int rainSoundCounter;
    @Unique Minecraft client = Minecraft.m_91087_();

    @SuppressWarnings("resource")
    @Inject(method = "m_109703_", at = @At("HEAD"), cancellable = true)
    private void renderWeatherInject(LightTexture lightTexture, float tickDelta, double cameraX, double cameraY, double cameraZ, CallbackInfo ci) {
        float rainGradient = client.f_91073_ != null ? client.f_91073_.m_46722_(tickDelta) : 0.0F;

        Player player = client.f_91074_;

        // Returning without cancelling lets vanilla run when there is no player or level, or when
        // it is not raining.
        if (player == null || client.f_91073_ == null) {
            return;
        }

        if (rainGradient <= 0.0F) {
            return;
        }

        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        mutable.m_122178_(player.m_146903_(), player.m_146904_(), player.m_146907_());

        Biome biome = client.f_91073_.m_204166_(mutable).m_203334_();
        Biome.Precipitation precipitation = biome.m_264600_(mutable);

        // Only RAIN or SNOW at the player's position spawns particles, but the method is still
        // cancelled for other precipitation.
        if (precipitation == Biome.Precipitation.RAIN || precipitation == Biome.Precipitation.SNOW) {
            WeatherParticleSpawner.spawnAtmosphericWeather(client.f_91073_, rainGradient);
        }

        // Whenever it rains with a player present, vanilla weather drawing never runs.
        ci.cancel();
    }
    
    @SuppressWarnings("resource")
     @Inject(method = "m_109693_", at = @At("HEAD"), cancellable = true)
     private void tickRainSplashingInject(Camera camera, CallbackInfo ci) {
         float rainGradient = client.f_91073_ != null ? client.f_91073_.m_46722_(1F) : 0.0F;

         ClientLevel level = client.f_91073_;
         BlockPos playerPos = BlockPos.m_274446_(camera.m_90583_());
         // The seed comes from the level value, so the same tick always yields the same sample
         // sequence.
         RandomSource random = RandomSource.m_216335_(client.f_91073_.m_46467_() * 312987231L);

         BlockPos lastSoundPos = null;
        
         Player player = client.f_91074_;
         
         if (level == null || player == null) {
             return;
         }

         // At a gradient of 0.25 or less, this returns uncancelled and vanilla handles it.
         if (rainGradient <= 0.25F) {
             return;
         }

         int soundCheckAttempts = 10;
         for (int i = 0; i < soundCheckAttempts; i++) {
             // Offsets lie in [-15, 15]; corners outside radius 15 are skipped, e.g. (15, 15) is
             // at about 21.2.
             int offsetX = random.m_188503_(31) - 15;
             int offsetZ = random.m_188503_(31) - 15;

             if (Math.sqrt(offsetX * offsetX + offsetZ * offsetZ) > 15) {
                 continue;
             }

             BlockPos initialPos = playerPos.m_7918_(offsetX, 0, offsetZ);
             BlockPos topPos = level.m_5452_(Heightmap.Types.MOTION_BLOCKING, initialPos);

             // The top motion-blocking block must be above the minimum height and within 10 blocks
             // of the player vertically.
             if (topPos.m_123342_() > level.m_141937_()
                 && topPos.m_123342_() <= playerPos.m_123342_() + 10
                 && topPos.m_123342_() >= playerPos.m_123342_() - 10) {
                 lastSoundPos = topPos;
                 break;
             }
         }

         // The counter throttles the sound. After a reset the next candidate never plays, then it
         // plays with chance 1/3, then 2/3, then always. So sounds play at most every second
         // candidate tick and at least every fourth.
         if (lastSoundPos != null && random.m_188503_(3) < rainSoundCounter++) {
             rainSoundCounter = 0;
             
             Biome biome = client.f_91073_.m_204166_(lastSoundPos).m_203334_();
             Biome.Precipitation precipitation = biome.m_264600_(lastSoundPos);
             
             if (precipitation == Biome.Precipitation.RAIN) {
                 float pitch;
                 // A source below eye level gets a higher pitch than one above it.
                 if (lastSoundPos.m_123342_() < player.m_20188_()) {
                     pitch = 0.8F + random.m_188501_() * 0.3F;
                 } else {
                     pitch = 0.3F + random.m_188501_() * 0.3F;
                 }
                 
                 // When the source is more than a block above the player and the heightmap top at
                 // the player is above the player, the quieter sound plays at 0.1 volume.
                 if (lastSoundPos.m_123342_() > playerPos.m_123342_() + 1
                     && level.m_5452_(Heightmap.Types.MOTION_BLOCKING, playerPos).m_123342_() > Mth.m_14143_(playerPos.m_123342_())) {
                     client.f_91073_.m_245747_(lastSoundPos, SoundEvents.f_12542_,
                             SoundSource.WEATHER, 0.1F, pitch, false);
                 } else {
                     client.f_91073_.m_245747_(lastSoundPos, SoundEvents.f_12541_,
                             SoundSource.WEATHER, 0.4F, pitch, true);
                 }
             }
         }

         // This is cancelled whenever the gradient exceeds 0.25 with a player present, so vanilla
         // splashes and sounds never run then.
         ci.cancel();
     }
}
