// Stand-in for Cloth Config's screen: its categories of entries; saving calls each entry's save consumer, in order,
// then the saving runnable, as Cloth does.
package me.shedaniel.clothconfig2.gui;

import java.util.Collection;
import java.util.List;

import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.gui.entries.AbstractConfigEntry;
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

    /** Draws the rows of one category, 24 pixels apart, as the list widget lays them out, with every group expanded. */
    public void extractCategory(GuiGraphicsExtractor graphics, ConfigCategory category) {
        extractRows(graphics, category.getEntries(), 20, 40);
    }

    private static int extractRows(GuiGraphicsExtractor graphics, List<? extends AbstractConfigEntry<?>> entries, int x, int y) {
        for (AbstractConfigEntry<?> entry : entries) {
            // Every row gets a fixed width of 360, the mouse at 0,0 and no hover, so no hover
            // state ever shows; Cloth Config passes the real mouse position.
            entry.extractRenderState(graphics, 0, y, x, 360, 24, 0, 0, false, 1.0f);
            y += 24;
            if (entry instanceof SubCategoryListEntry group) y = extractRows(graphics, group.getValue(), x + 12, y);
        }
        return y;
    }

    /** The entry at "Category/Name" or "Category/Group/Name", named as describe() lists them. */
    public AbstractConfigEntry<?> getEntry(String path) {
        String[] names = path.split("/");
        List<? extends AbstractConfigEntry<?>> entries = categories.stream()
                .filter(c -> c.getCategoryKey().getString().equals(names[0])).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No category " + names[0])).getEntries();
        AbstractConfigEntry<?> found = null;
        for (int i = 1; i < names.length; i++) {
            String name = names[i];
            found = entries.stream().filter(e -> e.getFieldName().getString().strip().equals(name)).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("No entry " + path));
            if (found instanceof SubCategoryListEntry group) entries = group.getValue();
        }
        return found;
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
