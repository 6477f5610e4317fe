// Stand-in for Cloth Config's sub-category builder.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.clothconfig2.gui.entries.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.gui.entries.SubCategoryListEntry;
import net.minecraft.network.chat.Component;

/**
 * Only a name and a list of entries are kept; Cloth Config's builder also takes an expanded state
 * and a tooltip.
 */
public class SubCategoryBuilder {
    private final Component name;
    private final List<AbstractConfigListEntry<?>> entries = new ArrayList<>();

    public SubCategoryBuilder(Component name) {
        this.name = name;
    }

    public boolean add(AbstractConfigListEntry<?> entry) { return entries.add(entry); }

    public SubCategoryListEntry build() { return new SubCategoryListEntry(name, List.copyOf(entries)); }
}
