/*
 * Fabric model loading plugin whose initialize leaves the plugin context untouched, so it
 * registers no models.
 */
package net.nortemex.immersivewind.swayingblocks.lanterns;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;

import org.jetbrains.annotations.NotNull;

public class LanternModelPlugin implements ModelLoadingPlugin {
    @Override
    public void initialize(@NotNull Context pluginContext) {

    }
}
