// Stand-in for Mod Menu's API: the entrypoint a mod offers its config screen through.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
