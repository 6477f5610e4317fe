// Stand-in for Minecraft's single-quad particle: one textured quad with colour, alpha, size and roll, which faces the
// camera unless a subclass turns it, extracted each frame into the quad render state of its layer.
package net.minecraft.client.particle;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public abstract class SingleQuadParticle extends Particle {
    protected float quadSize;
    protected float rCol = 1.0f, gCol = 1.0f, bCol = 1.0f, alpha = 1.0f;
    protected float roll, oRoll;
    protected TextureAtlasSprite sprite;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite) {
        super(level, x, y, z);
        this.sprite = sprite;
        this.quadSize = 0.1f * (random.nextFloat() * 0.5f + 0.5f) * 2.0f;
    }

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, TextureAtlasSprite sprite) {
        super(level, x, y, z, xd, yd, zd);
        this.sprite = sprite;
        this.quadSize = 0.1f * (random.nextFloat() * 0.5f + 0.5f) * 2.0f;
    }

    protected void setSprite(TextureAtlasSprite sprite) { this.sprite = sprite; }

    /** The sprite for the particle's age, so the frames play out over its lifetime. */
    protected void setSpriteFromAge(SpriteSet sprites) {
        if (!removed) setSprite(sprites.get(age, lifetime));
    }

    public float getQuadSize(float partialTick) { return quadSize; }
    protected float getU0() { return sprite.getU0(); }
    protected float getU1() { return sprite.getU1(); }
    protected float getV0() { return sprite.getV0(); }
    protected float getV1() { return sprite.getV1(); }

    protected abstract Layer getLayer();

    @Override public ParticleRenderType getGroup() { return ParticleRenderType.SINGLE_QUADS; }

    /** Faces the camera, turned by the particle's roll. */
    public void extract(QuadParticleRenderState state, Camera camera, float partialTick) {
        Quaternionf rotation = new Quaternionf(camera.rotation());
        if (roll != 0) rotation.rotateZ(Mth.lerp(partialTick, oRoll, roll));
        extractRotatedQuad(state, camera, rotation, partialTick);
    }

    /** Adds the quad at the particle's position between ticks, relative to the camera, turned by the rotation. */
    protected void extractRotatedQuad(QuadParticleRenderState state, Camera camera, Quaternionf rotation, float partialTick) {
        Vec3 cam = camera.position();
        int color = (int) (alpha * 255) << 24 | (int) (rCol * 255) << 16 | (int) (gCol * 255) << 8 | (int) (bCol * 255);
        state.add(getLayer(), (float) (Mth.lerp(partialTick, xo, x) - cam.x()), (float) (Mth.lerp(partialTick, yo, y) - cam.y()),
                (float) (Mth.lerp(partialTick, zo, z) - cam.z()), rotation.x, rotation.y, rotation.z, rotation.w,
                getQuadSize(partialTick), getU0(), getU1(), getV0(), getV1(), color, getLightCoords(partialTick));
    }

    /** Whether the layer's quads are drawn blended. */
    public record Layer(boolean translucent) {
        public static final Layer OPAQUE = new Layer(false);
        public static final Layer TRANSLUCENT = new Layer(true);
    }
}
