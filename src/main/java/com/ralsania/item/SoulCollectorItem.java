/*
 * Banks one mob species per stack as an entity-type id in item data and reads it back through the
 * entity registry. collect fills an empty collector on the server, with particles, a sound and an
 * action-bar message. A full collector only reports that it is full, and players are refused. The
 * stored species decides the glint and the tooltip text.
 */
package com.ralsania.item;

import com.ralsania.registry.ModDataComponents;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Soul Collector — banks a mob's species as DNA. Stores the collected
 * species' entity type id as item data.
 */
public class SoulCollectorItem extends Item {

    public SoulCollectorItem(Properties properties) {
        super(properties);
    }

    @Nullable
    public static EntityType<?> dnaOf(ItemStack stack) {
        ResourceLocation id = ModDataComponents.SOUL_DNA.get(stack);
        // With no stored id, this returns null without a registry lookup.
        return id == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(id);
    }

    /**
     * Collects the target's species into an empty collector. Returns
     * {@code false} for player targets and {@code true} otherwise, including
     * when the collector is already full.
     */
    public static boolean collect(ItemStack stack, Player player, LivingEntity target) {
        if (target instanceof Player) return false; // never harvest DNA from players
        // A stored species is never overwritten, and the full message is sent only from the server
        // side.
        if (dnaOf(stack) != null) {
            if (!player.m_9236_().f_46443_)
                player.m_5661_(Component.m_237115_("message.ralsania.dna_full"), true);
            return true;
        }
        // Only the server writes the id, and on the client the method falls through and returns
        // true.
        if (player.m_9236_() instanceof ServerLevel level) {
            // The target's own entity type is stored, so every mob of that type maps to the same
            // id.
            ModDataComponents.SOUL_DNA.set(stack, ForgeRegistries.ENTITY_TYPES.getKey(target.m_6095_()));
            // Particles appear at 60% of the target's height, for example 1.2 blocks up on a
            // 2-block-tall mob.
            level.m_8767_(ParticleTypes.f_123746_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.6,
                    target.m_20189_(), 15, 0.3, 0.4, 0.3, 0.03);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12404_, SoundSource.PLAYERS, 1F, 1F);
            // The species' display name fills the translation key's argument.
            player.m_5661_(Component.m_237110_("message.ralsania.dna_collected", target.m_6095_().m_20676_()), true);
        }
        return true;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return dnaOf(stack) != null; // shimmer once it holds DNA
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        EntityType<?> type = dnaOf(stack);
        // An empty collector shows a gray line; otherwise the species name appears in aqua.
        tooltip.add(type == null
                ? Component.m_237115_("tooltip.ralsania.dna_empty").m_130940_(ChatFormatting.GRAY)
                : Component.m_237110_("tooltip.ralsania.dna", type.m_20676_()).m_130940_(ChatFormatting.AQUA));
    }
}
