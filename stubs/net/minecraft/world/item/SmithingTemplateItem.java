// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Stores the template's texts and empty-slot icons but, unlike Minecraft, neither shows them in a
 * tooltip nor offers getters for them.
 */
public class SmithingTemplateItem extends Item {
    private final Component appliesTo, ingredients, upgradeDescription, baseSlotDescription, additionsSlotDescription;
    private final List<ResourceLocation> baseSlotEmptyIcons, additionalSlotEmptyIcons;

    public SmithingTemplateItem(Component appliesTo, Component ingredients, Component upgradeDescription, Component baseSlotDescription,
                                Component additionsSlotDescription, List<ResourceLocation> baseSlotEmptyIcons, List<ResourceLocation> additionalSlotEmptyIcons) {
        super(new Properties());
        this.appliesTo = appliesTo; this.ingredients = ingredients; this.upgradeDescription = upgradeDescription;
        this.baseSlotDescription = baseSlotDescription; this.additionsSlotDescription = additionsSlotDescription;
        this.baseSlotEmptyIcons = baseSlotEmptyIcons; this.additionalSlotEmptyIcons = additionalSlotEmptyIcons;
    }
}
