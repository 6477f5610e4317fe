/*
 * Forwards each section that the client chunk cache is told was relit to the grass renderer's
 * shared instance, in section coordinates.
 */
package net.nortemex.immersivewind.mixin;

import net.minecraft.client.multiplayer.ClientChunkCache;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.LightLayer;
import net.nortemex.immersivewind.swayingblocks.grass.GrassRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The client's light engine reports each section it relit; the grass re-reads its light there. */
@Mixin(ClientChunkCache.class)
public class ClientChunkCacheMixin {
    /**
     * Runs at the start of every call and never cancels it, so the game's own light handling still
     * follows.
     */
    @Inject(method = "onLightUpdate", at = @At("HEAD"))
    private void onLightUpdate(LightLayer layer, SectionPos pos, CallbackInfo ci) {
        // The layer is not checked, so block and sky relights of a section reach the grass alike.
        GrassRenderer.getInstance().onSectionRelit(pos.x(), pos.y(), pos.z());
    }
}
