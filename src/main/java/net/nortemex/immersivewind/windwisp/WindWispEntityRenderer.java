/*
 * Supplies the wisp's renderer with an empty render state class. The state update only calls the
 * superclass, so everything visible about a wisp comes from the trail particles its entity emits.
 */
package net.nortemex.immersivewind.windwisp;

import net.minecraft.class_10017;
import net.minecraft.class_5617;
import net.minecraft.class_897;

public class WindWispEntityRenderer extends class_897<WindWispEntity, WindWispEntityRenderer.WindWispRenderState> {
    public WindWispEntityRenderer(class_5617.class_5618 context) {
        super(context);
        this.field_4673 = 0.0f;
    }

    public static class WindWispRenderState extends class_10017 {
    }

    @Override
    public WindWispRenderState method_55269() {
        return new WindWispRenderState();
    }

    @Override
    public void method_62354(WindWispEntity entity, WindWispRenderState state, float tickDelta) {
        super.method_62354(entity, state, tickDelta);
    }
}
