/*
 * Thrown skull that, on hitting a block or any entity other than its thrower, spawns an allied
 * zombie or skeleton for the throwing player at the hit spot, then removes itself on the server.
 * The shooter constructor fixes the mob kind and helmet colour. setArrow must be called before
 * impact for a skeleton to get that arrow.
 */
package com.ralsania.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Skull projectile. On entity/block hit it despawns and summons an allied skeleton or zombie there. */
public class SummonSkullEntity extends ThrowableItemProjectile {
    /**
     * Dye colour passed to equipHelmet when the owner wears no helmet.
     */
    private int color = 16383998;
    private boolean zombie; // Allied Zombie instead of a skeleton
    /**
     * Given to a summoned skeleton unless setArrow replaced it first.
     */
    private ItemStack arrow = ItemStack.f_41583_; // arrow the summoned Allied Skeleton fires

    public SummonSkullEntity(EntityType<? extends SummonSkullEntity> type, Level level) {
        super(type, level);
    }

    public SummonSkullEntity(Level level, LivingEntity shooter, boolean zombie, int color) {
        super(ModEntities.SUMMON_SKULL.get(), shooter, level);
        this.zombie = zombie;
        this.color = color;
        // Shows the zombie or skeleton variant item in flight, matching the mob that will be
        // summoned.
        this.m_37446_(new ItemStack(zombie ? Items.f_42681_ : Items.f_42678_));
    }

    public void setArrow(ItemStack arrow) { this.arrow = arrow; }

    @Override
    protected Item m_7881_() { return Items.f_42678_; }

    @Override
    protected float m_7139_() { return 0.11F; }

    @Override
    protected void m_8060_(BlockHitResult result) {
        super.m_8060_(result);
        // Steps one block out from the struck face, so the ally appears in the space beside the
        // block rather than inside it.
        BlockPos at = result.m_82425_().m_121945_(result.m_82434_());
        summonAt(Vec3.m_82539_(at));
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        // Hitting the thrower summons nothing. Any other entity gets the ally at its own position.
        if (result.m_82443_() != m_19749_()) summonAt(result.m_82443_().m_20182_());
    }

    private void summonAt(Vec3 pos) {
        // Skulls from non-player throwers, and client-side calls, summon nothing.
        if (!(m_9236_() instanceof ServerLevel sl) || !(m_19749_() instanceof Player player)) return;
        // Runs before spawning. With a cap of 8 it trims the player's allies to 7, so the new one
        // brings the total back to 8.
        SummonedAlly.limit(sl, player, 8);

        Mob ally;
        if (zombie) {
            var z = ModEntities.ALLIED_ZOMBIE.get().m_20615_(sl);
            if (z == null) return; z.setOwner(player); ally = z;
        } else {
            var s = ModEntities.ALLIED_SKELETON.get().m_20615_(sl);
            if (s == null) return; s.setOwner(player); s.setArrow(arrow); ally = s;
        }
        ally.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, m_146908_(), 0);
        // Finalization can hand out default gear, so the helmet is equipped afterwards to override
        // it.
        ally.m_6518_(sl, sl.m_6436_(ally.m_20183_()), MobSpawnType.TRIGGERED, null, null);
        // Finalization may roll a baby zombie; this forces the adult form.
        if (ally instanceof Zombie z) z.m_6863_(false);
        SummonedAlly.equipHelmet(ally, player, color);
        sl.m_7967_(ally);
        sl.m_8767_(ParticleTypes.f_123746_, pos.f_82479_, pos.f_82480_ + 0.5, pos.f_82481_, 12, 0.3, 0.5, 0.3, 0.02);
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        // Both block and entity hits end here, so the skull is removed on the server whether or
        // not an ally appeared.
        if (!m_9236_().f_46443_) m_146870_();
    }
}
