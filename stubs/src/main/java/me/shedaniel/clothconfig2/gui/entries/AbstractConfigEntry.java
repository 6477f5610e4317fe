// Stand-in for Cloth Config's config entry: a named value shown on the screen, saved through its consumer.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class AbstractConfigEntry<T> {
    private Screen screen;

    public abstract Component getFieldName();

    public Component getDisplayedFieldName() { return getFieldName(); }

    public abstract T getValue();

    /** What a reset gives; the stand-in resets nothing. */
    public Optional<T> getDefaultValue() { return Optional.empty(); }

    public abstract List<? extends GuiEventListener> children();

    public abstract List<? extends NarratableEntry> narratables();

    /** Hands the value to the save consumer; entries without one do nothing. */
    public void save() {
    }

    public Screen getConfigScreen() { return screen; }
    public void setScreen(Screen screen) { this.screen = screen; }

    public void extractRenderState(GuiGraphicsExtractor graphics, int index, int y, int x, int entryWidth, int entryHeight,
                                   int mouseX, int mouseY, boolean isHovered, float delta) {
    }
}
