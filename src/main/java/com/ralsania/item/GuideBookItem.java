package com.ralsania.item;

import com.ralsania.client.GuideBookClient;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/** The guide book handed out on first login; using it opens the guide screen. */
public class GuideBookItem extends Item {

    public GuideBookItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) {
            // The nested lambda keeps the screen class from loading on a server.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> GuideBookClient.open());
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
