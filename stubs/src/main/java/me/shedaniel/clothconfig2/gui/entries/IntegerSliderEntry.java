// Stand-in for Cloth Config's integer slider entry: values held within its range, shown through its text getter.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public class IntegerSliderEntry extends ValueListEntry<Integer> {
    private final int min, max;
    private final Function<Integer, Component> textGetter;

    public IntegerSliderEntry(Component fieldName, int min, int max, int value, Supplier<Integer> defaultValue, Consumer<Integer> saveConsumer,
                              Supplier<Optional<Component[]>> tooltipSupplier, Function<Integer, Component> textGetter) {
        super(fieldName, value, defaultValue, saveConsumer, tooltipSupplier);
        this.min = min;
        this.max = max;
        this.textGetter = textGetter;
    }

    @Override
    public void setValue(Integer value) {
        super.setValue(Math.clamp(value, min, max));
    }

    public Component getText() {
        // With no text getter this shows only the number, while Cloth Config's default text is
        // "Value: " followed by the number.
        return textGetter != null ? textGetter.apply(getValue()) : Component.literal(String.valueOf(getValue()));
    }
}
