/*
 * Turns each right-click or swing into a server-side action that first charges mana through
 * ManaManager.tryConsume and then puts this item on a tick cooldown. The actions are firing a
 * SummonSkullEntity tinted with the stack's dye colour, spawning an owned AlliedSkeletonEntity
 * champion dressed from the player's armour slots and first hotbar weapon, and marking the nearest
 * non-friendly living entity along the player's look ray. Marking stores the target's UUID and,
 * when it applies, a scoreboard team name in the owner's persistent data, so the next mark undoes
 * the previous effect and team membership before applying its own. The SPAWNER_COLOR component,
 * defaulting to white, drives the skull tint, the concrete block shown inside and the glow team,
 * while rendering goes through a lazily created FireBlockRenderer.
 */
package com.ralsania.item;

import com.ralsania.client.FireBlockRenderer;
import com.ralsania.entity.AlliedSkeletonEntity;
import com.ralsania.entity.ModEntities;
import com.ralsania.entity.SummonSkullEntity;
import com.ralsania.entity.SummonedAlly;
import com.ralsania.event.Achievements;
import com.ralsania.mana.ManaManager;
import com.ralsania.mastery.Mastery;
import com.ralsania.registry.ModDataComponents;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Spawner.
 * <ul>
 *   <li><b>Right-click</b> &mdash; shoot a <b>Summon Skull</b>.</li>
 *   <li><b>Shift + right-click</b> &mdash; summon a <b>skeleton champion</b> wearing your armour
 *       and wielding the leftmost weapon in your hotbar.</li>
 *   <li><b>Left-click a mob</b> &mdash; <b>mark it</b>: the target glows in the spawner's colour.</li>
 *   <li><b>Shift + left-click</b> &mdash; shoot a zombie Summon Skull.</li>
 * </ul>
 * Skulls and the champion cost <b>Mana</b>; marking is free and only has a short cooldown.
 */
public class SpawnerBlockItem extends Item implements FloatingBlock {

    /** Range (blocks) within which a looked-at mob can be marked. */
    private static final double TARGET_RANGE = 40.0;
    /**
     * Cooldown after each skull shot, whether it came from m_7203_ or from the swing path; at 20
     * ticks per second this is 0.75 s.
     */
    private static final int SKULL_COOLDOWN_TICKS = 15;
    /** Cooldown after summoning the champion, on top of its mana cost. */
    private static final int CHAMPION_COOLDOWN_TICKS = 100;
    /**
     * Charged by m_7203_ when player.m_6144_() is true, against 1 mana for a skull, and checked
     * before either action runs.
     */
    private static final int CHAMPION_MANA = 3;
    /**
     * Set only when a mark actually lands; a swing that finds no target sets no cooldown, so the
     * player can retry at once.
     */
    private static final int TARGET_COOLDOWN_TICKS = 6;
    /**
     * Cap passed to SummonedAlly.limit before each champion is created.
     */
    private static final int MAX_ALLIES = 8;

    /** Persistent-data key holding the name of the team the marked entity was put on. */
    private static final String TEAM_KEY = "SpawnerTeam";

    /**
     * Indexed by color.m_41060_() in markTarget, so the 16 entries cover indices 0 to 15;
     * LIGHT_PURPLE and GOLD each appear twice, so those pairs of dye colours glow alike.
     */
    private static final ChatFormatting[] GLOW_COLORS = {
            ChatFormatting.WHITE, ChatFormatting.GOLD, ChatFormatting.LIGHT_PURPLE, ChatFormatting.AQUA,
            ChatFormatting.YELLOW, ChatFormatting.GREEN, ChatFormatting.LIGHT_PURPLE, ChatFormatting.DARK_GRAY,
            ChatFormatting.GRAY, ChatFormatting.DARK_AQUA, ChatFormatting.DARK_PURPLE, ChatFormatting.BLUE,
            ChatFormatting.GOLD, ChatFormatting.DARK_GREEN, ChatFormatting.RED, ChatFormatting.BLACK
    };

    public SpawnerBlockItem(Properties properties) {
        super(properties);
    }

    /** The colour's packed 0xRRGGBB. */
    public static int rgbOf(DyeColor color) {
        // Scales each float channel by 255 and truncates, e.g. channels 1.0, 0.5, 0.0 give 255,
        // 127, 0, packed as 0xFF7F00.
        float[] c = color.m_41068_();
        return ((int) (c[0] * 255) << 16) | ((int) (c[1] * 255) << 8) | (int) (c[2] * 255);
    }

    public static DyeColor colorOf(ItemStack stack) {
        // With no SPAWNER_COLOR component the stack falls back to WHITE, so an uncoloured spawner
        // still has a tint, an inner block and a team.
        Integer id = ModDataComponents.SPAWNER_COLOR.get(stack);
        return id == null ? DyeColor.WHITE : DyeColor.m_41053_(id);
    }

    @Override
    public BlockState displayState(ItemStack stack) {
        // The outer block is the same for every stack; only innerState changes with colour.
        return Blocks.f_50085_.m_49966_();
    }

    @Override
    public BlockState innerState(ItemStack stack) {
        // Appends "_concrete" to the colour's m_41065_() name; with no namespace in the string,
        // the ResourceLocation resolves in the default minecraft namespace.
        Block block = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(colorOf(stack).m_41065_() + "_concrete"));
        return block.m_49966_();
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Every effect happens only on a ServerLevel; on the client the method falls through to
        // the same success result without side effects.
        ItemStack stack = player.m_21120_(hand);
        if (level instanceof ServerLevel serverLevel) {
            // Colour and arrow for both actions come from this inner stack rather than from the
            // held one.
            ItemStack spawner = FloatingBlock.inner(stack);
            // The check comes before the achievement, the action and the cooldown, so a failed
            // charge grants nothing and leaves the item ready to try again.
            if (!ManaManager.tryConsume(player, player.m_6144_() ? CHAMPION_MANA : 1)) {
                return InteractionResultHolder.m_19100_(stack);
            }
            // Granted on every paid cast of either kind, before the branch picks one.
            Achievements.grant(player, "main/spawner_summon");
            if (player.m_6144_()) {
                summonChampion(serverLevel, player, spawner);
                Achievements.grant(player, "main/champion");
                // Set even if summonChampion returned early because m_20615_ gave null, since mana
                // was already consumed above.
                player.m_36335_().m_41524_(this, CHAMPION_COOLDOWN_TICKS);
            } else {
                shootSkull(serverLevel, player, /*zombified*/ false, spawner);
                player.m_36335_().m_41524_(this, SKULL_COOLDOWN_TICKS);
            }
            return InteractionResultHolder.m_19096_(stack);
        }
        return InteractionResultHolder.m_19096_(stack);
    }

    /** The arrow loaded into the spawner, or empty. */
    public static ItemStack arrowOf(ItemStack stack) {
        ItemStack arrow = ModDataComponents.SPAWNER_ARROW.get(stack);
        return arrow == null ? ItemStack.f_41583_ : arrow;
    }

    private void shootSkull(ServerLevel level, Player player, boolean zombified, ItemStack spawner) {
        // The skull receives the packed RGB of the spawner's colour and carries the spawner's
        // loaded arrow.
        SummonSkullEntity skull = new SummonSkullEntity(level, player, zombified, rgbOf(colorOf(spawner)));
        skull.setArrow(arrowOf(spawner));
        skull.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 1.3F, 0.6F);
        level.m_7967_(skull);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12423_, SoundSource.PLAYERS, 1.0F, 1.4F);
    }

    /**
     * Four vanilla item families count, as does any stack whose ElementalArmorItem element is
     * non-null and not "spawner"; elementOf is called once for the null test and again for the
     * name.
     */
    private static boolean isWeapon(ItemStack stack) {
        Item item = stack.m_41720_();
        return item instanceof SwordItem || item instanceof AxeItem
                || item instanceof ProjectileWeaponItem || item instanceof TridentItem
                || (ElementalArmorItem.elementOf(stack) != null && !"spawner".equals(ElementalArmorItem.elementOf(stack)));
    }

    /** The leftmost weapon in the player's hotbar (slots 0–8), or a default weapon if none. */
    private static ItemStack leftmostWeapon(Player player) {
        // Slots 0 to 8 are scanned in order, so the lowest index holding a weapon wins, and the
        // value of m_255036_(1) on that stack is returned instead of the slot's stack itself.
        for (int i = 0; i < 9; i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && isWeapon(stack)) {
                return stack.m_255036_(1);
            }
        }
        // With no weapon in those slots, a new Items.f_42388_ stack is used.
        return new ItemStack(Items.f_42388_);
    }

    private void summonChampion(ServerLevel level, Player player, ItemStack spawner) {
        // Runs before the new skeleton exists, so the limit is applied only to allies already
        // present.
        SummonedAlly.limit(level, player, MAX_ALLIES);
        AlliedSkeletonEntity skeleton = ModEntities.ALLIED_SKELETON.get().m_20615_(level);
        if (skeleton == null) return;
        Vec3 look = player.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
        // The vertical part of the look vector is dropped; when m_82556_() of the rest is under
        // 1e-4 the direction becomes (0, 0, 1), otherwise it is passed through m_82541_().
        flat = flat.m_82556_() < 1.0e-4 ? new Vec3(0, 0, 1) : flat.m_82541_();
        // The skeleton stands 2.5 blocks along that flat direction at the player's height, with
        // yaw set to the player's m_146908_() plus 180.
        skeleton.m_7678_(player.m_20185_() + flat.f_82479_ * 2.5, player.m_20186_(),
                player.m_20189_() + flat.f_82481_ * 2.5, player.m_146908_() + 180, 0);
        skeleton.setOwner(player);
        skeleton.setChampion(true);
        skeleton.setArrow(arrowOf(spawner));
        // Called only after owner, champion flag and arrow are set, so spawn setup already sees
        // them.
        skeleton.m_6518_(level, level.m_6436_(skeleton.m_20183_()), MobSpawnType.TRIGGERED, null, null);

        // Mirror the player's armour; none of it drops.
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            // Each of the four armour slots receives m_255036_(1) of the player's item, followed
            // by a 0 passed to m_21409_ for that slot.
            skeleton.m_8061_(slot, player.m_6844_(slot).m_255036_(1));
            skeleton.m_21409_(slot, 0f);
        }
        // Weapon: leftmost in the hotbar, or a default one.
        skeleton.m_8061_(EquipmentSlot.MAINHAND, leftmostWeapon(player));
        // The weapon slot gets the same 0 value as the armour.
        skeleton.m_21409_(EquipmentSlot.MAINHAND, 0f);

        skeleton.m_32164_(); // picks the attack goal matching the held weapon
        // Equipment and attack goal are in place before m_7967_ adds the entity, so it enters the
        // level already armed.
        level.m_7967_(skeleton);
        level.m_8767_(ParticleTypes.f_123746_,
                skeleton.m_20185_(), skeleton.m_20186_() + 1, skeleton.m_20189_(),
                25, 0.4, 0.8, 0.4, 0.03);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12559_, SoundSource.PLAYERS, 1.2F, 0.9F);
    }

    @Override
    public boolean onEntitySwing(ItemStack stack, LivingEntity entity) {
        // Mastery.swingAllowed can refuse before any other check; every path of this method
        // returns false.
        if (!Mastery.swingAllowed(entity, stack)) return false;
        // Nothing happens while an item is in use or the spawner is on cooldown.
        if (entity instanceof Player player && player.m_9236_() instanceof ServerLevel level) {
            if (player.m_6117_() || player.m_36335_().m_41519_(this)) return false;
            DyeColor color = colorOf(stack);
            // When player.m_6144_() is true a skull is shot at 1 mana; a failed charge still sets
            // a 10-tick cooldown, which throttles repeated failing swings.
            if (player.m_6144_()) {
                // SHIFT + left-click: zombie Summon Skull.
                if (!ManaManager.tryConsume(player, 1)) { player.m_36335_().m_41524_(this, 10); return false; }
                // Colour and arrow come from the held stack here, whereas m_7203_ reads them from
                // FloatingBlock.inner(stack).
                shootSkull(level, player, true, stack);
                player.m_36335_().m_41524_(this, SKULL_COOLDOWN_TICKS);
                return false;
            }
            // Left-click a mob to mark it.
            LivingEntity target = lookedAt(level, player);
            if (target != null) {
                markTarget(level, player, target, color);
                player.m_36335_().m_41524_(this, TARGET_COOLDOWN_TICKS);
            }
            return false;
        }
        return false;
    }

    /** The nearest non-friendly living thing the player is looking at within {@link #TARGET_RANGE}. */
    private LivingEntity lookedAt(ServerLevel level, Player player) {
        Vec3 eye = player.m_146892_();
        // The ray length comes from Mastery.range applied to TARGET_RANGE, not from TARGET_RANGE
        // alone.
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(Mastery.range(player, TARGET_RANGE)));
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        // Candidates come from the box spanning eye and end, grown by 1, excluding the player,
        // entities failing m_6084_() or passing m_5833_(), and anyone SummonedAlly.isFriendly
        // accepts.
        for (LivingEntity e : level.m_6443_(LivingEntity.class, new AABB(eye, end).m_82400_(1.0),
                e -> e != player && e.m_6084_() && !e.m_5833_() && !SummonedAlly.isFriendly(player, e))) {
            // Each candidate's box, grown by 0.3, is clipped against the ray; the hit point with
            // the smallest m_82557_ from the eye wins, an exact tie keeps the earlier entity, and
            // no hit leaves null.
            Optional<Vec3> hit = e.m_20191_().m_82400_(0.3).m_82371_(eye, end);
            if (hit.isPresent() && eye.m_82557_(hit.get()) < bestDist) {
                bestDist = eye.m_82557_(hit.get());
                best = e;
            }
        }
        return best;
    }

    /** Marks {@code target}: glowing in the spawner's colour. */
    private void markTarget(ServerLevel level, Player owner, LivingEntity target, DyeColor color) {
        // Clearing first means the owner's data tracks one target under "SpawnerTarget".
        clearTarget(level, owner); // one mark at a time
        CompoundTag data = owner.getPersistentData();
        data.m_128362_("SpawnerTarget", target.m_20148_());
        // The effect lasts 1200 ticks, one minute at 20 ticks per second.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 1200, 0, false, false, false));

        // One scoreboard team per colour gives the glow that colour.
        Scoreboard scoreboard = level.m_6188_();
        // The team name is "ralsania_" plus the colour name, so every owner using a given colour
        // shares one team, which is created once and coloured from GLOW_COLORS.
        String teamName = "ralsania_" + color.m_41065_();
        PlayerTeam team = scoreboard.m_83489_(teamName);
        if (team == null) {
            team = scoreboard.m_83492_(teamName);
            team.m_83351_(GLOW_COLORS[color.m_41060_()]);
        }
        String scoreboardName = target.m_6302_();
        // Only an entity on no team is added, and only then is TEAM_KEY recorded, so clearTarget
        // never pulls it off a team it belonged to already.
        if (scoreboard.m_83500_(scoreboardName) == null) {
            scoreboard.m_6546_(scoreboardName, team);
            data.m_128359_(TEAM_KEY, teamName);
        } else {
            // Already on another team: keep that team's colour and only remember the target.
            data.m_128473_(TEAM_KEY);
        }

        level.m_6263_(null, owner.m_20185_(), owner.m_20186_(), owner.m_20189_(),
                SoundEvents.f_11871_, SoundSource.PLAYERS, 1.0F, 0.6F);
        level.m_8767_(ParticleTypes.f_123745_,
                target.m_20185_(), target.m_20186_() + target.m_20206_() + 0.3, target.m_20189_(),
                6, 0.2, 0.1, 0.2, 0.02);
    }

    /** Removes the spawner's previous mark, if any, cleaning up the glow and team membership. */
    private void clearTarget(ServerLevel level, Player owner) {
        CompoundTag data = owner.getPersistentData();
        // With no stored UUID there is no earlier mark to undo.
        if (!data.m_128403_("SpawnerTarget")) return;
        Entity old = level.m_8791_(data.m_128342_("SpawnerTarget"));
        // When m_8791_ finds no LivingEntity for the UUID (for instance null), the effect and team
        // membership are left as they are and only the stored keys are dropped.
        if (old instanceof LivingEntity living) {
            living.m_21195_(MobEffects.f_19619_);
            if (data.m_128441_(TEAM_KEY)) {
                Scoreboard scoreboard = level.m_6188_();
                PlayerTeam team = scoreboard.m_83489_(data.m_128461_(TEAM_KEY));
                // Membership is removed only if the entity is still on the recorded team, so a
                // team it has joined since stays intact.
                if (team != null && scoreboard.m_83500_(living.m_6302_()) == team) {
                    scoreboard.m_6519_(living.m_6302_(), team);
                }
            }
        }
        // Both keys are removed whether or not the old entity was found.
        data.m_128473_("SpawnerTarget");
        data.m_128473_(TEAM_KEY);
    }

    // ---- Rendering ----------------------------------------------------------

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private FireBlockRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is built on the first request and then reused by this extension
                // instance.
                if (renderer == null) renderer = new FireBlockRenderer();
                return renderer;
            }

            @Override
            public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack itemStack) {
                // Returns BLOCK for every holder and hand.
                return HumanoidModel.ArmPose.BLOCK;
            }
        });
    }
}
