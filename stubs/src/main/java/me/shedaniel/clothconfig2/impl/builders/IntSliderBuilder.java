// Stand-in for Cloth Config's integer slider builder.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import me.shedaniel.clothconfig2.gui.entries.IntegerSliderEntry;
import net.minecraft.network.chat.Component;

public class IntSliderBuilder {
    private final Component fieldName;
    private final int value, min, max;
    private int defaultValue;
    private Function<Integer, Component> textGetter;
    private Component[] tooltip;
    private Consumer<Integer> saveConsumer;

    public IntSliderBuilder(Component fieldName, int value, int min, int max) {
        this.fieldName = fieldName;
        this.value = value;
        this.min = min;
        this.max = max;
    }

    public IntSliderBuilder setDefaultValue(int defaultValue) { this.defaultValue = defaultValue; return this; }
    public IntSliderBuilder setTextGetter(Function<Integer, Component> textGetter) { this.textGetter = textGetter; return this; }
    public IntSliderBuilder setTooltip(Component... tooltip) { this.tooltip = tooltip; return this; }
    public IntSliderBuilder setSaveConsumer(Consumer<Integer> saveConsumer) { this.saveConsumer = saveConsumer; return this; }

    public IntegerSliderEntry build() {
        int fallback = defaultValue;
        return new IntegerSliderEntry(fieldName, min, max, Math.clamp(value, min, max), () -> fallback, saveConsumer,
                () -> Optional.ofNullable(tooltip), textGetter);
    }
}
