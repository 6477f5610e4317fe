package net.nortemex.immersivewind.wind;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.nortemex.immersivewind.swayingblocks.grass.GrassRenderingIntegration;

/**
 * The client entrypoint: receives the server's wind, learns on join whether the server has the mod, and advances
 * the client wind each tick.
 */
public class WindModClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        WindNetworking.WindNetworkingClient.init();

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) ->
                WindNetworking.WindNetworkingClient.detectServerMod(client));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            WindNetworking.WindNetworkingClient.resetConnectionState();
            WindManager.resetClientState();
        });
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.level != null) WindManager.updateClient(client.level);
        });
        GrassRenderingIntegration.register();
    }
}
