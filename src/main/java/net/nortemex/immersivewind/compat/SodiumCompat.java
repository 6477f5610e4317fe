package net.nortemex.immersivewind.compat;

import java.lang.reflect.Method;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * Reaches Sodium, when it is loaded, through its public sprite API by reflection. Sodium animates
 * only the sprites it sees in its chunk meshes, so sprites drawn elsewhere must be marked active.
 * Without Sodium this does nothing.
 */
public final class SodiumCompat {
    /** Sodium's {@code SpriteUtil} instance and its {@code markSpriteActive}; null without Sodium. */
    private static final Object SPRITE_UTIL;
    private static final Method MARK_ACTIVE;

    static {
        Object util = null;
        Method mark = null;
        if (FabricLoader.getInstance().isModLoaded("sodium")) {
            try {
                Class<?> api = Class.forName("net.caffeinemc.mods.sodium.api.texture.SpriteUtil");
                util = api.getField("INSTANCE").get(null);
                mark = api.getMethod("markSpriteActive", TextureAtlasSprite.class);
            } catch (Throwable t) {
                util = null;
                mark = null;
            }
        }
        SPRITE_UTIL = util;
        MARK_ACTIVE = mark;
    }

    private SodiumCompat() {}

    /** Keeps the sprite animating under Sodium for this frame. */
    public static void markSpriteActive(TextureAtlasSprite sprite) {
        if (MARK_ACTIVE == null || sprite == null) return;
        try {
            MARK_ACTIVE.invoke(SPRITE_UTIL, sprite);
        } catch (Throwable ignored) {
            // A failed call only leaves the sprite as Sodium had it.
        }
    }
}
