// Stand-in for Minecraft's client packet listener: decodes the payloads the server sends.
package net.minecraft.client.multiplayer;

import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.HostSummary;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundExplodePacket;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class ClientPacketListener {
    private final Set<Identifier> serverChannels;

    /** serverChannels: the payload ids the server said it receives when the client joined. */
    public ClientPacketListener(Set<Identifier> serverChannels) {
        this.serverChannels = serverChannels;
    }

    public Set<Identifier> serverChannels() {
        return serverChannels;
    }

    public void handleBlockUpdate(BlockPos pos, BlockState state) {
        Minecraft client = Minecraft.getInstance();
        if (client.level != null) client.level.setServerVerifiedBlockState(pos, state, 19);
    }

    /** The game shows the explosion's particle and plays its sound; the host counts it by its particle. */
    public void handleExplosion(ClientboundExplodePacket packet) {
        // In the game, handling this packet also adds its knockback to the local player's motion;
        // this stub only notes the particle and pushes the player by nothing.
        HostSummary.explosion(BuiltInRegistries.PARTICLE_TYPE.getKey(packet.explosionParticle().getType()));
    }

    @SuppressWarnings("unchecked")
    public void handleCustomPayload(RegistryFriendlyByteBuf buffer) {
        Identifier id = buffer.readIdentifier();
        var codec = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) PayloadTypeRegistry.clientboundPlay().get(id);
        if (codec == null) return;
        CustomPacketPayload payload = codec.decode(buffer);
        if (buffer.isReadable()) throw new IllegalStateException("Payload " + id + " left " + buffer.readableBytes() + " bytes unread");
        buffer.release();
        ClientPlayNetworking.receive(payload);
    }

    /** Makes the particles of a particle packet: none count one with the given velocity, else count spread around. */
    public void handleParticleEvent(RegistryFriendlyByteBuf buffer) {
        int bytes = buffer.readableBytes();
        double x = buffer.readDouble(), y = buffer.readDouble(), z = buffer.readDouble();
        float xDist = buffer.readFloat(), yDist = buffer.readFloat(), zDist = buffer.readFloat(), speed = buffer.readFloat();
        int count = buffer.readInt();
        Identifier id = buffer.readIdentifier();
        ParticleOptions options = BuiltInRegistries.PARTICLE_TYPE.getValue(id).streamCodec().decode(buffer);
        if (buffer.isReadable()) throw new IllegalStateException("Particle " + id + " left " + buffer.readableBytes() + " bytes unread");
        buffer.release();
        HostSummary.particlePacket(id, bytes);
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        if (count == 0) {
            level.addParticle(options, x, y, z, speed * xDist, speed * yDist, speed * zDist);
            return;
        }
        RandomSource random = level.getRandom();
        for (int i = 0; i < count; i++) {
            level.addParticle(options, x + random.nextGaussian() * xDist, y + random.nextGaussian() * yDist, z + random.nextGaussian() * zDist,
                    random.nextGaussian() * speed, random.nextGaussian() * speed, random.nextGaussian() * speed);
        }
    }
}
