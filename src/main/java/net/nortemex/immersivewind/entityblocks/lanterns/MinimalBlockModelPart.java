package net.nortemex.immersivewind.entityblocks.lanterns;

import java.util.Collections;
import java.util.List;

import net.minecraft.class_1058;
import net.minecraft.class_10889;
import net.minecraft.class_2350;
import net.minecraft.class_777;

import org.jetbrains.annotations.Nullable;

/**
 * Minimal BlockModelPart that keeps only the first quad of the original part,
 * on the side it was found on, and returns nothing for all other sides.
 * This lets the BlockEntityRenderer render the full lantern with swaying.
 */
public class MinimalBlockModelPart implements class_10889 {
    private final class_10889 original;
    private final java.util.List<class_777> singleQuad;
    @Nullable
    private final class_2350 quadDirection;

    public MinimalBlockModelPart(class_10889 original) {
        this.original = original;

        // Find the first non-null direction that has quads, OR get the null-direction
        // quads
        java.util.List<class_777> foundQuads = null;
        class_2350 foundDir = null;

        // Searches in enum order and keeps the first side that has quads.
        for (class_2350 dir : class_2350.values()) {
            java.util.List<class_777> quads = original.method_68509(dir);
            if (quads != null && !quads.isEmpty()) {
                foundQuads = quads;
                foundDir = dir;
                break;
            }
        }
        // Falls back to the unsided quads. If the part has none, the list stays empty and every
        // side returns nothing.
        if (foundQuads == null || foundQuads.isEmpty()) {
            foundQuads = original.method_68509(null);
            foundDir = null;
        }

        this.quadDirection = foundDir;
        this.singleQuad = foundQuads != null && !foundQuads.isEmpty()
                ? java.util.Collections.singletonList(foundQuads.get(0))
                : java.util.Collections.emptyList();
    }

    @Override
    public java.util.List<class_777> method_68509(@Nullable class_2350 side) {
        // Only return quads for the direction that originally had them
        if (side == quadDirection) {
            return singleQuad;
        }
        return java.util.Collections.emptyList();
    }

    @Override
    public boolean comp_3751() {
        // Delegated unchanged so this part reports the same flags and sprite as the original.
        return original.comp_3751();
    }

    @Override
    public class_1058 comp_3752() {
        return original.comp_3752();
    }
}
