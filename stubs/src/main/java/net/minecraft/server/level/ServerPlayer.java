// Stand-in for Minecraft's server-side player, with its connection to the client.
package net.minecraft.server.level;

import net.minecraft.network.Connection;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final Connection connection;

    public ServerPlayer(ServerLevel level, Connection connection) {
        super(level);
        this.connection = connection;
    }
}
