// Stand-in for Cloth Config's list entry.
package me.shedaniel.clothconfig2.gui.entries;

import net.minecraft.network.chat.Component;

public abstract class AbstractConfigListEntry<T> extends AbstractConfigEntry<T> {
    private final Component fieldName;

    protected AbstractConfigListEntry(Component fieldName) {
        this.fieldName = fieldName;
    }

    @Override
    public Component getFieldName() { return fieldName; }
}
