/*
 * Registers a boss trophy block, its item and its block entity, and hands out trophies when bosses
 * die. A trophy stack stores the boss's entity type id as a Boss string inside BlockEntityTag.
 * Vanilla BlockItem applies that tag on placement, so TrophyEntity loads the id and syncs it to
 * clients, and pick-block rebuilds the same stack from it. Trophies come from onBossDrops, which
 * adds one to a boss's drop list, and from rollFor, which gives one straight to a player; both
 * roll against CHANCE. A separate tick handler fires a one-time entrance effect per boss,
 * remembered by a flag in the entity's persistent data.
 */
package com.ralsania.boss;

import com.ralsania.client.BossTrophyClient;
import com.ralsania.herfestus.HerfestusMasterEntity;
import com.ralsania.network.ModNetwork;
import com.ralsania.primordial.EmberBoarEntity;
import com.ralsania.shadow.ShadowMimicEntity;
import com.ralsania.slime.SlimeKingEntity;
import com.ralsania.voiddim.eclipse.WyvernKingEntity;
import com.ralsania.werewolf.WerewolfEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Boss trophies: a rare block that remembers which boss it came from; the
 * block and its item render that boss.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class BossTrophies {

    /**
     * All three registers use the "ralsania" namespace and the same boss_trophy path, so the
     * block, item and block entity type share one id.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "ralsania");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "ralsania");

    /**
     * The light function returns 6 for every state of the block.
     */
    public static final RegistryObject<Block> TROPHY = BLOCKS.register("boss_trophy",
            () -> new TrophyBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283757_).m_60913_(2f, 1200f)
                    .m_60953_(s -> 6).m_60955_().m_60918_(SoundType.f_154654_)));
    /**
     * Built around TROPHY.get(), so the item supplier depends on the block already being
     * registered. The stack size is limited to 1 and the rarity is EPIC.
     */
    public static final RegistryObject<Item> TROPHY_ITEM = ITEMS.register("boss_trophy",
            () -> new TrophyItem(TROPHY.get(), new Item.Properties()
                    .m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));
    /**
     * The type is valid only on the trophy block; its factory is TrophyEntity::new, the same
     * constructor TrophyBlock calls.
     */
    public static final RegistryObject<BlockEntityType<TrophyEntity>> TROPHY_BE =
            BLOCK_ENTITIES.register("boss_trophy", () -> BlockEntityType.Builder
                    .m_155273_(TrophyEntity::new, TROPHY.get()).m_58966_(null));

    /**
     * Must be given the mod event bus. Until these three registers are attached, the
     * RegistryObject get() calls above have nothing to return.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus); ITEMS.register(modBus); BLOCK_ENTITIES.register(modBus);
    }

    private BossTrophies() {}

    /** Chance a fair kill drops its trophy. */
    public static final float CHANCE = 0.15f;

    /** Every boss eligible for a trophy roll: those Bosses knows, plus a few
     *  boss mobs checked by type. */
    public static boolean isBoss(Entity e) {
        // Bosses.isBoss is checked first, and the four instanceof checks add more types. Both
        // event handlers below also reject WyvernKingEntity and non-alpha werewolves after this
        // check, while rollFor does not call it at all.
        return Bosses.isBoss(e)
                || e instanceof SlimeKingEntity
                || e instanceof HerfestusMasterEntity
                || e instanceof EmberBoarEntity
                || e instanceof ShadowMimicEntity;
    }

    // ---- item <-> boss ---------------------------------------------------

    /** A trophy for this boss: item with the boss id baked into NBT. */
    public static ItemStack of(EntityType<?> type) {
        ItemStack s = new ItemStack(TROPHY_ITEM.get());
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        CompoundTag be = new CompoundTag();
        // Written in namespace:path form, e.g. ralsania:kraken, so the pick-block and naming code
        // can parse it back with new ResourceLocation(id).
        be.m_128359_("Boss", id == null ? "" : id.toString());
        // Stored under BlockEntityTag, the key BlockItem copies into the placed block entity, so
        // TrophyEntity's load reads this same Boss entry.
        s.m_41700_("BlockEntityTag", be);
        return s;
    }

    @Nullable
    public static String bossOf(ItemStack s) {
        CompoundTag be = s.m_41737_("BlockEntityTag");
        // Returns null when the stack has no BlockEntityTag or the tag has no Boss entry, such as
        // the untagged stack from pick-block's fallback. TrophyItem then shows the plain item
        // name.
        return be != null && be.m_128441_("Boss") ? be.m_128461_("Boss") : null;
    }

    // ---- drops -----------------------------------------------------------

    /** Rolls the trophy chance and hands the trophy to the player, dropping it
     *  if the inventory is full. */
    public static void rollFor(ServerPlayer player, LivingEntity boss) {
        // Uses the boss's own random source. With CHANCE at 0.15, a roll of 0.12 gives a trophy,
        // while a roll of 0.15 or above returns with nothing sent.
        if (boss.m_217043_().m_188501_() >= CHANCE) return;
        ItemStack trophy = of(boss.m_6095_());
        // When the inventory add fails, the trophy is dropped at the player instead. The win
        // message below is sent in either case.
        if (!player.m_150109_().m_36054_(trophy)) player.m_36176_(trophy, false);
        player.m_5661_(Component.m_237110_("message.ralsania.trophy_won",
                boss.m_5446_()).m_130940_(ChatFormatting.GOLD), false);
    }

    /** One trophy per known boss kind. */
    public static List<ItemStack> creative() {
        List<ItemStack> out = new ArrayList<>();
        // The order of this array sets the order of the returned stacks, ahead of the golem
        // trophies.
        for (String id : new String[]{"colossal_emerald", "goblin_king", "herfestus", "herfestus_master",
                "jonkey", "kraken", "ember_boar", "ronin", "pantano", "shadow_mimic",
                "slime_king", "fractured_colossus", "void_leviathan", "solar_empress",
                "alpha_werewolf", "arcane_sentinel"}) {
            EntityType<?> t = ForgeRegistries.ENTITY_TYPES
                    .getValue(new ResourceLocation("ralsania", id));
            // Ids that are not registered entity types are skipped, so every stack names an
            // existing type.
            if (t != null) out.add(of(t));
        }
        // Every mod entity whose id ends in "_golem" gets a trophy too.
        for (Map.Entry<ResourceKey<EntityType<?>>, EntityType<?>> e : ForgeRegistries.ENTITY_TYPES.getEntries())
            if (e.getKey().m_135782_().m_135827_().equals("ralsania")
                    && e.getKey().m_135782_().m_135815_().endsWith("_golem"))
                out.add(of(e.getValue()));
        return out;
    }

    @SubscribeEvent
    public static void onBossDrops(LivingDropsEvent event) {
        LivingEntity e = event.getEntity();
        // Returns early on the client side, for entities isBoss rejects, for WyvernKingEntity, and
        // when isRecentlyHit is false, so a boss that was not recently hit drops no trophy.
        if (e.m_9236_().f_46443_ || !isBoss(e) || e instanceof WyvernKingEntity
            || !event.isRecentlyHit()) return;
        // Of the werewolves only the alpha drops a trophy.
        if (e instanceof WerewolfEntity w && !w.alpha()) return;
        // The trophy uses the same CHANCE as rollFor and spawns half a block above the boss's
        // position. It enters the event's drop list rather than being spawned directly.
        if (e.m_217043_().m_188501_() < CHANCE)
            event.getDrops().add(new ItemEntity(e.m_9236_(),
                    e.m_20185_(), e.m_20186_() + 0.5, e.m_20189_(), of(e.m_6095_())));
    }

    /** Boss entrance: plays once, the first time a living, non-spectating
     *  player within 28 blocks can see the boss. Checked every 10 ticks until
     *  the flag is set. */
    @SubscribeEvent
    public static void onBossTick(LivingEvent.LivingTickEvent event) {
        LivingEntity e = event.getEntity();
        // Runs only server-side, when the entity's tick counter is a multiple of 10, and only for
        // a living boss other than WyvernKingEntity. Once MagicIntroDone is set, every later tick
        // returns here.
        if (e.f_19797_ % 10 != 0 || !(e.m_9236_() instanceof ServerLevel sl) || !isBoss(e)
                || !e.m_6084_() || e instanceof WyvernKingEntity
                || e.getPersistentData().m_128471_("MagicIntroDone")) return;
        // Of the werewolves only the alpha gets an entrance.
        if (e instanceof WerewolfEntity w && !w.alpha()) return;
        Player near = null;
        // Searches the boss's bounding box grown by 28 on each side for live, non-spectating
        // players and keeps the first one with a line of sight to the boss.
        for (Player p : sl.m_6443_(Player.class, e.m_20191_().m_82400_(28),
                pl -> pl.m_6084_() && !pl.m_5833_())) {
            if (p.m_142582_(e)) { near = p; break; }
        }
        if (near == null) return;
        // The flag is set before the packets go out and lives in persistent data, so the entrance
        // plays at most once per entity.
        e.getPersistentData().m_128379_("MagicIntroDone", true);
        // Two entrance effects, sent to players within 64 blocks.
        int c = e.m_19879_();
        // Both packets, kinds 20 and 23, carry the boss's entity id in their last field, with life
        // values of 70 and 90. Only the second sets its first float, to 2.0. Each goes to players
        // within 64 blocks of the boss.
        ModNetwork.fxNear(sl,
                new ModNetwork.Fx(20,
                        e.m_20185_(), e.m_20186_(), e.m_20189_(),
                        0, 0, 0, 0, 70, c), e.m_20182_(), 64);
        ModNetwork.fxNear(sl,
                new ModNetwork.Fx(23,
                        e.m_20185_(), e.m_20186_(), e.m_20189_(),
                        2.0f, 0, 0, 0, 90, c), e.m_20182_(), 64);
    }

    // ======================================================================

    /** The trophy block; drawn by its block entity renderer. */
    public static class TrophyBlock extends BaseEntityBlock {
        /**
         * Box from 2 to 14 on x and z and from 0 to 13 on y, centred on the block and resting on
         * its floor.
         */
        private static final VoxelShape SHAPE =
                Block.m_49796_(2, 0, 2, 14, 13, 14);

        public TrophyBlock(BlockBehaviour.Properties p) { super(p); }

        @Override public VoxelShape m_5940_(BlockState s, BlockGetter l,
                                            BlockPos pos, CollisionContext c) {
            return SHAPE;
        }

        /**
         * No block model is drawn for this render shape; the block entity renderer supplies all
         * visuals.
         */
        @Override public RenderShape m_7514_(BlockState s) { return RenderShape.ENTITYBLOCK_ANIMATED; }

        @Nullable @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState s) { return new TrophyEntity(pos, s); }

        @Override
        public void m_214162_(BlockState s, Level l, BlockPos pos, RandomSource r) {
            // Spawns on about one call in four, placed 0.2 to 0.8 across the block on x and z and
            // 0.3 to 0.8 up, with a small upward speed.
            if (r.m_188503_(4) == 0)
                l.m_7106_(ParticleTypes.f_123810_,
                        pos.m_123341_() + .2 + r.m_188500_() * .6,
                        pos.m_123342_() + .3 + r.m_188500_() * .5,
                        pos.m_123343_() + .2 + r.m_188500_() * .6, 0, .01, 0);
        }

        @Override
        public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState s) {
            // Rebuilds the named trophy from the stored id. If the block entity is missing, has no
            // id, or the id names no registered type, a plain untagged trophy is returned instead.
            if (level.m_7702_(pos) instanceof TrophyEntity te && te.boss != null) {
                EntityType<?> t = ForgeRegistries.ENTITY_TYPES
                        .getValue(new ResourceLocation(te.boss));
                if (t != null) return BossTrophies.of(t);
            }
            return new ItemStack(this);
        }
    }

    /** Holds the boss id; the client renders the boss from it. */
    public static class TrophyEntity extends BlockEntity {
        /**
         * Null until a tag with a Boss entry is loaded; while null, saving writes no Boss entry at
         * all.
         */
        @Nullable public String boss;

        public TrophyEntity(BlockPos pos, BlockState state) {
            super(TROPHY_BE.get(), pos, state);
        }

        @Override public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            // A tag without Boss resets the field to null rather than keeping an old value.
            boss = tag.m_128441_("Boss") ? tag.m_128461_("Boss") : null;
        }

        @Override protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            if (boss != null) tag.m_128359_("Boss", boss);
        }

        /**
         * The update tag is the full saved tag, and the packet below is built from it, so chunk
         * loads and block updates both carry the boss id to clients.
         */
        @Override public CompoundTag m_5995_() { return m_187482_(); }

        @Override public Packet<ClientGamePacketListener> m_58483_() {
            return ClientboundBlockEntityDataPacket.m_195640_(this);
        }
    }

    /** The trophy item, named after its boss and drawn by the shared client renderer. */
    public static class TrophyItem extends BlockItem {
        public TrophyItem(Block block, Item.Properties p) { super(block, p); }

        @Override
        public Component m_7626_(ItemStack stack) {
            // Falls back to the plain block-item name when the stack has no Boss id or the id
            // names no registered type. Otherwise the type's description fills the translated name
            // pattern, coloured gold.
            String id = bossOf(stack);
            var t = id == null ? null
                    : ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(id));
            return t == null ? super.m_7626_(stack)
                    : Component.m_237110_("item.ralsania.boss_trophy.named", t.m_20676_())
                       .m_130940_(ChatFormatting.GOLD);
        }

        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
            // One fixed grey line, the same for every trophy whichever boss it holds.
            tip.add(Component.m_237115_("tooltip.ralsania.boss_trophy")
                    .m_130940_(ChatFormatting.GRAY));
        }

        @Override
        public void initializeClient(Consumer<IClientItemExtensions> consumer) {
            // Every trophy stack gets its renderer from BossTrophyClient.itemRenderer().
            consumer.accept(new IClientItemExtensions() {
                @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                    return BossTrophyClient.itemRenderer();
                }
            });
        }
    }
}
