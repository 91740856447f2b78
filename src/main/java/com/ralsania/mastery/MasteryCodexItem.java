package com.ralsania.mastery;

import com.ralsania.client.MasteryScreen;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/** The Mastery Codex: a book that opens the mastery screen without a table, for the toggles. */
public class MasteryCodexItem extends Item {

    public MasteryCodexItem(Item.Properties properties) {
        super(properties);
    }

    /** Whether the player holds a codex in either hand; lets the toggles through without a table. */
    public static boolean holding(ServerPlayer player) {
        return player.m_21205_().m_41720_() instanceof MasteryCodexItem
                || player.m_21206_().m_41720_() instanceof MasteryCodexItem;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) {
            // A null position gives the screen's codex mode.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> MasteryScreen.open(null));
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
