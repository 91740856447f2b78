/*
 * Buys goblin ears for silver coins and sells hunting gear for silver through the merchant screen.
 * A main-hand click with ears held pays out at once. Any other main-hand click opens trading
 * unless someone is already trading. Offers are built on first request, saved with the entity and
 * restocked on the server every 6000 ticks. The trading player is cleared each tick once they can
 * no longer trade.
 */
package com.ralsania.goblin;

import com.ralsania.camp.CampMasterEntity;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/** Camp hunter: pays silver per goblin ear and sells hunting gear for silver. */
public class CampHunterEntity extends CampMasterEntity implements Merchant {

    @Nullable private Player tradingPlayer;
    /**
     * Null until the offer list is first asked for or loaded from save.
     */
    @Nullable private MerchantOffers offers;

    public CampHunterEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                       MobSpawnType reason, @Nullable SpawnGroupData spawnData,
                                       @Nullable CompoundTag tag) {
        SpawnGroupData r = super.m_6518_(level, difficulty, reason, spawnData, tag);
        // Spawns holding a crossbow that is never dropped.
        m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42717_));
        m_21409_(EquipmentSlot.MAINHAND, 0f);
        return r;
    }

    // === Interaction: hand in ears, get silver out ===

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Only main-hand clicks count, so a single click is not handled twice.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        // The client reports success and leaves payment and trading to the server.
        if (m_9236_().f_46443_) return InteractionResult.SUCCESS;
        ServerPlayer sp = (ServerPlayer) player;
        m_21563_().m_148051_(player);

        ItemStack held = player.m_21205_();
        if (held.m_150930_(ModGoblins.GOBLIN_EAR.get())) {
            // The whole held stack is sold at once; for example, 3 ears pay between 6 and 12
            // coins.
            int ears = held.m_41613_();
            int coins = 0;
            for (int i = 0; i < ears; i++) {
                coins += 2 + f_19796_.m_188503_(3); // 2-4 apiece
            }
            // Creative players keep their ears but are still paid.
            if (!player.m_150110_().f_35937_) held.m_41774_(ears);
            ItemStack pay = new ItemStack(ModGoblins.SILVER_COIN.get(), coins);
            // The payment is split into stacks no larger than the coin's max stack size; each part
            // that does not fit in the inventory is dropped at the player.
            while (!pay.m_41619_()) {
                ItemStack part = pay.m_41620_(pay.m_41741_());
                if (!player.m_150109_().m_36054_(part)) player.m_36176_(part, false);
            }
            say(sp, Component.m_237110_("message.ralsania.hunter_paid", ears, coins),
                    ChatFormatting.YELLOW);
            m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12509_, SoundSource.NEUTRAL, 1f, 0.8f);
            m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11745_, SoundSource.PLAYERS, 1f, 1.6f);
            ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123748_,
                    m_20185_(), m_20186_() + 1.8, m_20189_(), 6, 0.3, 0.2, 0.3, 0);
            return InteractionResult.CONSUME;
        }

        // While another player is trading, a click is only consumed and no screen opens.
        if (tradingPlayer == null) {
            say(sp, Component.m_237115_("message.ralsania.hunter_offer"), ChatFormatting.GRAY);
            m_7189_(player);
            // The trade screen shows the hunter's display name and merchant level 1.
            m_45301_(player, m_5446_(), 1);
        }
        return InteractionResult.CONSUME;
    }

    /**
     * Prefixes a gold name and colon, then appends a copy of the text in the given color.
     */
    private void say(ServerPlayer player, Component text, ChatFormatting color) {
        player.m_213846_(Component.m_237115_("entity.ralsania.camp_hunter")
                .m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_(": ").m_130940_(ChatFormatting.GOLD))
                .m_7220_(text.m_6881_().m_130940_(color)));
    }

    // === Trading ===

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Drops the trader once they die, move beyond 8 blocks or no longer have a merchant menu
        // open, so another player can trade.
        if (tradingPlayer != null
                && (!tradingPlayer.m_6084_() || tradingPlayer.m_20270_(this) > 8.0
                    || !(tradingPlayer.f_36096_ instanceof MerchantMenu))) {
            tradingPlayer = null;
        }
        // Every 6000 ticks each offer's use count is reset; offers not yet created are not
        // restocked.
        if (!m_9236_().f_46443_ && offers != null && f_19797_ % 6000 == 0) {
            offers.forEach(MerchantOffer::m_45372_);
        }
    }

    private static MerchantOffer sell(ItemStack item, int silver) {
        // Each offer costs the given silver, can be used 8 times before a restock and gives no
        // experience or price change.
        return new MerchantOffer(new ItemStack(ModGoblins.SILVER_COIN.get(), silver), item, 8, 0, 0f);
    }

    @Override
    public MerchantOffers m_6616_() {
        if (offers == null) {
            MerchantOffers o = new MerchantOffers();
            o.add(sell(new ItemStack(Items.f_42412_, 24), 3));
            o.add(sell(new ItemStack(Items.f_42737_, 12), 6));
            ItemStack bow = new ItemStack(Items.f_42411_);
            bow.m_41663_(Enchantments.f_44988_, 2);
            o.add(sell(bow, 16));
            ItemStack crossbow = new ItemStack(Items.f_42717_);
            crossbow.m_41663_(Enchantments.f_44960_, 1);
            o.add(sell(crossbow, 18));
            o.add(sell(new ItemStack(Items.f_151059_), 8));
            o.add(sell(new ItemStack(Items.f_42677_, 6), 5));
            o.add(sell(new ItemStack(Items.f_42436_), 24));
            offers = o;
        }
        return offers;
    }

    @Override
    public void m_7189_(@Nullable Player player) {
        this.tradingPlayer = player;
    }

    @Nullable
    @Override
    public Player m_7962_() {
        return tradingPlayer;
    }

    @Override
    public void m_6255_(MerchantOffers offers) {
        this.offers = offers;
    }

    @Override
    public void m_6996_(MerchantOffer offer) {
        // Counting the use is what locks an offer after 8 trades until the next restock.
        offer.m_45374_();
        m_5496_(SoundEvents.f_12509_, 1f, 0.8f);
    }

    /**
     * The hunter has no experience or level progress, so these do nothing, report zero or hide the
     * progress bar.
     */
    @Override public void m_7713_(ItemStack stack) {}
    @Override public int m_7809_() { return 0; }
    @Override public void m_6621_(int xp) {}
    @Override public boolean m_7826_() { return false; }
    @Override public SoundEvent m_7596_() { return SoundEvents.f_12509_; }
    @Override public boolean m_183595_() { return m_9236_().f_46443_; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Offers are saved only once created; a hunter never asked for trades saves none.
        if (offers != null) tag.m_128365_("Offers", offers.m_45388_());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Loading the saved list keeps use counts and any changed offers instead of rebuilding the
        // defaults.
        if (tag.m_128441_("Offers")) offers = new MerchantOffers(tag.m_128469_("Offers"));
    }
}
