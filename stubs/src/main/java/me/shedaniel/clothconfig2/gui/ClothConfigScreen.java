// Stand-in for Cloth Config's screen: its categories of entries; saving calls each entry's save consumer, in order,
// then the saving runnable, as Cloth does.
package me.shedaniel.clothconfig2.gui;

import java.util.Collection;
import java.util.List;

import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.gui.entries.AbstractConfigEntry;
import me.shedaniel.clothconfig2.gui.entries.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.gui.entries.IntegerSliderEntry;
import me.shedaniel.clothconfig2.gui.entries.SubCategoryListEntry;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ClothConfigScreen extends Screen {
    public final Screen parent;
    private final List<ConfigCategory> categories;
    private final Runnable savingRunnable;

    public ClothConfigScreen(Component title, Screen parent, Collection<ConfigCategory> categories, Runnable savingRunnable) {
        super(title);
        this.parent = parent;
        this.categories = List.copyOf(categories);
        this.savingRunnable = savingRunnable;
        categories.forEach(c -> c.getEntries().forEach(this::adopt));
    }

    private void adopt(AbstractConfigEntry<?> entry) {
        entry.setScreen(this);
        if (entry instanceof SubCategoryListEntry group) group.getValue().forEach(this::adopt);
    }

    public List<ConfigCategory> getCategories() { return categories; }

    public void saveAll() {
        categories.forEach(c -> c.getEntries().forEach(AbstractConfigEntry::save));
        if (savingRunnable != null) savingRunnable.run();
    }

    /** Draws the rows of one category, 24 pixels apart, as the list widget lays them out. */
    public void extractCategory(GuiGraphicsExtractor graphics, ConfigCategory category) {
        int y = 40;
        for (AbstractConfigListEntry<?> entry : category.getEntries()) {
            entry.extractRenderState(graphics, 0, y, 20, 360, 24, 0, 0, false, 1.0f);
            y += 24;
        }
    }

    /** The categories and their entries with current values, one a line, groups indented. */
    public String describe() {
        StringBuilder out = new StringBuilder(title.getString());
        for (ConfigCategory category : categories) {
            out.append("\n  [").append(category.getCategoryKey().getString()).append("]");
            category.getEntries().forEach(e -> describe(out, e, "    "));
        }
        return out.toString();
    }

    private static void describe(StringBuilder out, AbstractConfigEntry<?> entry, String indent) {
        out.append('\n').append(indent).append(entry.getFieldName().getString().strip());
        if (entry instanceof SubCategoryListEntry group) {
            group.getValue().forEach(e -> describe(out, e, indent + "  "));
        } else if (entry instanceof IntegerSliderEntry slider) {
            out.append(": ").append(slider.getText().getString());
        } else if (entry.getValue() instanceof Boolean value) {
            out.append(": ").append(value);
        }
    }
}
