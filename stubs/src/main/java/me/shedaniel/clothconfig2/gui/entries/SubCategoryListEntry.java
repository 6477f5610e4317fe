// Stand-in for Cloth Config's collapsible group of entries; saving it saves each of them.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.List;

import net.minecraft.network.chat.Component;

public class SubCategoryListEntry extends ValueListEntry<List<AbstractConfigListEntry<?>>> {
    public SubCategoryListEntry(Component name, List<AbstractConfigListEntry<?>> entries) {
        super(name, entries, null, null, null);
    }

    @Override
    public void save() {
        getValue().forEach(AbstractConfigEntry::save);
    }
}
