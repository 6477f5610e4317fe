// Stand-in for Minecraft's weather renderer. Each frame it gathers the columns around the camera where rain or snow
// falls into the frame's weather state (drawing them is left out); each client tick it puts rain splash particles
// (smoke on lava, magma or a lit campfire) on the ground around the camera and now and then plays the rain sound.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.WaterDropParticle;
import net.minecraft.client.renderer.state.level.WeatherRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public class WeatherEffectRenderer {
    private static final int RADIUS = 10;

    /**
     * Minecraft's column also carries texture offsets and packed light for drawing; this one keeps
     * only the span.
     */
    public record ColumnInstance(int x, int z, int bottomY, int topY) {}

    public void extractRenderState(Level level, int ticks, float partialTick, Vec3 cameraPos, WeatherRenderState state) {
        state.rainColumns.clear();
        state.snowColumns.clear();
        state.intensity = level.getRainLevel(partialTick);
        if (state.intensity <= 0) return;
        int camX = Mth.floor(cameraPos.x()), camY = Mth.floor(cameraPos.y()), camZ = Mth.floor(cameraPos.z());
        for (int x = camX - RADIUS; x <= camX + RADIUS; x++) {
            for (int z = camZ - RADIUS; z <= camZ + RADIUS; z++) {
                int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
                int bottom = Math.max(camY - RADIUS, surface), top = Math.max(camY + RADIUS, surface);
                if (bottom == top) continue;
                BlockPos pos = new BlockPos(x, bottom, z);
                Biome.Precipitation precipitation = level.getBiome(pos).value().getPrecipitationAt(pos, level.getSeaLevel());
                if (precipitation == Biome.Precipitation.RAIN) state.rainColumns.add(new ColumnInstance(x, z, bottom, top));
                else if (precipitation == Biome.Precipitation.SNOW) state.snowColumns.add(new ColumnInstance(x, z, bottom, top));
            }
        }
    }

    public void tickRainParticles(ClientLevel level, Camera camera, int ticks, ParticleStatus particleStatus, int weatherRadius) {
        float rain = level.getRainLevel(1.0f);
        // On minimal particles, Minecraft still finds a spot and plays the rain sound, only
        // spawning no particles; this stub returns before either.
        if (rain <= 0 || particleStatus == ParticleStatus.MINIMAL) return;
        RandomSource random = RandomSource.create(ticks * 312987231L);
        BlockPos camPos = BlockPos.containing(camera.position());
        BlockPos soundPos = null;
        int count = (int) (100.0f * rain * rain) / (particleStatus == ParticleStatus.DECREASED ? 2 : 1);
        for (int i = 0; i < count; i++) {
            BlockPos top = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING,
                    camPos.offset(random.nextInt(2 * weatherRadius + 1) - weatherRadius, 0, random.nextInt(2 * weatherRadius + 1) - weatherRadius));
            if (top.getY() <= level.getMinY() || Math.abs(top.getY() - camPos.getY()) > weatherRadius
                    || level.getBiome(top).value().getPrecipitationAt(top, level.getSeaLevel()) != Biome.Precipitation.RAIN) continue;
            BlockPos ground = top.below();
            BlockState state = level.getBlockState(ground);
            double height = WaterDropParticle.surfaceHeight(level, ground);
            boolean hot = level.getFluidState(ground).is(FluidTags.LAVA) || state.is(Blocks.MAGMA_BLOCK) || CampfireBlock.isLitCampfire(state);
            level.addParticle(hot ? ParticleTypes.SMOKE : ParticleTypes.RAIN,
                    ground.getX() + random.nextDouble(), ground.getY() + height, ground.getZ() + random.nextDouble(), 0, 0, 0);
            soundPos = ground;
        }
        if (soundPos != null && random.nextInt(3) == 0) {
            // Minecraft plays the overhead sound quieter and lower, and only when the camera is
            // under cover. Its odds of playing also rise with each tick that passes without a
            // sound.
            level.playLocalSound(soundPos, soundPos.getY() > camPos.getY() + 1 ? SoundEvents.WEATHER_RAIN_ABOVE : SoundEvents.WEATHER_RAIN,
                    SoundSource.WEATHER, 0.2f, 1.0f, false);
        }
    }
}
