/*
 * Raises the damage that boss entities deal to non-boss living entities by a fixed factor, through
 * a static listener for living-hurt events. The handler takes the entity from the damage source
 * and swaps a multipart piece for its parent via owner. It then asks isBoss about both attacker
 * and victim, and boosts only a boss hitting some other non-boss. The class holds no state and
 * cannot be instantiated.
 */
package com.ralsania.boss;

import com.ralsania.entity.mob.ArcaneSentinelEntity;
import com.ralsania.goblin.GoblinKingEntity;
import com.ralsania.herfestus.HerfestusEntity;
import com.ralsania.jonkey.JonkeyEntity;
import com.ralsania.kraken.KrakenEntity;
import com.ralsania.ronin.PantanoEntity;
import com.ralsania.ronin.RoninEntity;
import com.ralsania.voiddim.eclipse.WyvernKingEntity;
import com.ralsania.voiddim.extra.FracturedColossusEntity;
import com.ralsania.voiddim.mob.VoidLeviathanEntity;
import com.ralsania.voiddim.solar.SolarEmpressEntity;
import com.ralsania.werewolf.WerewolfEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralsania")
public final class Bosses {

    private Bosses() {}

    /** Whether the entity counts as one of the mod's bosses (only alpha werewolves qualify). */
    public static boolean isBoss(Entity e) {
        return e instanceof GolemBossEntity || e instanceof ColossalEmeraldEntity
                || e instanceof ArcaneSentinelEntity
                || e instanceof GoblinKingEntity || e instanceof RoninEntity
                || e instanceof PantanoEntity || e instanceof KrakenEntity
                || e instanceof JonkeyEntity || e instanceof HerfestusEntity
                || (e instanceof WerewolfEntity wolf && wolf.alpha())
                || e instanceof FracturedColossusEntity
                || e instanceof VoidLeviathanEntity || e instanceof SolarEmpressEntity
                || e instanceof WyvernKingEntity;
    }

    /**
     * A hit landed by a part of a multipart entity is judged by its parent's type; any other
     * entity is returned unchanged.
     */
    private static Entity owner(Entity e) {
        return e instanceof PartEntity<?> part ? part.getParent() : e;
    }

    /**
     * Applied once per hit, e.g. 8 damage becomes 8 × 1.25 = 10.
     */
    public static final float DAMAGE_BONUS = 1.25f;

    /** 大 boss 打普通（非 boss）实体伤害 ×1.25；多部件实体的部件按其本体计算。 */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onBossDamage(LivingHurtEvent event) {
        Entity src = event.getSource().m_7639_();
        // When the source yields no entity the event is left untouched.
        if (src == null) return;
        src = owner(src);
        LivingEntity victim = event.getEntity();
        // The self check runs after owner, so a boss whose part hits its own body gets no boost;
        // boss-on-boss hits are also left as they are.
        if (src == victim || !isBoss(src) || isBoss(victim)) return;
        // At HIGH priority this runs before listeners at normal priority, so they see the raised
        // amount.
        event.setAmount(event.getAmount() * DAMAGE_BONUS);
    }

}
