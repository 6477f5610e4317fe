// Stand-in for the part of Cloth Config's value entries they share: a value the screen changes, and the consumer it is
// saved through (the stand-in resets nothing to a default).
package me.shedaniel.clothconfig2.gui.entries;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public abstract class ValueListEntry<T> extends TooltipListEntry<T> {
    private T value;
    private final Consumer<T> saveConsumer;

    protected ValueListEntry(Component fieldName, T value, Supplier<T> defaultValue, Consumer<T> saveConsumer,
                             Supplier<Optional<Component[]>> tooltipSupplier) {
        super(fieldName, tooltipSupplier);
        this.value = value;
        this.saveConsumer = saveConsumer;
    }

    @Override public T getValue() { return value; }

    /** What a click, a drag or typing does on the screen. */
    public void setValue(T value) { this.value = value; }

    @Override
    public void save() {
        if (saveConsumer != null) saveConsumer.accept(value);
    }

    @Override public List<? extends GuiEventListener> children() { return List.of(); }
    @Override public List<? extends NarratableEntry> narratables() { return List.of(); }
}
