/*
 * Wraps another class_1087 and keeps only the first class_10889 that the wrapped model returned at
 * construction, while method_68511 still forwards to the wrapped model.
 */
package net.nortemex.immersivewind.entityblocks.lanterns;

import java.util.List;

import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_10889;
import net.minecraft.class_5819;

public class MinimalLanternModel implements class_1087 {

    private final class_1087 original;
    private final MinimalBlockModelPart minimalPart;

    public MinimalLanternModel(class_1087 original) {
        this.original = original;
        // Parts are fetched once here with a fresh class_5819, so every later method_68513 call
        // reuses this snapshot.
        List<class_10889> originalParts = original.method_68512(class_5819.method_43047());
        // An empty part list leaves minimalPart null, and method_68513 then adds nothing.
        this.minimalPart = originalParts.isEmpty() ? null : new MinimalBlockModelPart(originalParts.get(0));
    }

    public class_1087 getOriginal() {
        return original;
    }

    public void method_68513(class_5819 random, List<class_10889> parts) {
        // Add our single minimal part, ignoring the random source
        if (minimalPart != null) {
            parts.add(minimalPart);
        }
    }

    /**
     * Returns the particle sprite of the original model.
     */
    @Override
    public class_1058 method_68511() {
        return this.original.method_68511();
    }
}
