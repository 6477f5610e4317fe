// Stand-in for Cloth Config's boolean toggle builder.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.Optional;
import java.util.function.Consumer;

import me.shedaniel.clothconfig2.gui.entries.BooleanListEntry;
import net.minecraft.network.chat.Component;

public class BooleanToggleBuilder {
    private final Component fieldName;
    private final boolean value;
    private boolean defaultValue;
    private Component[] tooltip;
    private Consumer<Boolean> saveConsumer;

    public BooleanToggleBuilder(Component fieldName, boolean value) {
        this.fieldName = fieldName;
        this.value = value;
    }

    public BooleanToggleBuilder setDefaultValue(boolean defaultValue) { this.defaultValue = defaultValue; return this; }
    public BooleanToggleBuilder setTooltip(Component... tooltip) { this.tooltip = tooltip; return this; }
    public BooleanToggleBuilder setSaveConsumer(Consumer<Boolean> saveConsumer) { this.saveConsumer = saveConsumer; return this; }

    public BooleanListEntry build() {
        boolean fallback = defaultValue;
        // requiresRestart is always false because this builder has no restart setter like Cloth
        // Config's field builders.
        return new BooleanListEntry(fieldName, value, Component.translatable("text.cloth-config.reset_value"),
                () -> fallback, saveConsumer, () -> Optional.ofNullable(tooltip), false);
    }
}
