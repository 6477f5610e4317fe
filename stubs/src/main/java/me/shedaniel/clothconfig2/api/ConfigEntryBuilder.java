// Stand-in for Cloth Config's entry builder.
package me.shedaniel.clothconfig2.api;

import me.shedaniel.clothconfig2.impl.builders.BooleanToggleBuilder;
import me.shedaniel.clothconfig2.impl.builders.IntSliderBuilder;
import me.shedaniel.clothconfig2.impl.builders.SubCategoryBuilder;
import me.shedaniel.clothconfig2.impl.builders.TextDescriptionBuilder;
import net.minecraft.network.chat.Component;

/**
 * Only four kinds of entry can be started here, while Cloth Config's builder offers many more,
 * such as text fields and enum selectors.
 */
public class ConfigEntryBuilder {
    public BooleanToggleBuilder startBooleanToggle(Component fieldName, boolean value) {
        return new BooleanToggleBuilder(fieldName, value);
    }

    public IntSliderBuilder startIntSlider(Component fieldName, int value, int min, int max) {
        return new IntSliderBuilder(fieldName, value, min, max);
    }

    public TextDescriptionBuilder startTextDescription(Component text) {
        return new TextDescriptionBuilder(text);
    }

    public SubCategoryBuilder startSubCategory(Component name) {
        return new SubCategoryBuilder(name);
    }
}
