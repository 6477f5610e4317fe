package net.nortemex.immersivewind.util;

import java.util.Collections;
import java.util.List;

import net.minecraft.class_1058;
import net.minecraft.class_10889;
import net.minecraft.class_2350;
import net.minecraft.class_777;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps at most one quad of the wrapped part and delegates the other properties to it.
 */
public class MinimalBlockModelPart implements class_10889 {
    private final class_10889 original;
    private final List<class_777> singleQuad;
    private final class_2350 quadDirection;

    public MinimalBlockModelPart(class_10889 original) {
        this.original = original;

        List<class_777> foundQuads = null;
        class_2350 foundDir = null;

        // Try to find the first non-empty directional quad list by iterating directions
        for (class_2350 dir : class_2350.values()) {
            List<class_777> quads = original.method_68509(dir);
            if (quads != null && !quads.isEmpty()) {
                foundQuads = quads;
                foundDir = dir;
                break;
            }
        }

        // If no directional quads found, attempt to get null-direction quads (can be null)
        if (foundQuads == null || foundQuads.isEmpty()) {
            foundQuads = original.method_68509(null);
            // quadDirection remains null if we found quads on null direction
            foundDir = null;
        }

        this.quadDirection = foundDir;
        this.singleQuad = (foundQuads != null && !foundQuads.isEmpty())
                ? Collections.singletonList(foundQuads.get(0))
                : Collections.emptyList();
    }

    @Override
    public List<class_777> method_68509(@Nullable class_2350 side) {
        // Return our minimal quad only when queried for the matching direction
        if (side == quadDirection) {
            return singleQuad;
        }
        return Collections.emptyList();
    }

    @Override
    public boolean comp_3751() {
        return original.comp_3751();
    }

    @Override
    public class_1058 comp_3752() {
        return original.comp_3752();
    }
}
