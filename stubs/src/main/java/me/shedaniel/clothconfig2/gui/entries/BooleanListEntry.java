// Stand-in for Cloth Config's boolean toggle entry.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class BooleanListEntry extends ValueListEntry<Boolean> {
    public BooleanListEntry(Component fieldName, boolean value, Component resetButtonKey, Supplier<Boolean> defaultValue,
                            Consumer<Boolean> saveConsumer, Supplier<Optional<Component[]>> tooltipSupplier, boolean requiresRestart) {
        // The reset button key and requiresRestart are dropped here, while Cloth Config keeps them
        // for its reset button and its restart prompt.
        super(fieldName, value, defaultValue, saveConsumer, tooltipSupplier);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int index, int y, int x, int entryWidth, int entryHeight,
                                   int mouseX, int mouseY, boolean isHovered, float delta) {
        graphics.text(Minecraft.getInstance().font, getDisplayedFieldName(), x, y + 6, 0xFFFFFFFF);
        // Plain "Yes" or "No" text is drawn with no button, where Cloth Config draws a toggle
        // button.
        graphics.text(Minecraft.getInstance().font, Component.literal(getValue() ? "Yes" : "No"), x + entryWidth - 150, y + 6, 0xFFFFFFFF);
    }
}
