/*
 * Replaces the baked model of each hanging vanilla lantern with a MinimalLanternModel while
 * swaying lanterns are enabled, and leaves every other block model unchanged. The check runs when
 * models are baked, so a config change applies only after a rebake.
 */
package net.nortemex.immersivewind.entityblocks.lanterns;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier;
import net.minecraft.class_3749;
import net.nortemex.immersivewind.config.ModConfig;
import net.nortemex.immersivewind.util.LanternUtil;

public class LanternModelPlugin implements ModelLoadingPlugin {

    @Override
    public void initialize(Context ctx) {
        ctx.modifyBlockModelAfterBake().register(ModelModifier.OVERRIDE_PHASE, (model, context) -> {
            if (LanternUtil.isVanillaLantern(context.state())
                    && context.state().method_11654(class_3749.field_16545)
                    && ModConfig.getEnableSwayingLanterns()) {
                // Return a minimal model instead of the full lantern
                // This prevents double-rendering since BER draws the full lantern
                return new MinimalLanternModel(model);
            }
            // Standing lanterns and non-lantern blocks keep their baked model.
            return model;
        });
    }
}
