/*
 * After block models are baked, replaces the model of each vanilla lantern state whose
 * class_3749.field_16545 property is true with a MinimalLanternModel wrapping it, when swaying
 * lanterns are enabled, and returns every other model unchanged.
 */
package net.nortemex.immersivewind.util;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier;
import net.minecraft.class_3749;
import net.nortemex.immersivewind.config.ModConfig;

public class LanternModelPlugin implements ModelLoadingPlugin {

    @Override
    public void initialize(Context pluginContext) {
        pluginContext.modifyBlockModelAfterBake().register(ModelModifier.OVERRIDE_PHASE, (model, context) -> {
            // The config flag is read only when models are baked, so changing it takes effect
            // after the next model reload.
            if (LanternUtil.isVanillaLantern(context.state())
                    && context.state().method_11654(class_3749.field_16545)
                    && ModConfig.getEnableSwayingLanterns()
            ) {
                return new MinimalLanternModel(model);
            }
            return model;
        });
    }
}
