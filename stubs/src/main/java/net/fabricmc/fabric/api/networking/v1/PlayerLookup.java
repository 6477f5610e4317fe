// Stand-in for Fabric API's player lookup.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collection;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Only the per-level lookup of Fabric API's several.
 */
public final class PlayerLookup {
    public static Collection<ServerPlayer> level(ServerLevel level) {
        return List.copyOf(level.players());
    }
}
