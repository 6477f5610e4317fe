package net.nortemex.immersivewind.particle.windwisps;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.ARGB;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * One segment of a wisp's trail: the step from prev_pos to pos that the server sent, drawn as a
 * ribbon quad that stays where it was made and fades out. Each later segment of the wisp starts
 * where this one ends.
 */
@Environment(EnvType.CLIENT)
public class ProjectileTrailParticle extends Particle {
    /**
     * A segment lasts 30 ticks, so a trail shows the wisp's last 30 steps.
     */
    private static final int LIFETIME = 30;
    /**
     * Half the ribbon's width in blocks. It is the same at both ends of every segment, so the
     * edges of neighbouring segments meet.
     */
    private static final float HALF_WIDTH = 0.05F;

    final TrailParticleEffect effect;
    private final TextureAtlasSprite sprite;

    ProjectileTrailParticle(ClientLevel level, TrailParticleEffect effect, TextureAtlasSprite sprite) {
        super(level, effect.pos().x, effect.pos().y, effect.pos().z);
        this.effect = effect;
        this.sprite = sprite;
        this.lifetime = LIFETIME;
    }

    @Override
    public void tick() {
        // The segment is fixed in the world; it only ages.
        if (this.age++ >= this.lifetime) {
            this.remove();
        }
    }

    /**
     * The box around the whole segment, so the frustum test keeps a segment whose ends are in view.
     */
    @Override
    public AABB getBoundingBox() {
        return new AABB(effect.prev_pos(), effect.pos()).inflate(HALF_WIDTH);
    }

    @Override
    public ParticleRenderType getGroup() {
        return CustomParticleTextureSheets.CUSTOM_TRAIL;
    }

    /**
     * Adds the segment's quad relative to the camera: the tail edge lies across prev_pos, turned by
     * prev_RYP, and the head edge across pos, turned by RYP. The next segment's tail edge is built
     * from the same point and angles, so it is this one's head edge. The sprite runs across the
     * ribbon in u and along it in v; alpha fades over the segment's life.
     */
    public void render(TrailParticleSubmittable submittable, Camera camera, float tickProgress) {
        Vec3 cameraPos = camera.position();
        Vec3 tail = effect.prev_pos().subtract(cameraPos);
        Vec3 head = effect.pos().subtract(cameraPos);
        Vector3f tailSide = side(effect.prev_RYP());
        Vector3f headSide = side(effect.RYP());

        int color = effect.color();
        float r = ARGB.red(color) / 255.0F;
        float g = ARGB.green(color) / 255.0F;
        float b = ARGB.blue(color) / 255.0F;
        float a = ARGB.alpha(color) / 255.0F * Math.max(0.0F, 1.0F - (this.age + tickProgress) / this.lifetime);
        int light = this.getLightCoords(tickProgress);

        vertex(submittable, tail, tailSide, -HALF_WIDTH, sprite.getU0(), sprite.getV0(), r, g, b, a, light);
        vertex(submittable, tail, tailSide, HALF_WIDTH, sprite.getU1(), sprite.getV0(), r, g, b, a, light);
        vertex(submittable, head, headSide, HALF_WIDTH, sprite.getU1(), sprite.getV1(), r, g, b, a, light);
        vertex(submittable, head, headSide, -HALF_WIDTH, sprite.getU0(), sprite.getV1(), r, g, b, a, light);
    }

    private static void vertex(TrailParticleSubmittable submittable, Vec3 point, Vector3f side, float offset,
                               float u, float v, float r, float g, float b, float a, int light) {
        submittable.addVertex((float) (point.x + side.x * offset), (float) (point.y + side.y * offset),
                (float) (point.z + side.z * offset), u, v, r, g, b, a, light);
    }

    /**
     * The unit vector across the heading given as (roll, yaw, pitch) in degrees. The heading is the
     * wisps' direction of motion, (-sin yaw cos pitch, -sin pitch, cos yaw cos pitch); the side is
     * level with the ground, (-cos yaw, 0, -sin yaw), and the roll turns it about the heading.
     */
    private static Vector3f side(Vec3 rollYawPitch) {
        float roll = (float) Math.toRadians(rollYawPitch.x);
        float yaw = (float) Math.toRadians(rollYawPitch.y);
        float pitch = (float) Math.toRadians(rollYawPitch.z);
        Vector3f heading = new Vector3f((float) (-Math.sin(yaw) * Math.cos(pitch)), (float) -Math.sin(pitch),
                (float) (Math.cos(yaw) * Math.cos(pitch)));
        return new Vector3f((float) -Math.cos(yaw), 0.0F, (float) -Math.sin(yaw)).rotateAxis(roll, heading.x, heading.y, heading.z);
    }

    /**
     * Makes the segment the server sent, with the trail sprite from the particle atlas.
     */
    public static class Provider implements ParticleProvider<TrailParticleEffect> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(TrailParticleEffect effect, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd, RandomSource random) {
            return new ProjectileTrailParticle(level, effect, sprites.first());
        }
    }
}
