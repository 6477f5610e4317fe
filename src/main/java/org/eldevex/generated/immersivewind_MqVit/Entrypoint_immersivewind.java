/*
 * Declares an empty class that Forge loads as the entry point for mod id immersivewind.
 */
package org.eldevex.generated.immersivewind_MqVit;

import net.minecraftforge.fml.common.Mod;

@Mod("immersivewind")
public class Entrypoint_immersivewind {

}
