/*
 * Turns a necklace-wearing player into a gorilla (state 1) or silverback (state 2) and runs that
 * form's abilities. The state is an int in the player's persistent data on the server, and
 * PrimateSync packets mirror it into CLIENT on receivers. A sneak charge started by hold() is
 * advanced in onPrimateTick, which then calls set(). set() checks for room, writes the state,
 * refreshes dimensions so onPrimateSize applies, reapplies attribute modifiers and broadcasts.
 * While transformed, the tick handler drives the chest beat, pound and dash, mana upkeep and the
 * necklace check, and every active skill passes through the shared cooldown gate ready().
 */
package com.ralsania.jonkey;

import com.ralsania.boss.BossFx;
import com.ralsania.boss.Bosses;
import com.ralsania.compat.CuriosCompat;
import com.ralsania.herfestus.GolemForm;
import com.ralsania.mana.ManaManager;
import com.ralsania.mastery.ActiveSkills;
import com.ralsania.morph.Morph;
import com.ralsania.network.ModNetwork;
import com.ralsania.werewolf.Werewolf;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "ralsania")
public final class Primate {
    /**
     * Private constructor: the class is only a holder of static members.
     */
    private Primate() {
    }

    // 0 human · 1 gorilla · 2 silverback
    private static final String KEY = "MagicPrimate";

    // client-side mirror of each player's state, keyed by entity id
    public static final Map<Integer, Integer> CLIENT = new ConcurrentHashMap<>();
    public static final Map<Integer, Long> CLIENT_BEAT = new ConcurrentHashMap<>();

    /**
     * Client side reads the mirrored CLIENT map and defaults to 0 (human) for any entity it has
     * had no sync for. Server side reads the persistent int, which reads 0 when the key was never
     * written. The two sides can disagree until a PrimateSync arrives.
     */
    public static int state(Player p) {
        return p.m_9236_().f_46443_ ? CLIENT.getOrDefault(p.m_19879_(), 0) : p.getPersistentData().m_128451_(KEY);
    }

    /**
     * Gorilla and silverback both count as transformed, so all gated behaviour applies to both
     * unless the code checks state == 2.
     */
    public static boolean transformed(Player p) {
        return state(p) > 0;
    }

    /**
     * The necklace counts when it is worn in the chest slot or found by the Curios lookup. Only
     * when Curios is not loaded does merely carrying it anywhere in the main inventory also count.
     */
    public static boolean hasNecklace(Player p) {
        return p.m_6844_(EquipmentSlot.CHEST).m_150930_(ModJonkey.NECKLACE.get())
            || !CuriosCompat.findEquipped(p, ModJonkey.NECKLACE.get()).m_41619_()
            || (!ModList.get().isLoaded("curios")
                && p.m_150109_().f_35974_.stream().anyMatch(s -> s.m_150930_(ModJonkey.NECKLACE.get())));
    }

    // -------- Transformation charge: hold while sneaking with an empty hand --------
    public static final int CHARGE_TICKS = 40;
    /**
     * Ticks charged so far, per player UUID. An entry exists only while a charge is in progress.
     */
    private static final Map<UUID, Integer> CHARGING = new HashMap<>();

    /**
     * Starts or cancels the transformation charge. A press starts at 0 only when sneaking with an
     * empty main hand and the necklace, with no werewolf, morph or golem form active; otherwise
     * the press is ignored. A release always clears the entry, and pressing again restarts from 0.
     */
    public static void hold(ServerPlayer p, boolean down) {
        if (down) {
            if (p.m_6144_() && p.m_21205_().m_41619_() && hasNecklace(p)
                && !Werewolf.transformed(p) && !Morph.morphed(p) && !GolemForm.transformed(p)) {
                CHARGING.put(p.m_20148_(), 0);
            }
        } else {
            CHARGING.remove(p.m_20148_());
        }
    }

    // 0 = human, 1 = gorilla, 2 = silverback
    public static void set(ServerPlayer p, int next) {
        // Captured before writing so the branches below can tell human-to-form from form-to-human.
        // A change from 1 to 2 matches neither branch, so it plays no effects but still resyncs.
        int before = state(p);
        // Room is checked only when leaving human form, because the transformed box is larger. The
        // test box reaches 1 block each way horizontally and 2.5 up, and starts 0.05 above the
        // feet so the floor itself is not a collision.
        if (next > 0 && before == 0) {
            // doorway fit: the gorilla is taller and wider
            AABB fit = new AABB(p.m_20185_() - 1, p.m_20186_() + 0.05, p.m_20189_() - 1,
                p.m_20185_() + 1, p.m_20186_() + 2.5, p.m_20189_() + 1);
            // Any collision in the box refuses the change with an action-bar message, and no state
            // is written.
            if (!p.m_9236_().m_45756_(p, fit)) {
                p.m_5661_(Component.m_237115_("message.ralsania.primate_no_room").m_130940_(ChatFormatting.RED), true);
                return;
            }
        }
        // The state is written before the dimension refresh and applyAttributes, because both read
        // it back through state(p) and transformed(p).
        p.getPersistentData().m_128405_(KEY, next);
        p.m_6210_();
        applyAttributes(p);
        ServerLevel level = p.m_284548_();
        if (next > 0 && before == 0) {
            // The beat starts at 0 here, after applyAttributes has already run, so the slow is not
            // yet on. The tick handler applies it when the counter reaches 1.
            BEATING.put(p.m_20148_(), 0);
            level.m_8767_(ParticleTypes.f_123796_, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 30, 0.6, 0.8, 0.6, 0.05);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50109_.m_49966_()),
                p.m_20185_(), p.m_20186_() + 1.4, p.m_20189_(), 40, 0.6, 0.8, 0.6, 0.15);
            level.m_5594_(null, p.m_20183_(), SoundEvents.f_12363_, SoundSource.PLAYERS, 1.6f, next == 2 ? 0.55f : 0.70f);
        } else if (next == 0 && before > 0) {
            BEATING.remove(p.m_20148_());
            level.m_8767_(ParticleTypes.f_123759_, p.m_20185_(), p.m_20186_() + 1.2, p.m_20189_(), 30, 0.5, 0.8, 0.5, 0.02);
            level.m_5594_(null, p.m_20183_(), SoundEvents.f_12356_, SoundSource.PLAYERS, 1.0f, 1.2f);
        }
        // The beat flag is true only on the human-to-transformed change, so receivers can tell an
        // entry apart from a plain state update.
        sync(p, next > 0 && before == 0);
    }

    /**
     * Sends to everyone tracking the player and to the player. The entity id is the key receivers
     * use in CLIENT.
     */
    public static void sync(ServerPlayer p, boolean beat) {
        ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p),
            new ModNetwork.PrimateSync(p.m_19879_(), state(p), beat));
    }

    // -------- Attributes: step height + reach + knockback resistant mass + beat slow --------
    private static final UUID STEP = UUID.fromString("2f6b8c11-4d3e-4a7b-9c1d-5e8f0a2b3c01");
    private static final UUID KNOCK = UUID.fromString("2f6b8c11-4d3e-4a7b-9c1d-5e8f0a2b3c02");
    private static final UUID REACH = UUID.fromString("2f6b8c11-4d3e-4a7b-9c1d-5e8f0a2b3c03");
    private static final UUID BLOCK_REACH = UUID.fromString("2f6b8c11-4d3e-4a7b-9c1d-5e8f0a2b3c04");
    private static final UUID SLOW = UUID.fromString("2f6b8c11-4d3e-4a7b-9c1d-5e8f0a2b3c05");

    /**
     * Remove-then-add: any modifier with this id is dropped, and a new one is added only for a
     * non-zero amount, so passing 0 simply clears it. Players without the attribute are skipped.
     */
    private static void modifier(Player p, Attribute attr, UUID id, String name, double amount, AttributeModifier.Operation op) {
        AttributeInstance inst = p.m_21051_(attr);
        if (inst == null) return;
        inst.m_22120_(id);
        if (amount != 0) inst.m_22118_(new AttributeModifier(id, name, amount, op));
    }

    /**
     * Every modifier is derived from the current state, so this can run at login, respawn, a
     * dimension change or every 20 ticks and always lands in the same result. Transformed players
     * get +1 step height, +1 entity reach, +1 block reach, and +0.5 knockback resistance, or +1.0
     * with the "iron" node.
     */
    private static void applyAttributes(ServerPlayer p) {
        boolean gorilla = transformed(p);
        modifier(p, ForgeMod.STEP_HEIGHT_ADDITION.get(), STEP, "primate_step", gorilla ? 1.0 : 0.0, AttributeModifier.Operation.ADDITION);
        modifier(p, ForgeMod.ENTITY_REACH.get(), REACH, "primate_reach", gorilla ? 1.0 : 0.0, AttributeModifier.Operation.ADDITION);
        modifier(p, ForgeMod.BLOCK_REACH.get(), BLOCK_REACH, "primate_block_reach", gorilla ? 1.0 : 0.0, AttributeModifier.Operation.ADDITION);
        modifier(p, Attributes.f_22278_, KNOCK, "primate_weight",
            gorilla ? (PrimateTree.has(p, "iron") ? 1.0 : 0.5) : 0.0, AttributeModifier.Operation.ADDITION);
        // the beat: planted feet, you cannot chase what you are pounding
        modifier(p, Attributes.f_22279_, SLOW, "primate_beat",
            beating(p) ? -1.0 : 0.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    @SubscribeEvent
    public static void onPrimateSize(EntityEvent.Size event) {
        // Non-players and humans are left with the vanilla size.
        if (!(event.getEntity() instanceof Player p) || p.getPersistentData() == null || !transformed(p)) return;
        // silverback: ten percent larger
        float g = state(p) == 2 ? 1.1f : 1.0f;
        if (event.getPose() == Pose.STANDING) {
            event.setNewSize(EntityDimensions.m_20395_(1.6f * g, 2.25f * g));
            event.setNewEyeHeight(1.95f * g);
        } else if (event.getPose() == Pose.CROUCHING) {
            event.setNewSize(EntityDimensions.m_20395_(1.6f * g, 1.8f));
            event.setNewEyeHeight(1.65f);
        }
    }

    // -------- Per-tick: charge, mana upkeep, regeneration, attribute refresh --------
    private static final Map<UUID, Integer> BEATING = new HashMap<>();
    public static final int BEAT_TICKS = 40;
    /**
     * Per player, six absolute game-time stamps, one per skill slot: 0 scream, 1 pound, 2 dash, 3
     * boulder, 4 war cry, 5 toss.
     */
    private static final Map<UUID, long[]> CD = new HashMap<>();

    /**
     * True from the moment of transformation until the beat counter reaches BEAT_TICKS.
     */
    public static boolean beating(Player p) {
        return BEATING.containsKey(p.m_20148_());
    }

    @SubscribeEvent
    public static void onPrimateTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick per player, at the END phase and on the server only.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer p)) return;
        ServerLevel level = p.m_284548_();

        // charging: sneak with an empty hand for CHARGE_TICKS to transform or revert
        Integer charge = CHARGING.get(p.m_20148_());
        if (charge != null) {
            // The charge is cancelled as soon as the player stops sneaking, holds an item, loses
            // the necklace or dies. The other-form checks in hold() are not repeated here.
            if (!p.m_6144_() || !p.m_21205_().m_41619_() || !hasNecklace(p) || !p.m_6084_()) {
                CHARGING.remove(p.m_20148_());
            } else {
                charge++;
                CHARGING.put(p.m_20148_(), charge);
                // t rises from 0.025 to 1.0. Every third tick a particle puff orbits at angle
                // charge·0.5 rad, with a radius shrinking from 1.2 to 0.6 and a height rising to 2
                // blocks. For example, charge 21 gives t = 0.525, radius 0.885 and height 1.05.
                float t = charge / (float) CHARGE_TICKS;
                if (charge % 3 == 0) {
                    double a = charge * 0.5;
                    level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50053_.m_49966_()),
                        p.m_20185_() + Math.cos(a) * (1.2 - t * 0.6), p.m_20186_() + t * 2.0,
                        p.m_20189_() + Math.sin(a) * (1.2 - t * 0.6), 3, 0.1, 0.1, 0.1, 0);
                }
                // Pitch is 0.6 + t, so the four cues at ticks 10, 20, 30 and 40 play at 0.85, 1.1,
                // 1.35 and 1.6.
                if (charge % 10 == 0) level.m_5594_(null, p.m_20183_(), SoundEvents.f_12361_, SoundSource.PLAYERS, 0.8f, 0.6f + t);
                // On completion the entry is removed first, then the form toggles. A transformed
                // player reverts at no cost. A human pays 1 mana and becomes a silverback with
                // that node, otherwise a gorilla. Without mana, the empty notice shows and nothing
                // changes.
                if (charge >= CHARGE_TICKS) {
                    CHARGING.remove(p.m_20148_());
                    if (transformed(p)) {
                        set(p, 0);
                    } else if (ManaManager.tryConsume(p, 1)) {
                        set(p, PrimateTree.has(p, "silverback") ? 2 : 1);
                    } else ManaManager.notifyEmpty(p);
                }
            }
        }

        // Humans drop any leftover pound or dash state and skip everything below, so those
        // per-tick routines run only in form.
        if (!transformed(p)) {
            POUNDING.remove(p.m_20148_());
            CHARGING_DASH.remove(p.m_20148_());
            return;
        }

        // the beat: two seconds of chest beating, slowed in place
        Integer beat = BEATING.get(p.m_20148_());
        if (beat != null) {
            beat++;
            BEATING.put(p.m_20148_(), beat);
            // Pounds land on beats 12, 18, 24, 30 and 36, strictly between 6 and BEAT_TICKS - 2,
            // which gives five sound-and-shake hits; a roar plays separately at 14.
            if (beat % 6 == 0 && beat > 6 && beat < (BEAT_TICKS - 2)) {
                level.m_5594_(null, p.m_20183_(), SoundEvents.f_12599_, SoundSource.PLAYERS, 1.4f, 0.55f);
                ModNetwork.shake(level, p.m_20182_(), 14, 0.3f, 5);
            }
            if (beat == 14) level.m_5594_(null, p.m_20183_(), SoundEvents.f_12363_, SoundSource.PLAYERS, 1.8f, 0.6f);
            // At BEAT_TICKS the entry is removed and applyAttributes lifts the slow. On tick 1 the
            // same call adds it. The 20-tick refresh in between also reads beating(), so it keeps
            // the slow in place.
            if (beat >= BEAT_TICKS) {
                BEATING.remove(p.m_20148_());
                applyAttributes(p);
            } else if (beat == 1) {
                applyAttributes(p); // apply the slow at the start of the beat
            }
        }
        tickPound(p);
        tickDash(p);

        // Checked every 20 ticks of the player's tick count: losing the necklace reverts the
        // player at once and ends this tick's work.
        if (p.f_19797_ % 20 == 0 && !hasNecklace(p)) {
            set(p, 0);
            return;
        }
        // Upkeep of 1 mana every 300 ticks; players with the checked ability flag set skip it.
        // When mana runs out, the player reverts with a message.
        if (p.f_19797_ % 300 == 0 && !p.m_150110_().f_35937_ && !ManaManager.tryConsume(p, 1)) {
            p.m_5661_(Component.m_237115_("message.ralsania.primate_no_mana").m_130940_(ChatFormatting.RED), true);
            set(p, 0);
            return;
        }
        if (p.f_19797_ % 20 == 0) {
            // With the "jungle" node, standing in a biome with either tag grants a 60-tick effect.
            // The effect is ambient, shows no particles but shows its icon, and is renewed every
            // 20 ticks, so it never lapses while the player stays there.
            if (PrimateTree.has(p, "jungle") && (level.m_204166_(p.m_20183_()).m_203656_(BiomeTags.f_207611_)
                || level.m_204166_(p.m_20183_()).m_203656_(BiomeTags.f_207610_))) {
                p.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 60, 0, true, false, true));
            }
            applyAttributes(p); // periodic refresh of the attribute modifiers
        }
    }

    /**
     * Checks and spends a cooldown in one step. It fails while the slot is still cooling, during
     * the beat, out of form, or with an item in the main hand. On success it stamps now +
     * cooldown, e.g. a pound at time 1000 with 140 is ready again at 1140, so callers run their
     * own checks first.
     */
    private static boolean ready(ServerPlayer p, int slot, int cooldown) {
        long now = p.m_9236_().m_46467_();
        long[] cd = CD.computeIfAbsent(p.m_20148_(), k -> new long[6]);
        if (now < cd[slot] || beating(p) || !transformed(p) || !p.m_21205_().m_41619_()) return false;
        cd[slot] = now + cooldown;
        return true;
    }

    /**
     * Green dust at scale 2.4, shared by the scream cloud and the war cry ring.
     */
    private static final DustParticleOptions SMOKE =
        new DustParticleOptions(new Vector3f(0.40f, 0.75f, 0.25f), 2.4f);

    // Scream: a cone of green smoke, scattered targets, toxin on the bitter end.
    public static void scream(ServerPlayer p, int charge) {
        // Scream uses slot 0 with an 8-second (160-tick) cooldown and aims along the look vector
        // flattened to horizontal.
        if (!PrimateTree.has(p, "scream") || !ready(p, 0, 160)) return;
        ServerLevel level = p.m_284548_();
        Vec3 dir = p.m_20154_().m_82542_(1, 0, 1).m_82541_();
        Vec3 from = p.m_20182_();
        double len = 26;
        Vec3 to = from.m_82549_(dir.m_82490_(len));

        // the cloud rolls forward from the mouth, spreading and sinking a little
        // as it travels, with an occasional extra burst along the way
        Vec3 mouth = p.m_146892_().m_82549_(dir.m_82490_(0.8));
        // Smoke is placed every 0.8 blocks out to 26, sinking 0.07 per block and spreading by 0.25
        // + 0.03s. Since (int)(s·10) % 24 runs 10, 18, 2, 10, 18, 2…, roughly every third step
        // adds a burst, starting at s = 2.6.
        for (double s = 1.0; s <= len; s += 0.8) {
            Vec3 m = mouth.m_82549_(dir.m_82490_(s)).m_82520_(0, -s * 0.07, 0);
            level.m_8767_(SMOKE, m.f_82479_, m.f_82480_, m.f_82481_, 3,
                0.25 + s * 0.03, 0.25 + s * 0.03, 0.25 + s * 0.03, 0);
            if (((int) (s * 10)) % 24 < 8) {
                level.m_8767_(ParticleTypes.f_123763_, m.f_82479_, m.f_82480_, m.f_82481_, 6, 0.4, 0.4, 0.4, 0.05);
            }
        }
        boolean toxic = PrimateTree.has(p, "toxic");
        // Candidates come from the segment's box grown by 2 horizontally and 3 vertically. The
        // filter, reused by every skill, skips the caster, dead entities, and players that are
        // exempted or allied.
        for (LivingEntity e : level.m_6443_(LivingEntity.class, new AABB(from, to).m_82377_(2, 3, 2),
            e -> e != p && e.m_6084_() && (!(e instanceof Player pl) || (!pl.m_7500_() && !pl.m_7307_(p))))) {
            // A cone test on the horizontal offset: it is projected onto dir and clamped to 0..26,
            // and the perpendicular distance must be at most 2 + 0.06·along. A target 10 blocks
            // ahead is hit at 2.5 blocks aside (limit 2.6) but missed at 3.
            Vec3 rel = e.m_20182_().m_82546_(from).m_82542_(1, 0, 1);
            double along = Math.max(0, Math.min(len, rel.m_82526_(dir)));
            if (rel.m_82546_(dir.m_82490_(along)).m_82553_() > 2.0 + along * 0.06) continue;
            // Deals 10 damage and an effect of 100 ticks at level 1, or 140 ticks at level 2 plus
            // a second 120-tick effect with "toxic". The target is pushed 1.1 along dir and 0.3
            // up, and the flag set afterwards makes the new motion reach clients.
            e.m_6469_(p.m_269291_().m_269285_(p), 10);
            e.m_147207_(new MobEffectInstance(MobEffects.f_19614_, toxic ? 140 : 100, toxic ? 2 : 1), p);
            if (toxic) e.m_147207_(new MobEffectInstance(MobEffects.f_19604_, 120, 0), p);
            e.m_20256_(e.m_20184_().m_82520_(dir.f_82479_ * 1.1, 0.3, dir.f_82481_ * 1.1));
            e.f_19864_ = true;
        }
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 1.4f, 0.8f);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_12363_, SoundSource.PLAYERS, 1.6f, 0.8f);
        ActiveSkills.fx(p, "scream", 1.0f, 20);
    }

    // Pound: leap up, crash down, a ring of dust and cracks around you.
    private static final Map<UUID, float[]> POUNDING = new HashMap<>();

    public static void pound(ServerPlayer p, int charge) {
        // A pound already in flight blocks a new one before any cooldown is spent. k = charge/24
        // capped at 1, so charge 12 gives 0.5. On the ground the player launches up 0.8 + 0.2k
        // (0.9 at k = 0.5); in the air they slam down at -1.2 at once. Horizontal speed is cut to
        // 30%.
        if (!PrimateTree.has(p, "pound") || POUNDING.containsKey(p.m_20148_()) || !ready(p, 1, 140)) return;
        float k = Math.min(1f, charge / 24f);
        p.m_20334_(p.m_20184_().f_82479_ * 0.3, (p.m_20096_() ? 0.8 + 0.2 * k : -1.2), p.m_20184_().f_82481_ * 0.3);
        p.f_19864_ = true;
        // State is {ticks elapsed, k}; tickPound advances it.
        POUNDING.put(p.m_20148_(), new float[]{0, k});
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_12363_, SoundSource.PLAYERS, 1f, 1.2f);
        ActiveSkills.fx(p, "pound", k, 24);
    }

    private static void tickPound(ServerPlayer p) {
        float[] st = POUNDING.get(p.m_20148_());
        if (st == null) return;
        st[0]++;
        // Fall distance is reset every tick, so the crash down never adds fall damage.
        p.f_19789_ = 0; // no fall damage on the way down
        // After 6 ticks, once descending, the downward speed is forced to at least 1.2, which
        // makes the drop a slam.
        if (st[0] > 6 && p.m_20184_().f_82480_ < 0) {
            p.m_20334_(p.m_20184_().f_82479_, Math.min(p.m_20184_().f_82480_, -1.2), p.m_20184_().f_82481_);
            p.f_19864_ = true;
        }
        // Landing counts only after 3 ticks, so the launch tick's ground contact doesn't trigger
        // it. Water also counts as landing, and 60 ticks end the pound regardless. Radius is 4, or
        // 6 with "tremor", plus 1.5k; damage is 18 + 10k. At k = 1 with tremor that is r = 7.5 and
        // 28 damage.
        if ((st[0] > 3 && (p.m_20096_() || p.m_20069_())) || st[0] >= 60) {
            POUNDING.remove(p.m_20148_());
            ServerLevel level = p.m_284548_();
            double r = (PrimateTree.has(p, "tremor") ? 6 : 4) + st[1] * 1.5;
            float dmg = 18f + 10f * st[1];
            for (LivingEntity e : level.m_6443_(LivingEntity.class, p.m_20191_().m_82377_(r, 1.5, r),
                e -> e != p && e.m_6084_() && (!(e instanceof Player pl) || (!pl.m_7500_() && !pl.m_7307_(p))) && e.m_20270_(p) <= r + 1)) {
                e.m_6469_(p.m_269291_().m_269075_(p), dmg);
                e.m_20256_(e.m_20184_().m_82520_(0, 0.7, 0));
                e.f_19864_ = true;
                e.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 60, 2), p);
            }
            // the cracks: wedge fans biting outward from under your feet
            for (int i = 0; i < 4; i++) {
                // Four effects at 90-degree steps, turned by the player's yaw converted from
                // degrees to radians.
                double a = i * Math.PI / 2 + p.m_146908_() * Math.PI / 180;
                ModNetwork.fx(level, new ModNetwork.Fx(15, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                    (float) a, (float) r + 2f, p.m_217043_().m_188501_() * 100f, 0, (int) r + 22, 0x8A5A2A));
            }
            ModNetwork.fx(level, new ModNetwork.Fx(12, p.m_20185_(), p.m_20186_() + 0.05, p.m_20189_(),
                (float) r, 2f, 0, 0, 14, 0x8A6A40));
            level.m_5594_(null, p.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.2f, 0.6f);
            level.m_5594_(null, p.m_20183_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 1f, 0.5f);
            ModNetwork.shake(level, p.m_20182_(), 16, 0.9f, 12);
        }
    }

    // Boulder: tear up the ground you stand on and roll it forward.
    public static void boulder(ServerPlayer p, int charge) {
        // Boulder uses slot 3 with a 140-tick cooldown.
        if (!PrimateTree.has(p, "boulder") || !ready(p, 3, 140)) return;
        ServerLevel level = p.m_284548_();
        float k = Math.min(1f, charge / 24f);
        Vec3 dir = p.m_20154_().m_82542_(1, 0, 1);
        // Looking straight up or down leaves no horizontal direction, so the throw falls back to
        // +Z instead of normalizing a near-zero vector.
        if (dir.m_82556_() < 1.0E-4) dir = new Vec3(0, 0, 1); else dir = dir.m_82541_();
        BlockState ground = level.m_8055_(p.m_20183_().m_7495_());
        // The block under the feet is torn up unless it is air, holds a fluid or has a block
        // entity; then the fixed default block is used.
        if (ground.m_60795_() || !ground.m_60819_().m_76178_() || ground.m_155947_()) {
            ground = Blocks.f_50079_.m_49966_(); // air, fluid or block entity underfoot: use a default block
        }
        RollingBoulderEntity b = ModJonkey.ROLLING_BOULDER.get().m_20615_(level);
        // If the entity cannot be created, nothing is spawned and the effects below are skipped.
        if (b == null) return;
        Vec3 at = p.m_20182_().m_82549_(dir.m_82490_(1.6));
        b.m_7678_(at.f_82479_, p.m_20186_(), at.f_82481_, 0, 0);
        // Spawned 1.6 blocks ahead at foot height with three values scaled by k; at k = 1 they are
        // 0.95, 28 and 2.4.
        b.setup(p, ground, dir, 0.6 + 0.35 * k, 16f + 12f * k, 2f + 0.4f * k);
        level.m_7967_(b);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
            p.m_20185_(), p.m_20186_() + 0.2, p.m_20189_(), 40, 0.8, 0.2, 0.8, 0.2);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_12363_, SoundSource.PLAYERS, 1.2f, 0.9f);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_12442_, SoundSource.PLAYERS, 1.5f, 0.5f);
        ModNetwork.shake(level, p.m_20182_(), 12, 0.4f, 6);
        ActiveSkills.fx(p, "boulder", k, 14);
    }

    // War Cry: a minute of strength, resistance and speed for your side.
    public static void warcry(ServerPlayer p, int charge) {
        // War cry uses slot 4 with a 90-second (1800-tick) cooldown. It covers the caster, allied
        // players, and any player when neither side has a team, within 12 blocks.
        if (!PrimateTree.has(p, "warcry") || !ready(p, 4, 1800)) return;
        ServerLevel level = p.m_284548_();
        for (Player ally : level.m_6443_(Player.class, p.m_20191_().m_82400_(12),
            a -> a == p || a.m_7307_(p) || (a.m_5647_() == null && p.m_5647_() == null))) {
            // Three 1200-tick (one-minute) effects: the first at level II, the others at level I.
            ally.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 1200, 1, false, true, true));
            ally.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 1200, 0, false, true, true));
            ally.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 1200, 0, false, true, true));
            level.m_8767_(ParticleTypes.f_123748_, ally.m_20185_(), ally.m_20186_() + 1.2, ally.m_20189_(), 12, 0.5, 0.6, 0.5, 0);
        }
        BossFx.ring(level, SMOKE, p.m_20182_().m_82520_(0, 0.2, 0), 12, 0.6);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_12363_, SoundSource.PLAYERS, 2f, 0.5f);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_215702_.get(0).m_203334_(), SoundSource.PLAYERS, 2f, 0.7f);
        ModNetwork.shake(level, p.m_20182_(), 16, 0.5f, 10);
        ActiveSkills.fx(p, "warcry", 1f, 30);
    }

    // Toss: grab a mob, hurl it high. Where it comes down, it comes down hard.
    // Bosses cannot be tossed.
    public static void toss(ServerPlayer p, int charge) {
        // Target search comes before ready(), so a toss that finds nobody costs no cooldown.
        if (!PrimateTree.has(p, "toss")) return;
        ServerLevel level = p.m_284548_();
        Vec3 eye = p.m_146892_();
        Vec3 look = p.m_20154_();
        LivingEntity target = null;
        double best = 4.5;
        for (LivingEntity e : level.m_6443_(LivingEntity.class, p.m_20191_().m_82400_(4.5),
            e -> e != p && e.m_6084_() && (!(e instanceof Player pl) || (!pl.m_7500_() && !pl.m_7307_(p))))) {
            Vec3 d = e.m_20191_().m_82399_().m_82546_(eye);
            double dist = d.m_82553_();
            // Picks the nearest living entity within 4.5 blocks of the eye, measured to its box
            // centre. It must sit within the forward cone where the dot product with the look
            // vector exceeds 0.55, and bosses never qualify.
            if (dist < best && d.m_82541_().m_82526_(look) > 0.55 && !Bosses.isBoss(e)) {
                best = dist;
                target = e;
            }
        }
        if (target == null || !ready(p, 5, 160)) return;
        target.m_6469_(p.m_269291_().m_269075_(p), 14);
        // The fling is 2.2 horizontally along the flattened look plus 1.0 up, after 14 damage; the
        // throw is then recorded for the landing check.
        Vec3 fling = look.m_82542_(1, 0, 1).m_82541_().m_82490_(2.2).m_82520_(0, 1.0, 0);
        target.m_20256_(fling);
        target.f_19864_ = true;
        THROWN.put(target.m_20148_(), new Toss(p.m_20148_(), level.m_46467_()));
        level.m_8767_(ParticleTypes.f_123766_, target.m_20185_(), target.m_20186_() + 1, target.m_20189_(), 1, 0, 0, 0, 0);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_12357_, SoundSource.PLAYERS, 1.4f, 0.7f);
        ActiveSkills.fx(p, "toss", 1f, 14);
    }

    /**
     * Who threw the entity, and the game time of the throw.
     */
    private record Toss(UUID owner, long at) {}
    /**
     * Keyed by the thrown entity's UUID and shared by all levels; each level's tick scans every
     * entry.
     */
    private static final Map<UUID, Toss> THROWN = new HashMap<>();

    // When a thrown mob comes back to the ground, the ground gets a say.
    @SubscribeEvent
    public static void onTossedLand(TickEvent.LevelTickEvent event) {
        // Runs once per level tick and only does work while throws are pending.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level) || THROWN.isEmpty()) return;
        THROWN.entrySet().removeIf(en -> {
            Entity e = level.m_8791_(en.getKey());
            long air = level.m_46467_() - en.getValue().at();
            // not in this level (or unloaded): keep it until it expires
            if (e == null) return air > 200;
            if (!(e instanceof LivingEntity le) || !le.m_6084_() || air > 200) return true;
            // Ground contact is ignored for the first 4 ticks, because the target may still be
            // touching the ground just after the fling.
            if (air <= 4 || !le.m_20096_()) return false;
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(en.getValue().owner());
            // 10 landing damage is credited to the thrower if they are online, otherwise it uses
            // the other damage source. Returning true removes the entry, so each throw lands only
            // once.
            le.m_6469_(owner != null ? level.m_269111_().m_269075_(owner) : level.m_269111_().m_268989_(), 10);
            level.m_8767_(ParticleTypes.f_123813_, le.m_20185_(), le.m_20186_() + 0.3, le.m_20189_(), 1, 0, 0, 0, 0);
            level.m_5594_(null, le.m_20183_(), SoundEvents.f_11916_, SoundSource.PLAYERS, 1.5f, 0.6f);
            return true;
        });
    }

    // Charge: stampede forward, hitting each creature in the way once.
    private static final Map<UUID, float[]> CHARGING_DASH = new HashMap<>();
    private static final Map<UUID, Set<Integer>> HIT = new HashMap<>();

    public static void dash(ServerPlayer p, int charge) {
        if (!PrimateTree.has(p, "charge") || !ready(p, 2, 120)) return;
        float k = Math.min(1f, charge / 24f);
        // A dash lasts 12 ticks; starting one replaces the hit set, so targets from an earlier
        // dash can be hit again.
        CHARGING_DASH.put(p.m_20148_(), new float[]{12, k});
        HIT.put(p.m_20148_(), new HashSet<>());
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_12363_, SoundSource.PLAYERS, 1.4f, 1.0f);
        ActiveSkills.fx(p, "primate_charge", k, 14);
    }

    private static void tickDash(ServerPlayer p) {
        float[] d = CHARGING_DASH.get(p.m_20148_());
        if (d == null) return;
        Vec3 look = p.m_20154_().m_82542_(1, 0, 1).m_82541_();
        // Horizontal velocity is overwritten every tick to look·(0.9 + 0.5k), 1.4 blocks per tick
        // at k = 1, while vertical motion is kept. That keeps the dash steerable by looking.
        double speed = 0.9 + 0.5 * d[1];
        p.m_20334_(look.f_82479_ * speed, p.m_20184_().f_82480_, look.f_82481_ * speed);
        p.f_19864_ = true;
        ServerLevel level = p.m_284548_();
        Set<Integer> hit = HIT.get(p.m_20148_());
        for (LivingEntity e : level.m_6443_(LivingEntity.class, p.m_20191_().m_82400_(0.8),
            e -> e != p && e.m_6084_() && (!(e instanceof Player pl) || (!pl.m_7500_() && !pl.m_7307_(p))))) {
            // add() returns false for ids already struck, so each entity takes 20 + 12k damage at
            // most once per dash. It gets knockback 1.6 + k directed away from the player plus 0.5
            // lift.
            if (hit.add(e.m_19879_())) {
                e.m_6469_(p.m_269291_().m_269075_(p), 20f + 12f * d[1]);
                e.m_147240_(1.6 + d[1], -look.f_82479_, -look.f_82481_);
                e.m_20256_(e.m_20184_().m_82520_(0, 0.5, 0));
                level.m_5594_(null, e.m_20183_(), SoundEvents.f_12314_, SoundSource.PLAYERS, 1.2f, 0.6f);
            }
        }
        if (p.f_19797_ % 3 == 0) level.m_8767_(ParticleTypes.f_123796_, p.m_20185_(), p.m_20186_() + 0.2, p.m_20189_(), 3, 0.5, 0.1, 0.5, 0.02);
        // The counter is decremented inside the test; at zero both maps are cleared together.
        if ((d[0] -= 1) <= 0) {
            CHARGING_DASH.remove(p.m_20148_());
            HIT.remove(p.m_20148_());
        }
    }

    // -------- Combat: resistance / might, punch combos, soft landings --------
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onPrimateHurt(LivingHurtEvent event) {
        // Low priority, server only. A transformed victim has damage cut by 35%, plus 10% with
        // "hide" and 10% as a silverback: at most 55%, turning 20 into 9.
        if (event.getEntity() instanceof Player victim && !victim.m_9236_().f_46443_ && transformed(victim)) {
            float cut = 0.35f + (PrimateTree.has(victim, "hide") ? 0.1f : 0) + (state(victim) == 2 ? 0.1f : 0); // silverback: thicker hide
            event.setAmount(event.getAmount() * (1 - cut));
        }
        if (event.getSource().m_7639_() instanceof ServerPlayer attacker && attacker != event.getEntity() && transformed(attacker)) {
            // The attacker bonus is 35% base, +10% with "might", +15% as a silverback, and +25%
            // with "rage" below half health: at most +85%.
            float bonus = 0.35f + (PrimateTree.has(attacker, "might") ? 0.1f : 0) + (state(attacker) == 2 ? 0.15f : 0)
                + (PrimateTree.has(attacker, "rage") && attacker.m_21223_() < attacker.m_21233_() * 0.5f ? 0.25f : 0);
            // A hit counts as unarmed only with an empty main hand, the attacker itself as the
            // direct source, and no shockwave in progress. The floor of 10 comes before the bonus,
            // so a 1-damage punch at +35% ends at 13.5.
            boolean unarmed = attacker.m_21205_().m_41619_() && event.getSource().m_7640_() == attacker && !SMASHING.get();
            if (unarmed) {
                event.setAmount(Math.max(event.getAmount(), 10f)); // a fist is never as weak as it looks
                event.getEntity().m_20256_(event.getEntity().m_20184_().m_82520_(0, 0.25, 0));
            }
            // Shockwave hits skip the bonus, because their damage already derives from a boosted
            // hit.
            if (!SMASHING.get()) event.setAmount(event.getAmount() * (1 + bonus));
            // combo is scored on the clean hit; the shockwave's own blows do not
            // count, or one strike would cascade around the whole circle
            if (unarmed && !SMASHING.get()) combo(attacker, event.getEntity(), event.getAmount());
            // Every other tick of the attacker's tick count, any hit by a transformed attacker
            // feeds 1 point to the tree.
            if (attacker.f_19797_ % 2 == 0) PrimateTree.TREE.gain(attacker, 1);
        }
    }

    // Three punches within 30 ticks of each other set off a shockwave around the target.
    private static final Map<UUID, long[]> COMBO = new HashMap<>();
    private static final ThreadLocal<Boolean> SMASHING = ThreadLocal.withInitial(() -> false);

    private static void combo(ServerPlayer p, LivingEntity target, float dmg) {
        long now = p.m_9236_().m_46467_();
        long[] c = COMBO.computeIfAbsent(p.m_20148_(), k -> new long[2]);
        // The count goes up when the previous hit was at most 30 ticks ago and restarts at 1
        // otherwise. Hits at 100, 120 and 145 count 1, 2, 3 and fire the wave; hits at 100 and 140
        // restart the count.
        c[0] = (now - c[1] <= 30) ? c[0] + 1 : 1;
        c[1] = now;
        if (c[0] < 3) return;
        // After a wave the count is 0, so the next quick hit starts a new chain at 1.
        c[0] = 0;
        ServerLevel level = p.m_284548_();
        Vec3 at = target.m_20182_();
        SMASHING.set(true);
        // Everyone within 3 horizontal and 1.5 vertical blocks of the target is lifted 0.6. All
        // but the target also take 60% of the final boosted damage. The finally block resets the
        // flag even if damage throws.
        try {
            for (LivingEntity e : level.m_6443_(LivingEntity.class, new AABB(at, at).m_82377_(3, 1.5, 3),
                e -> e != p && e.m_6084_() && (!(e instanceof Player pl) || (!pl.m_7500_() && !pl.m_7307_(p))))) {
                if (e != target) e.m_6469_(p.m_269291_().m_269075_(p), dmg * 0.6f);
                e.m_20256_(e.m_20184_().m_82520_(0, 0.6, 0));
                e.f_19864_ = true;
            }
        } finally {
            SMASHING.set(false);
        }
        ModNetwork.fx(level, new ModNetwork.Fx(12, at.f_82479_, at.f_82480_ + 0.05, at.f_82481_, 3f, 1.6f, 0, 0, 12, 0x8A6A40));
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, level.m_8055_(BlockPos.m_274446_(at).m_7495_())),
            at.f_82479_, at.f_82480_ + 0.1, at.f_82481_, 30, 1.2, 0.1, 1.2, 0.2);
        level.m_5594_(null, BlockPos.m_274446_(at), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.7f, 0.9f);
        level.m_5594_(null, BlockPos.m_274446_(at), SoundEvents.f_12357_, SoundSource.PLAYERS, 1.2f, 0.7f);
        ModNetwork.shake(level, at, 10, 0.5f, 6);
    }

    @SubscribeEvent
    public static void onPrimateFall(LivingFallEvent event) {
        if (event.getEntity() instanceof Player p && !p.m_9236_().f_46443_ && transformed(p)) {
            // Halves fall damage in form; pounds avoid it entirely by resetting fall distance.
            event.setDamageMultiplier(event.getDamageMultiplier() * 0.5f);
        }
    }

    // -------- Network mirroring, lifecycle --------
    @SubscribeEvent
    public static void onPrimateTrack(PlayerEvent.StartTracking event) {
        // Only the new viewer is told, with beat false, so the entry beat doesn't replay. Humans
        // send nothing, since receivers default to 0.
        if (event.getTarget() instanceof Player other && event.getEntity() instanceof ServerPlayer viewer && transformed(other)) {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                new ModNetwork.PrimateSync(other.m_19879_(), state(other), false));
        }
    }

    @SubscribeEvent
    public static void onPrimateLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The stored state survives relogging, so size, modifiers, the mirror and tree data are
        // all rebuilt from it on login.
        if (event.getEntity() instanceof ServerPlayer p) {
            p.m_6210_();
            applyAttributes(p);
            sync(p, false);
            PrimateTree.TREE.sync(p);
        }
    }

    @SubscribeEvent
    public static void onPrimateRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            // Respawning always returns the player to human and clears the beat before refreshing.
            // Pound and dash leftovers are dropped on the next tick by the out-of-form branch.
            p.getPersistentData().m_128405_(KEY, 0);
            BEATING.remove(p.m_20148_());
            p.m_6210_();
            applyAttributes(p);
            sync(p, false);
            PrimateTree.TREE.sync(p);
        }
    }

    @SubscribeEvent
    public static void onPrimateClone(PlayerEvent.Clone event) {
        // Only the tree data is copied from the old player entity to the new one here.
        PrimateTree.TREE.copy(event.getOriginal(), event.getEntity());
    }

    @SubscribeEvent
    public static void onPrimateDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            // After a dimension change, size and modifiers are reapplied and the state is resent,
            // so viewers in the new dimension get it; tree data is not resent here.
            p.m_6210_();
            applyAttributes(p);
            sync(p, false);
        }
    }
}
