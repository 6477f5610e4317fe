/*
 * Takes over two client weather steps of WeatherEffectRenderer. While it rains, extractRenderState
 * is cancelled outright, and WeatherParticleSpawner.spawnAtmosphericWeather runs if the biome at
 * the player rains or snows. tickRainParticles calls WeatherParticleSpawner.spawnRainTick once a
 * level and player exist. Above a rain level of 0.25 it also plays rain sound from a nearby
 * surface and cancels the vanilla tick.
 */
package net.nortemex.immersivewind.mixin;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.WeatherEffectRenderer;
import net.minecraft.client.renderer.state.level.WeatherRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.nortemex.immersivewind.particle.spawners.WeatherParticleSpawner;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(WeatherEffectRenderer.class)
public abstract class WorldRendererMixin {

    /**
     * Kept across ticks on the renderer; counts ticks that found a surface since the last rain
     * sound.
     */
    @Unique private int rainSoundCounter;
    @Unique Minecraft client = Minecraft.getInstance();

    @SuppressWarnings("resource")
    @Inject(method = "extractRenderState", at = @At("HEAD"), cancellable = true)
    private void renderWeatherInject(Level world, int ticks, float tickDelta, Vec3 cameraPos, WeatherRenderState state, CallbackInfo ci) {
        float rainGradient = client.level != null ? client.level.getRainLevel(tickDelta) : 0.0F;

        Player player = client.player;

        if (player == null || client.level == null) {
            return;
        }

        // With no rain the method returns without cancelling, so vanilla extraction runs
        // unchanged.
        if (rainGradient <= 0.0F) {
            return;
        }

        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        mutable.set(player.getBlockX(), player.getBlockY(), player.getBlockZ());

        Biome biome = client.level.getBiome(mutable).value();
        // If the player's biome has no precipitation, the spawn is skipped but the cancel below is
        // still reached.
        Biome.Precipitation precipitation = biome.getPrecipitationAt(mutable, client.level.getSeaLevel());

        if (precipitation == Biome.Precipitation.RAIN || precipitation == Biome.Precipitation.SNOW) {
            WeatherParticleSpawner.spawnAtmosphericWeather(client.level, rainGradient);
        }

        ci.cancel();
    }
    
    @SuppressWarnings("resource")
     @Inject(method = "tickRainParticles", at = @At("HEAD"), cancellable = true)
     private void tickRainSplashingInject(ClientLevel world, Camera camera, int ticks, ParticleStatus particleStatus, int weatherRadius, CallbackInfo ci) {
         float rainGradient = client.level != null ? client.level.getRainLevel(1F) : 0.0F;

         ClientLevel level = client.level;
         BlockPos playerPos = BlockPos.containing(camera.position());
         // Seeded from game time, so calls within the same game tick draw the same offsets and
         // pitches.
         RandomSource random = RandomSource.create(client.level.getGameTime() * 312987231L);

         BlockPos lastSoundPos = null;
        
         Player player = client.player;
         
         if (level == null || player == null) {
             return;
         }

         // The mod's rain drops fall from here, the game's client weather tick.
         WeatherParticleSpawner.spawnRainTick(level, rainGradient);

         // At or below 0.25 the vanilla tick is not cancelled and runs after the mod's drops.
         if (rainGradient <= 0.25F) {
             return;
         }

         // Up to 10 tries at offsets from -15 to 15 per axis; points beyond radius 15 are skipped,
         // e.g. (12, 12) lies about 16.97 away.
         int soundCheckAttempts = 10;
         for (int i = 0; i < soundCheckAttempts; i++) {
             int offsetX = random.nextInt(31) - 15;
             int offsetZ = random.nextInt(31) - 15;

             if (Math.sqrt(offsetX * offsetX + offsetZ * offsetZ) > 15) {
                 continue;
             }

             BlockPos initialPos = playerPos.offset(offsetX, 0, offsetZ);
             BlockPos topPos = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, initialPos);

             // Takes the first surface above the world floor within 10 blocks of the camera's Y;
             // if no try hits, no sound plays this tick.
             if (topPos.getY() > level.getMinY()
                 && topPos.getY() <= playerPos.getY() + 10
                 && topPos.getY() >= playerPos.getY() - 10) {
                 lastSoundPos = topPos;
                 break;
             }
         }

         // The old counter is compared with a roll of 0 to 2: at 0 it never passes, at 1 one roll
         // in three passes, from 3 on every roll passes. Sounds are therefore at least two
         // found-surface ticks apart.
         if (lastSoundPos != null && random.nextInt(3) < rainSoundCounter++) {
             rainSoundCounter = 0;
             
             Biome biome = client.level.getBiome(lastSoundPos).value();
             Biome.Precipitation precipitation = biome.getPrecipitationAt(lastSoundPos, client.level.getSeaLevel());
             
             if (precipitation == Biome.Precipitation.RAIN) {
                 float pitch;
                 // Surfaces below eye level give pitch 0.8 to 1.1, all others 0.3 to 0.6.
                 if (lastSoundPos.getY() < player.getEyeY()) {
                     pitch = 0.8F + random.nextFloat() * 0.3F;
                 } else {
                     pitch = 0.3F + random.nextFloat() * 0.3F;
                 }
                 
                 // WEATHER_RAIN_ABOVE at volume 0.1 plays when the surface is over a block above
                 // the camera and the heightmap at the camera lies above it. Otherwise
                 // WEATHER_RAIN plays at 0.4 with distance delay.
                 if (lastSoundPos.getY() > playerPos.getY() + 1
                     && level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, playerPos).getY() > Mth.floor(playerPos.getY())) {
                     client.level.playLocalSound(lastSoundPos, SoundEvents.WEATHER_RAIN_ABOVE,
                             SoundSource.WEATHER, 0.1F, pitch, false);
                 } else {
                     client.level.playLocalSound(lastSoundPos, SoundEvents.WEATHER_RAIN,
                             SoundSource.WEATHER, 0.4F, pitch, true);
                 }
             }
         }

         // Reached above 0.25 whether or not a sound played, so the vanilla rain tick is skipped
         // then.
         ci.cancel();
     }
}
