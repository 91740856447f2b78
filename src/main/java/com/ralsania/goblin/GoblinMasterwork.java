package com.ralsania.goblin;

import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Selo de obra-prima: itens forjados pelo Martelo de Hefesto carregam um tag e ganham
 *  +10% nos seus stats base (dano, velocidade, armadura, dureza, repulsão). Aplica com
 *  prioridade baixa, depois dos outros modificadores. */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class GoblinMasterwork {

    /**
     * This tag name is stored on items. Changing it unmarks every item marked before.
     */
    public static final String KEY = "MagicMasterwork";
    public static final float BONUS = 0.10f;

    /** stat → id curto pro uuid estável do modificador extra. */
    private static final Map<Attribute, String> STATS = Map.of(
            Attributes.f_22281_, "damage",
            Attributes.f_22283_, "speed",
            Attributes.f_22284_, "armor",
            Attributes.f_22285_, "toughness",
            Attributes.f_22278_, "knockback");

    private GoblinMasterwork() {}

    public static void mark(ItemStack stack) {
        stack.m_41784_().m_128379_(KEY, true);
    }

    /**
     * The null check keeps a stack with no tag from getting one just by being tested.
     */
    public static boolean is(ItemStack stack) {
        return stack.m_41783_() != null && stack.m_41783_().m_128471_(KEY);
    }

    /** Soma +10% sobre o total aditivo de cada stat. Pra velocidade o total inclui
     *  a base 4.0 do jogador, senão o bônus sairia negativo ou nulo. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onMasterworkAttributes(ItemAttributeModifierEvent event) {
        if (!is(event.getItemStack())) return;
        EquipmentSlot slot = event.getSlotType();
        for (var entry : STATS.entrySet()) {
            Attribute attr = entry.getKey();
            double sum = 0;
            // Only ADDITION modifiers are summed, and multiplying ones are ignored.
            for (AttributeModifier m : event.getModifiers().get(attr))
                if (m.m_22217_() == AttributeModifier.Operation.ADDITION) sum += m.m_22218_();
            if (sum == 0) continue;
            // Example: a speed total of -2.4 gives (4.0 - 2.4) * 0.1 = 0.16, and a damage total of
            // 6 gives 0.6.
            double extra = attr == Attributes.f_22283_
                    ? (4.0 + sum) * BONUS // velocidade: base 4 do jogador
                    : sum * BONUS;
            // Example: a negative damage total such as -2 gives -0.2, which is skipped, so the
            // bonus never lowers a stat.
            if (extra <= 0) continue; // total negativo: nada a acrescer
            // The id depends only on stat and slot, so every event builds the same UUID and the
            // bonus does not stack across recomputations.
            UUID id = UUID.nameUUIDFromBytes(
                    ("ralsania:masterwork:" + entry.getValue() + ":" + slot.m_20751_()).getBytes());
            event.addModifier(attr, new AttributeModifier(id, "Obra-prima", extra, AttributeModifier.Operation.ADDITION));
        }
    }

    @SubscribeEvent
    public static void onMasterworkTooltip(ItemTooltipEvent event) {
        // Index 1 places the line just under the first tooltip line.
        if (is(event.getItemStack()))
            event.getToolTip().add(1, Component.m_237115_("tooltip.ralsania.masterwork")
                    .m_130940_(ChatFormatting.GOLD));
    }
}
