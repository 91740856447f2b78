/*
 * Exercises staffs, the block talisman wheel and several special items and weapons, mostly by
 * calling item methods or posting Forge events directly. Helpers cover the repeated setups:
 * select() runs the talisman packet handler as if it came from the player, and pearls() counts
 * home pearls in the main inventory. zombie() spawns a target, and interact() posts an
 * entity-interact event and reports whether a handler cancelled it. Time-based tests pin the level
 * clock with time() and later move it forward to cross thresholds. The two staff-cue tests
 * override the level's sound method to record when the cue plays.
 */
package com.ralsania.item;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.subscribe;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.ralsania.goblin.ModGoblins;
import com.ralsania.leviathan.ModLeviathan;
import com.ralsania.mana.ManaManager;
import com.ralsania.mastery.Mastery;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModExtras;
import com.ralsania.registry.ModItems;
import com.ralsania.registry.ModRecipes;
import com.ralsania.registry.ModStart;
import com.ralsania.registry.ModStart.TestLevel;
import com.ralsania.registry.ModStart.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

/** Staffs, the talisman wheel, utility items and special weapons. */
class GearTest {

    private static void select(ServerPlayer p, int slot) {
        // Builds a server-bound network context for the player and runs the packet's handle method
        // with it, the same entry the networking layer uses on receipt.
        NetworkEvent.Context ctx = new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, p);
        new ModNetwork.SelectTalismanBlock(slot).handle(() -> ctx);
    }

    @Test
    void theTalismanWheelSwapsAStoredBlockIntoAnEmptyOrTalismanHandOnly() {
        ServerPlayer p = player(level());
        ItemStack talisman = new ItemStack(ModItems.BLOCK_TALISMAN.get());
        // Fire goes into talisman slot 0 and ice into slot 1. The talisman is given to the
        // inventory rather than to a hand, so the main hand starts empty.
        BlockTalismanItem.insert(talisman, new ItemStack(ModItems.FIRE_BLOCK.get()));
        BlockTalismanItem.insert(talisman, new ItemStack(ModItems.ICE_BLOCK.get()));
        p.m_150109_().m_36054_(talisman);

        // Selecting slot 0 must put the fire block in the main hand and mark it as coming from the
        // talisman.
        select(p, 0);
        assertTrue(p.m_21205_().m_150930_(ModItems.FIRE_BLOCK.get()));
        assertTrue(BlockTalismanItem.isFromTalisman(p.m_21205_()));
        select(p, 1); // the fire block goes back where the ice block was
        assertTrue(p.m_21205_().m_150930_(ModItems.ICE_BLOCK.get()));
        // The swap writes the fire block back into slot 1 with its talisman mark removed, so the
        // mark is dropped once the block is stored again.
        assertTrue(BlockTalismanItem.load(BlockTalismanItem.find(p)).get(1).m_150930_(ModItems.FIRE_BLOCK.get()));
        assertFalse(BlockTalismanItem.isFromTalisman(BlockTalismanItem.load(BlockTalismanItem.find(p)).get(1)));

        // A mana orb is neither empty nor a talisman item, so the later select must leave it in
        // hand.
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MANA_ORB.get()));
        select(p, 1); // a foreign item in hand is never swapped away
        assertTrue(p.m_21205_().m_150930_(ModItems.MANA_ORB.get()));
    }

    @Test
    void aStaffTakesFloatingBlocksOnlyAndAFireStaffReachesFarther() {
        ServerPlayer p = player(level());
        // accepts takes the plain fire block but refuses the chest block, the corrupted fire block
        // and the mana orb.
        assertTrue(AncestralStaffItem.accepts(new ItemStack(ModItems.FIRE_BLOCK.get())));
        assertFalse(AncestralStaffItem.accepts(new ItemStack(ModItems.CHEST_BLOCK.get())));
        assertFalse(AncestralStaffItem.accepts(new ItemStack(ModItems.CORRUPTED_FIRE_BLOCK.get())));
        assertFalse(AncestralStaffItem.accepts(new ItemStack(ModItems.MANA_ORB.get())));

        ItemStack staff = new ItemStack(ModItems.ANCESTRAL_STAFF.get());
        // ManiliumSwordItem.setBlock also loads the staff. Mastery then reports the held block as
        // fire_block and turns a base range of 10 into 16.
        ManiliumSwordItem.setBlock(staff, new ItemStack(ModItems.FIRE_BLOCK.get()));
        p.m_21008_(InteractionHand.MAIN_HAND, staff);
        assertEquals("fire_block", Mastery.heldBlock(p));
        assertEquals(16.0, Mastery.range(p, 10), 1e-9);
    }

    private static int pearls(ServerPlayer p) {
        int n = 0;
        // Adds the counts of every main-inventory stack holding home pearls, so split stacks still
        // sum correctly.
        for (ItemStack s : p.m_150109_().f_35974_) if (s.m_150930_(ModExtras.HOME_PEARL.get())) n += s.m_41613_();
        return n;
    }

    @Test
    void aHomePearlSavesItsCarrierFromDeathButNotFromTheVoid() {
        subscribe(HomePearlItem.class);
        TestLevel level = level();
        ServerPlayer p = player(level);
        level.m_7967_(p);
        p.m_150109_().m_36054_(new ItemStack(ModExtras.HOME_PEARL.get(), 2));

        // A plain death while carrying two pearls must be cancelled, leave health at half of the
        // max value and use up exactly one pearl.
        LivingDeathEvent death = new LivingDeathEvent(p, level.m_269111_().m_269425_());
        MinecraftForge.EVENT_BUS.post(death);
        assertTrue(death.isCanceled());
        assertEquals(p.m_21233_() * 0.5f, p.m_21223_());
        assertEquals(1, pearls(p));

        // A death from this damage type is not prevented and the pearl count stays at 1, so no
        // pearl is spent when no save happens.
        LivingDeathEvent fall = new LivingDeathEvent(p, new DamageSource(DamageTypes.f_286979_));
        MinecraftForge.EVENT_BUS.post(fall);
        assertFalse(fall.isCanceled());
        assertEquals(1, pearls(p));
    }

    @Test
    void theGloveHitsLikeAGauntletAndTheUnstableDaggerAndOrkAxeSitOnTheirTiers() {
        level();
        ItemStack glove = new ItemStack(ModItems.WEREWOLF_GLOVE.get());
        // Takes the first main-hand modifier under f_22281_; the glove must give 11 there and no
        // modifiers at all in the off hand.
        AttributeModifier damage = glove.m_41720_().getAttributeModifiers(EquipmentSlot.MAINHAND, glove)
                .get(Attributes.f_22281_).iterator().next();
        assertEquals(11.0, damage.m_22218_());
        assertTrue(glove.m_41720_().getAttributeModifiers(EquipmentSlot.OFFHAND, glove).isEmpty());

        // Tier objects are compared by identity, so these must be the exact shared instances.
        assertSame(UnstableTools.TIER, ((TieredItem) ModLeviathan.UNSTABLE_DAGGER.get()).m_43314_());
        assertSame(ModGoblins.ORK_TIER, ((TieredItem) ModGoblins.ORK_AXE.get()).m_43314_());
        assertTrue(ModGoblins.ORK_AXE.get() instanceof BattleAxeItem);
    }

    /**
     * Spawns a zombie at x 0.5, y 64 and the given z, and adds it to the level.
     */
    private static Zombie zombie(TestLevel level, double z) {
        Zombie zombie = EntityType.f_20501_.m_20615_(level);
        zombie.m_6034_(0.5, 64, z);
        level.m_7967_(zombie);
        return zombie;
    }

    private static boolean interact(ServerPlayer p, Entity target) {
        // The event carries the target's block position. Its cancelled flag is what the tests read
        // as the handler having taken the interaction.
        PlayerInteractEvent.EntityInteract e = new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND,
                target.m_20183_(), target);
        MinecraftForge.EVENT_BUS.post(e);
        return e.isCanceled();
    }

    @Test
    void theSoulCollectorBanksOneKindWhoseSoulEggHatchesIt() {
        TestLevel level = level();
        ServerPlayer p = player(level);
        level.m_7967_(p);
        ItemStack collector = new ItemStack(ModItems.SOUL_COLLECTOR.get());
        p.m_21008_(InteractionHand.MAIN_HAND, collector);
        assertFalse(interact(p, player(level))); // players give no DNA
        // The zombie is taken: the event is cancelled and zombie becomes the collector's stored
        // kind.
        assertTrue(interact(p, zombie(level, 3)));
        assertSame(EntityType.f_20501_, SoulCollectorItem.dnaOf(collector));
        assertTrue(interact(p, EntityType.f_20524_.m_20615_(level))); // a full collector keeps its DNA
        assertSame(EntityType.f_20501_, SoulCollectorItem.dnaOf(collector));

        // The crafting grid needs a menu object. This anonymous one returns the empty stack from
        // m_7648_ and true from m_6875_, which is all it provides.
        TransientCraftingContainer grid = new TransientCraftingContainer(new AbstractContainerMenu(null, 0) {
            @Override public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }
            @Override public boolean m_6875_(Player player) { return true; }
        }, 3, 3);
        // Collector in slot 0 plus two vanilla items. The soul-egg recipe is built through its
        // serializer from an empty JSON object, and its result must carry the zombie type banked
        // above.
        grid.m_6836_(0, collector);
        grid.m_6836_(1, new ItemStack(Items.f_42521_));
        grid.m_6836_(2, new ItemStack(Items.f_42612_));
        CraftingRecipe recipe = ModRecipes.SOUL_EGG.get().m_6729_(new ResourceLocation("ralsania", "soul_egg"), new JsonObject());
        ItemStack egg = recipe.m_5874_(grid, level.m_9598_());
        assertSame(EntityType.f_20501_, SoulEggItem.typeOf(egg));

        p.m_21008_(InteractionHand.MAIN_HAND, egg);
        BlockPos ground = new BlockPos(8, 64, 8);
        // Using the egg on top of the ground block must leave one zombie in the 2-wide box around
        // it and use the egg stack up.
        egg.m_41720_().m_6225_(new UseOnContext(p, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(ground), Direction.UP, ground, false)));
        assertEquals(1, level.m_6443_(Zombie.class, new AABB(ground).m_82400_(2), z -> true).size());
        assertTrue(egg.m_41619_());
    }

    @Test
    void theApocalypseAxeHeatsWithHitsScalesItsDamageByTheHeatAndCoolsAfterAPause() {
        // Clock pinned at 100, so every hit happens at tick 100 and the cooling checks can count
        // from there.
        TestLevel level = level().time(100);
        ServerPlayer p = player(level);
        level.m_7967_(p);
        ItemStack axe = new ItemStack(ModItems.APOCALYPSE_AXE.get());
        p.m_21008_(InteractionHand.MAIN_HAND, axe);
        Zombie target = zombie(level, 2);
        // Four hits bring heat to 40, 10 per hit as the totals show, and at that heat the target
        // is not yet alight.
        for (int i = 0; i < 4; i++) axe.m_41720_().m_7579_(axe, target, p);
        assertEquals(40f, ApocalypseAxeItem.heat(axe));
        assertFalse(target.m_6060_());
        // With 40 heat, a 10-damage hit from the player comes out at 16, a factor of 1.6.
        LivingHurtEvent hit = new LivingHurtEvent(target, level.m_269111_().m_269075_(p), 10f);
        MinecraftForge.EVENT_BUS.post(hit);
        assertEquals(16f, hit.getAmount(), 1e-4);
        // The fifth hit raises heat to 50, the point from which hits ignite.
        axe.m_41720_().m_7579_(axe, target, p);
        assertTrue(target.m_6060_()); // from 50 heat hits set fire

        level.time(160); // 60 ticks after the last hit: still warm
        axe.m_41720_().m_6883_(axe, level, p, 0, true);
        assertEquals(50f, ApocalypseAxeItem.heat(axe));
        // Five ticks later cooling has begun, so the next inventory tick takes 5 heat off (50 to
        // 45). Cooling therefore starts somewhere between 60 and 65 ticks after the last hit.
        level.time(165);
        axe.m_41720_().m_6883_(axe, level, p, 0, true);
        assertEquals(45f, ApocalypseAxeItem.heat(axe));
        assertEquals(0, axe.m_41773_()); // never worn
    }

    @Test
    void theApocalypseAxeHitsForItsDamageJustAsTheSwordHitsForItsOwn() {
        level();
        ItemStack axe = new ItemStack(ModItems.APOCALYPSE_AXE.get());
        ItemStack sword = new ItemStack(ModItems.APOCALYPSE_SWORD.get());
        double axeHit = axe.m_41720_().getAttributeModifiers(EquipmentSlot.MAINHAND, axe)
                .get(Attributes.f_22281_).iterator().next().m_22218_();
        double swordHit = sword.m_41720_().getAttributeModifiers(EquipmentSlot.MAINHAND, sword)
                .get(Attributes.f_22281_).iterator().next().m_22218_();
        // Each weapon's main-hand damage modifier minus its own DAMAGE constant must agree. Both
        // therefore build on the same base and differ only by that constant.
        assertEquals(swordHit - ApocalypseSwordItem.DAMAGE, axeHit - ApocalypseAxeItem.DAMAGE, 1e-4);
    }

    @Test
    void theRoyalPickaxeShattersAnEnergizedBlockButCannotEnergizeBedrock() {
        subscribe(RoyalEmeraldPickaxeItem.RoyalPickaxeEnergize.class);
        TestLevel level = level().time(100);
        ServerPlayer p = player(level);
        level.m_7967_(p);
        // The m_20260_ flag, full mana and two stable orbs are all set before either click.
        p.m_20260_(true);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ROYAL_EMERALD_PICKAXE.get()));
        ManaManager.set(p, ManaManager.MAX_MANA);
        p.m_150109_().m_36054_(new ItemStack(ModItems.STABLE_MANA_ORB.get(), 2));
        BlockPos stone = new BlockPos(3, 64, 0), bedrock = new BlockPos(-3, 64, 0);
        ModStart.place(level, stone, Blocks.f_50069_);
        ModStart.place(level, bedrock, Blocks.f_50752_);
        // One click on stone, then one on bedrock; the outcome of both is checked only after the
        // energize delay.
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(p, stone, PlayerInteractEvent.LeftClickBlock.Action.START));
        p.m_36335_().m_41524_(p.m_21205_().m_41720_(), 0);
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(p, bedrock, PlayerInteractEvent.LeftClickBlock.Action.START));
        // Moving the clock ENERGIZE_TICKS past the start and posting one level tick must remove
        // the energized stone, while bedrock keeps its block.
        level.time(100 + RoyalEmeraldPickaxeItem.ENERGIZE_TICKS);
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
        assertTrue(level.m_8055_(stone).m_60795_());
        assertSame(Blocks.f_50752_, level.m_8055_(bedrock).m_60734_());
    }

    @Test
    void aTntStaffChargeRingsItsFullCueWhenTheChargeIsFull() {
        level();
        // cues records t[0] each time f_144243_ plays. The one-element array lets the anonymous
        // level read the value the loop updates.
        List<Integer> cues = new ArrayList<>();
        int[] t = {0};
        // The subclass overrides only m_5594_ and keeps everything else from TestLevel.
        TestLevel level = new TestLevel(new TestServer(), Level.f_46428_) {
            @Override
            public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
                if (sound == SoundEvents.f_144243_) cues.add(t[0]);
            }
        };
        ServerPlayer p = player(level);
        ItemStack staff = new ItemStack(ModItems.ANCESTRAL_STAFF.get());
        ManiliumSwordItem.setBlock(staff, new ItemStack(ModItems.TNT_BLOCK.get()));
        p.m_21008_(InteractionHand.MAIN_HAND, staff);

        // Charge starts with input true. t is the loop tick minus TAP, so each recorded value is
        // the charge length when the cue rang, and exactly one entry equal to fullCharge for
        // tnt_block is expected.
        StaffAbilities.input(p, true);
        for (int tick = 1; tick <= StaffAbilities.TAP + 45; tick++) {
            t[0] = tick - StaffAbilities.TAP; // charge ticks past the tap
            StaffAbilities.onPlayerTick(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
        }
        assertEquals(List.of(StaffAbilities.fullCharge("tnt_block")), cues);
    }

    @Test
    void anArcaneStaffChargeRingsItsFullCueOnceWhateverTheTickItStartsOn() {
        level();
        List<Integer> cues = new ArrayList<>();
        TestLevel level = new TestLevel(new TestServer(), Level.f_46428_) {
            @Override
            public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
                if (sound == SoundEvents.f_144243_) cues.add(0);
            }
        };
        ServerPlayer p = player(level);
        ItemStack staff = new ItemStack(ModItems.ARCANE_STAFF.get());
        ManiliumSwordItem.setBlock(staff, new ItemStack(ModItems.TNT_BLOCK.get()));
        p.m_21008_(InteractionHand.MAIN_HAND, staff);

        // Repeats the charge with the player's f_19797_ starting anywhere from 0 to 9, and each
        // run must ring exactly once. input false ends the charge before the next start.
        for (int start = 0; start < 10; start++) {
            cues.clear();
            p.f_19797_ = start;
            StaffAbilities.input(p, true);
            for (int tick = 1; tick <= StaffAbilities.TAP + 45; tick++) {
                // f_19797_ is advanced before each handler call, so the handler sees a counter
                // that moves with the loop.
                p.f_19797_++;
                StaffAbilities.onPlayerTick(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
            }
            assertEquals(1, cues.size(), "charge started on tick " + start);
            StaffAbilities.input(p, false);
        }
    }
}
