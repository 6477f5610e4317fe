/*
 * Picks the grass vertex format once, lazily. It uses the vanilla block format, or the Iris
 * terrain format reached through reflection when the iris mod is loaded. If that lookup throws, it
 * keeps the block format and logs a warning.
 */
package net.nortemex.immersivewind.swayingblocks.grass;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.fabricmc.loader.api.FabricLoader;
import net.nortemex.immersivewind.wind.WindMod;

public final class GrassVertexFormat {
    private static VertexFormat format;
    private static boolean resolved;

    private GrassVertexFormat() {}

    public static VertexFormat get() {
        if (resolved) return format;
        // Set before the lookup, so a failed reflection is not retried and the warning is logged
        // only once.
        resolved = true;

        format = DefaultVertexFormat.BLOCK;
        if (FabricLoader.getInstance().isModLoaded("iris")) {
            try {
                Class<?> formats = Class.forName("net.irisshaders.iris.vertices.IrisVertexFormats");
                format = (VertexFormat) formats.getField("TERRAIN").get(null);
            } catch (Throwable t) {
                WindMod.LOGGER.warn("ImmersiveWind: could not reach IrisVertexFormats.TERRAIN, "
                        + "grass will not render under shader packs");
            }
        }

        WindMod.LOGGER.info("Grass vertex format: {} bytes/vertex", format.getVertexSize());
        return format;
    }

    public static int stride() {
        return get().getVertexSize();
    }

    public static boolean isExtended() {
        // Any stride above 28 bytes counts as extended; for example, a 28-byte stride returns
        // false.
        return stride() > 28;
    }
}
