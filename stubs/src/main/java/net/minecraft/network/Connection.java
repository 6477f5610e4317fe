// Stand-in for Minecraft's connection, in one process: each payload goes through its registered stream codec into a
// netty buffer, and the other side decodes it from those bytes.
package net.minecraft.network;

import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.main.HostSummary;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

public class Connection {
    private final ClientPacketListener client;

    public Connection(ClientPacketListener client) {
        this.client = client;
    }

    public void sendBlockUpdate(BlockPos pos, BlockState state) {
        client.handleBlockUpdate(pos, state);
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
}
