// Stand-in for Minecraft's client packet listener: decodes the payloads the server sends.
package net.minecraft.client.multiplayer;

import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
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
}
