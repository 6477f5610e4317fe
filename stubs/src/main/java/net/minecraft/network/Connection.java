// Stand-in for Minecraft's connection, in one process: each payload goes through its registered stream codec into a
// netty buffer, and the other side decodes it from those bytes.
package net.minecraft.network;

import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.main.HostSummary;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.game.ClientboundExplodePacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

public class Connection {
    private final ClientPacketListener client;

    public Connection(ClientPacketListener client) {
        this.client = client;
    }

    /**
     * Hands the state straight to the client listener on this thread, while the game's connection
     * sends a packet through netty for the client to handle later.
     */
    public void sendBlockUpdate(BlockPos pos, BlockState state) {
        client.handleBlockUpdate(pos, state);
    }

    public void sendExplosion(ClientboundExplodePacket packet) {
        client.handleExplosion(packet);
    }

    @SuppressWarnings("unchecked")
    public void sendToClient(CustomPacketPayload payload) {
        Identifier id = payload.type().id();
        var codec = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) PayloadTypeRegistry.clientboundPlay().get(id);
        if (codec == null) throw new IllegalArgumentException("Payload " + id + " is not registered for clientbound play");
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        buffer.writeIdentifier(id);
        codec.encode(buffer, payload);
        HostSummary.payload(id, buffer.readableBytes());
        client.handleCustomPayload(buffer);
    }

    /** The particle packet: where and how many, then the type and its options through the type's stream codec. */
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> void sendParticles(T options, double x, double y, double z, int count, float xDist, float yDist,
                                                          float zDist, float speed) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        buffer.writeDouble(x).writeDouble(y).writeDouble(z).writeFloat(xDist).writeFloat(yDist).writeFloat(zDist).writeFloat(speed).writeInt(count);
        // The type goes as its id string, where the game sends its registry number.
        buffer.writeIdentifier(BuiltInRegistries.PARTICLE_TYPE.getKey(options.getType()));
        ((ParticleType<T>) options.getType()).streamCodec().encode(buffer, options);
        client.handleParticleEvent(buffer);
    }
}
