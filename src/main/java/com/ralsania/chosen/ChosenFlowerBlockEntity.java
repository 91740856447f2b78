/*
 * Server-side state of a placed Chosen Flower. Once it has an owner, each tick makes sure the 3x3
 * chunk area is forced. Every 20 ticks it scans nearby monsters for hits or steering, lowering
 * health on hits or raising it after quiet checks. At zero health, die releases the chunks,
 * removes the block and kills the owner, or queues the death in ChosenDeaths when the owner is
 * offline. The forced flag isn't saved, so a reloaded Flower forces its chunks again on its first
 * tick.
 */
package com.ralsania.chosen;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.world.ForgeChunkManager;

import org.jetbrains.annotations.Nullable;

/// A bound Flower keeps its surrounding chunks loaded and draws nearby monsters
/// to it. Monsters that reach it wear down its health; it heals slowly while
/// undisturbed. When its health runs out it breaks and its owner dies.
public class ChosenFlowerBlockEntity extends BlockEntity {
    public static final int MAX_HP = 20;

    /**
     * Null means unbound, and serverTick then does nothing at all.
     */
    @Nullable
    private UUID owner;
    private String ownerName = "";
    /**
     * Runs up to MAX_HP; each monster that hits removes 2 per check.
     */
    private int hp = MAX_HP;
    /**
     * Counts checks in a row without a hit; reaching 10 heals one point and resets it.
     */
    private int quiet;
    /**
     * True while chunks are forced, so release and serverTick don't repeat the request.
     */
    private boolean forced;

    public ChosenFlowerBlockEntity(BlockPos pos, BlockState state) {
        super(ModChosen.FLOWER_ENTITY.get(), pos, state);
    }

    @Nullable
    public UUID owner() {
        return owner;
    }

    public void bind(Player player) {
        owner = player.m_20148_();
        ownerName = player.m_36316_().getName();
        m_6596_();
    }

    /// Force-loads (or releases) the 3x3 chunk area around the Flower.
    private void force(boolean on) {
        if (!(f_58857_ instanceof ServerLevel server)) return;
        // Converts block to chunk coordinates by shifting 4 bits, which floors negatives too: x
        // -17 gives chunk -2.
        int cx = f_58858_.m_123341_() >> 4, cz = f_58858_.m_123343_() >> 4;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // The ticket is tied to this block's position, so on and off calls from the same
                // Flower match.
                ForgeChunkManager.forceChunk(server, "ralsania", f_58858_,
                        cx + dx, cz + dz, on, true);
            }
        }
        forced = on;
    }

    /// Releases the forced chunks, if any.
    public void release() {
        if (forced) force(false);
    }

    public void serverTick(Level level, BlockPos pos) {
        if (owner == null || !(level instanceof ServerLevel server)) return;
        if (!forced) force(true);
        long time = level.m_46467_();

        // Ambient particles every two seconds.
        if (time % 40 == 0) {
            Vec3 c = Vec3.m_82512_(pos).m_82520_(0, 0.6, 0);
            server.m_8767_(ParticleTypes.f_123810_, c.f_82479_, c.f_82480_ + 0.6, c.f_82481_, 2, 0.2, 0.3, 0.2, 0.01);
        }

        // Everything below runs once per 20 ticks.
        if (time % 20 != 0) return;
        Vec3 center = Vec3.m_82512_(pos);
        boolean struck = false;
        // The box reaches 20 blocks horizontally and 8 vertically from the Flower; creepers and
        // dead mobs are skipped.
        for (Monster monster : server.m_6443_(Monster.class,
                new AABB(pos).m_82377_(20, 8, 20),
                m -> m.m_6084_() && !(m instanceof Creeper))) {
            double dist = monster.m_20182_().m_82554_(center);
            // Every monster within 1.9 blocks of the centre takes 2 health, so five attackers
            // drain 10 in a single check.
            if (dist < 1.9) {
                hp -= 2;
                struck = true;
                monster.m_6674_(InteractionHand.MAIN_HAND);
                monster.m_21563_().m_24964_(center);
            } else if (monster.m_5448_() == null && time % 40 == 0) {
                // Idle monsters are drawn toward the Flower.
                monster.m_21573_().m_26519_(center.f_82479_, center.f_82480_, center.f_82481_, 1.0);
            }
        }
        if (struck) {
            quiet = 0;
            server.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, m_58900_()),
                    center.f_82479_, center.f_82480_ + 0.6, center.f_82481_, 12, 0.3, 0.5, 0.3, 0.05);
            server.m_5594_(null, pos, SoundEvents.f_11988_, SoundSource.BLOCKS, 1f, 0.7f);
            ServerPlayer keeper = server.m_7654_().m_6846_().m_11259_(owner);
            // The owner is told only when the remaining health is a positive multiple of 4:
            // dropping from 20 to 16 notifies, but 20 to 18 does not.
            if (keeper != null && hp > 0 && hp % 4 == 0) {
                keeper.m_5661_(Component.m_237110_(
                        "message.ralsania.chosen_attacked", new Object[]{hp, MAX_HP}).m_130940_(ChatFormatting.RED), true);
            }
            if (hp <= 0) {
                die(server, pos);
                return;
            }
            m_6596_();
        } else if (++quiet >= 10 && hp < MAX_HP) {
            // Ten hit-free checks, about ten seconds, restore one point, so climbing from 2 back
            // to 20 takes 180 checks.
            hp++;
            quiet = 0;
            m_6596_();
        }
    }

    private void die(ServerLevel level, BlockPos pos) {
        // The owner is copied first. release runs before the block goes, so the removal hook's own
        // release finds nothing forced.
        UUID deadOwner = owner;
        String deadName = ownerName;
        release();
        Vec3 center = Vec3.m_82512_(pos);
        level.m_8767_(ParticleTypes.f_123746_, center.f_82479_, center.f_82480_ + 0.8, center.f_82481_, 40, 0.4, 0.8, 0.4, 0.05);
        level.m_5594_(null, pos, SoundEvents.f_12556_, SoundSource.BLOCKS, 0.6f, 1.6f);
        // Removing the block ends this entity. The owner is then killed at once if online, or
        // queued for the next login.
        level.m_46961_(pos, false);

        if (deadOwner == null) return;
        ServerPlayer keeper = level.m_7654_().m_6846_().m_11259_(deadOwner);
        if (keeper != null) {
            keeper.m_213846_(Component.m_237115_("message.ralsania.chosen_died")
                    .m_130940_(ChatFormatting.DARK_RED));
            keeper.m_6074_();
        } else {
            ChosenDeaths.get(level.m_7654_()).add(deadOwner);
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A missing Owner leaves the Flower unbound; a missing Hp starts it at full.
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        ownerName = tag.m_128461_("OwnerName");
        hp = tag.m_128441_("Hp") ? tag.m_128451_("Hp") : MAX_HP;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // An unbound Flower saves only Hp.
        if (owner != null) {
            tag.m_128362_("Owner", owner);
            tag.m_128359_("OwnerName", ownerName);
        }
        tag.m_128405_("Hp", hp);
    }
}
