// Stand-in for Minecraft's level renderer: ticks the client weather, and for each frame extracts the weather and the
// particles to draw (the drawing itself is left out); also packs the light at a block.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.state.level.WeatherRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;

public class LevelRenderer {
    private final Minecraft minecraft;
    private final WeatherEffectRenderer weatherEffectRenderer = new WeatherEffectRenderer();
    public final WeatherRenderState weatherRenderState = new WeatherRenderState();
    public final QuadParticleRenderState particlesRenderState = new QuadParticleRenderState();
    private int ticks;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Sky light in bits 20-23, block light in bits 4-7. */
    public static int getLightCoords(Level level, BlockPos pos) {
        return level.getBrightness(LightLayer.SKY, pos) << 20 | level.getBrightness(LightLayer.BLOCK, pos) << 4;
    }

    public void tick(Camera camera) {
        ticks++;
        weatherEffectRenderer.tickRainParticles(minecraft.level, camera, ticks, ParticleStatus.ALL, 10);
    }

    public void renderLevel(Camera camera, float partialTick) {
        weatherEffectRenderer.extractRenderState(minecraft.level, ticks, partialTick, camera.position(), weatherRenderState);
        particlesRenderState.clear();
        minecraft.particleEngine.extract(particlesRenderState, camera, partialTick);
    }
}
