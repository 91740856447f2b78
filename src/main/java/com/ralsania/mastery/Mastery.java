package com.ralsania.mastery;

import com.ralsania.item.AncestralStaffItem;
import com.ralsania.item.FloatingBlock;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModItems;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Per-block mastery: stat levels and action toggles for each floating block, stored on the player.
 * Three stats. Higher levels boost the matching numbers; upgrade costs scale up with the level you're reaching for.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class Mastery {

    public enum Kind {
        ATTACK("attack"), SNEAK_ATTACK("sneak_attack"), USE("use"), SNEAK_USE("sneak_use"), EFFECTS("effects");
        public final String id;
        Kind(String id) { this.id = id; }
    }

    public enum Stat {
        DAMAGE("damage", () -> Items.f_42692_),   // stronger hits with this block
        RANGE("range", () -> Items.f_151049_),    // farther reach for the floating block
        THRIFT("thrift", () -> Items.f_42534_);   // lower cost per use
        public final String id;
        public final Supplier<Item> item;
        Stat(String id, Supplier<Item> item) { this.id = id; this.item = item; }
    }

    /**
     * @param kinds        which actions this block can toggle
     * @param stats        which Mastery stats it supports
     * @param elementIcon  icon shown in the element slots before they are filled
     * @param element      what counts as this block's element item
     */
    public record BlockInfo(String id, Supplier<Item> block, List<Kind> kinds, List<Stat> stats,
                            Supplier<Item> elementIcon, Predicate<ItemStack> element) {}

    private static BlockInfo info(String id, Supplier<Item> block, List<Kind> kinds, List<Stat> stats, Supplier<Item> icon) {
        // By default the element is the icon item itself. leaf_block instead accepts any item in a
        // tag.
        return new BlockInfo(id, block, kinds, stats, icon, s -> s.m_150930_(icon.get()));
    }

    /**
     * EFFECTS is not listed, so no block offers it as an action, even though effects() reads its
     * flag.
     */
    private static final List<Kind> ALL_KINDS = List.of(Kind.ATTACK, Kind.SNEAK_ATTACK, Kind.USE, Kind.SNEAK_USE);
    private static final List<Stat> ALL_STATS = List.of(Stat.DAMAGE, Stat.RANGE, Stat.THRIFT);

    /** Keyed by the block's item id. */
    public static final Map<String, BlockInfo> BLOCKS = new LinkedHashMap<>();
    static {
        // Ids must equal the item's registry path, because blockId looks entries up by that path.
        // Insertion order is kept.
        for (BlockInfo b : List.of(
                info("fire_block", ModItems.FIRE_BLOCK::get, ALL_KINDS, ALL_STATS, () -> Items.f_42593_),
                info("water_block", ModItems.WATER_BLOCK::get, List.of(Kind.ATTACK, Kind.USE), ALL_STATS, () -> Items.f_42695_),
                info("ice_block", ModItems.ICE_BLOCK::get, List.of(Kind.ATTACK, Kind.USE, Kind.SNEAK_USE), ALL_STATS, () -> Items.f_42201_),
                info("thunder_block", ModItems.THUNDER_BLOCK::get, ALL_KINDS, ALL_STATS, () -> Items.f_151052_),
                info("redstone_block", ModItems.REDSTONE_BLOCK::get, ALL_KINDS, ALL_STATS, () -> Items.f_42451_),
                info("tnt_block", ModItems.TNT_BLOCK::get, List.of(Kind.ATTACK, Kind.USE, Kind.SNEAK_USE), ALL_STATS, () -> Items.f_42403_),
                info("void_block", ModItems.VOID_BLOCK::get, ALL_KINDS, ALL_STATS, () -> Items.f_42584_),
                info("sculk_block", ModItems.SCULK_BLOCK::get, ALL_KINDS, ALL_STATS, () -> Items.f_220192_),
                new BlockInfo("leaf_block", ModItems.LEAF_BLOCK::get, List.of(Kind.ATTACK, Kind.USE, Kind.SNEAK_USE), ALL_STATS,
                        () -> Items.f_41896_, s -> s.m_204117_(ItemTags.f_13143_)),
                info("gilded_block", ModItems.GILDED_BLOCK::get, List.of(Kind.ATTACK, Kind.USE, Kind.SNEAK_USE), List.of(Stat.THRIFT), () -> Items.f_42417_),
                info("spawner_block", ModItems.SPAWNER_BLOCK::get, ALL_KINDS, List.of(Stat.RANGE, Stat.THRIFT),
                        () -> Items.f_42500_),
                info("chest_block", ModItems.CHEST_BLOCK::get, ALL_KINDS, List.of(), () -> Items.f_42009_)
        )) BLOCKS.put(b.id(), b);
    }

    // --- What the player is doing (null if they're not carrying one of our floating blocks) ---

    @Nullable
    public static String blockId(ItemStack held) {
        Item item = FloatingBlock.innerItem(held);
        if (!(item instanceof FloatingBlock)) return null;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
        if (key == null) return null;
        // A corrupted variant resolves to the same id as its plain block, so both share one set of
        // levels and toggles.
        String id = key.m_135815_().replace("corrupted_", "");
        return BLOCKS.containsKey(id) ? id : null;
    }

    /** Either hand counts, main hand first. Mastery is stored per-block, not per-hand. */
    @Nullable
    public static String heldBlock(Player player) {
        // Main hand wins when both hands carry a block.
        String id = blockId(player.m_21205_());
        return id != null ? id : blockId(player.m_21206_());
    }

    // --- Storage ---
    // Server side: persistent NBT, copied over on clone. Client side: a mirror updated from MasterySync packets.

    private static final String KEY = "MagicMastery";
    /**
     * Replaced only through MasterySync, and it holds the local player's data alone.
     */
    public static CompoundTag client = new CompoundTag();

    private static CompoundTag data(Player player) {
        // The client reads one shared mirror, and only the server's tag persists. On the server
        // the child tag is created empty on first access.
        if (player.m_9236_().f_46443_) return client;
        CompoundTag root = player.getPersistentData();
        if (!root.m_128441_(KEY)) root.m_128365_(KEY, new CompoundTag());
        return root.m_128469_(KEY);
    }

    public static CompoundTag dataOf(Player player) {
        return data(player);
    }

    public static int level(Player player, String block, Stat stat) {
        // Levels are keyed "<block>.<stat>", for example "fire_block.damage". A null block reads
        // as level 0.
        return block == null ? 0 : data(player).m_128451_(block + "." + stat.id);
    }

    /** Whether the effects of the block in this stack are switched on. */
    public static boolean effects(Player player, ItemStack stack) {
        return enabled(player, blockId(stack), Kind.EFFECTS);
    }

    public static boolean enabled(Player player, String block, Kind kind) {
        // Toggles are stored as ".off" flags, so an absent flag means on. A stack that is not one
        // of our blocks is never blocked.
        return block == null || !data(player).m_128471_(block + "." + kind.id + ".off");
    }

    // --- Server-side writes ---

    static void setLevel(ServerPlayer player, String block, Stat stat, int level) {
        data(player).m_128405_(block + "." + stat.id, level);
        // Every server write resends the full tag so the client mirror never drifts.
        sync(player);
    }

    public static void toggle(ServerPlayer player, String block, int kindOrdinal) {
        // An unknown block or an out-of-range ordinal is ignored rather than throwing.
        if (!BLOCKS.containsKey(block) || kindOrdinal < 0 || kindOrdinal >= Kind.values().length) return;
        String k = block + "." + Kind.values()[kindOrdinal].id + ".off";
        CompoundTag d = data(player);
        d.m_128379_(k, !d.m_128471_(k));
        sync(player);
    }

    public static void sync(ServerPlayer player) {
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ModNetwork.MasterySync(data(player).m_6426_()));
    }

    // --- The effects. ---

    /** Base range times +15% per Range level plus the tree bonus; a fire block in an Ancestral Staff reaches 1.6x farther. */
    public static double range(LivingEntity entity, double base) {
        if (entity instanceof Player player) {
            double staff = player.m_21205_().m_41720_() instanceof AncestralStaffItem
                    && "fire_block".equals(blockId(player.m_21205_())) ? 1.6 : 1;
            // The tree bonus adds to the per-level multiplier rather than multiplying it. The
            // staff check reads only the main hand, while the Range level follows heldBlock.
            // Example: base 10, Range 2, no tree bonus, fire block in the staff gives 10 * 1.6 *
            // 1.3 = 20.8.
            return base * staff * (1 + 0.15 * level(player, heldBlock(player), Stat.RANGE) + BlockTree.rangeBonus(player));
        }
        return base;
    }

    public static float rangeF(Player player, float base) { return (float) range(player, base); }

    /**
     * Rounded to nearest. For example, 3 at Range 1 with no bonus gives 3.45, which becomes 3.
     */
    public static int rangeI(Player player, int base) { return (int) Math.round(range(player, base)); }

    /**
     * What this use really costs. Each Thrift level takes 20% off, with the fraction rounded up at random.
     * "Free": a 15% chance that the use costs nothing.
     */
    public static int cost(Player player, int base) {
        // The free roll comes before Thrift and only applies to a positive base, so zero costs
        // never roll or spawn particles.
        if (base > 0 && BlockTree.held(player, "free") && player.m_217043_().m_188501_() < 0.15f) {
            if (player.m_9236_() instanceof ServerLevel level)
                level.m_8767_(ParticleTypes.f_123809_, player.m_20185_(), player.m_20186_() + 1.2, player.m_20189_(), 20, 0.4, 0.5, 0.4, 0.6);
            return 0;
        }
        int lvl = level(player, heldBlock(player), Stat.THRIFT);
        if (lvl <= 0 || base <= 0) return base;
        double c = base * (1 - 0.2 * lvl);
        int whole = (int) Math.floor(c);
        // The fraction of the discounted cost is paid with matching probability, so the average
        // cost equals c. Example: base 3 at Thrift 1 gives c = 2.4, so it costs 2, or 3 with a 40%
        // chance. At MAX_LEVEL the factor is 0.4.
        return whole + (player.m_217043_().m_188500_() < c - whole ? 1 : 0);
    }

    /** +15% damage per Damage level, on anything the player hits while holding one of the blocks. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onHurt(LivingHurtEvent event) {
        // Runs after normal and higher priority handlers, so the multiplier scales the amount they
        // leave. Only server players count, and hurting yourself is skipped.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player) || player == event.getEntity()) return;
        String block = heldBlock(player);
        if (block == null) return;
        int lvl = level(player, block, Stat.DAMAGE);
        float mult = 1 + 0.15f * lvl + BlockTree.damageBonus(player);
        if (BlockTree.has(player, block, "critical") && player.m_217043_().m_188501_() < 0.2f) {
            // Critical multiplies the whole multiplier. Example: Damage 2, no tree bonus gives 1.3
            // * 1.75 = 2.275.
            mult *= 1.75f;
            LivingEntity target = event.getEntity();
            player.m_284548_().m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.6, target.m_20189_(), 18, 0.3, 0.3, 0.3, 0.4);
            player.m_284548_().m_5594_(null, target.m_20183_(), SoundEvents.f_12313_, SoundSource.PLAYERS, 1f, 1f);
        }
        if (mult != 1f) event.setAmount(event.getAmount() * mult);
        // Healing uses the amount after the multiplier and is capped at 4. For example, 30 damage
        // heals 3, and 50 damage heals 4.
        if (BlockTree.has(player, block, "vampire") && player.m_21223_() < player.m_21233_())
            player.m_5634_(Math.min(4f, event.getAmount() * 0.1f));
    }

    /** Whether the Attack (or Sneak attack) toggle lets this stack swing. */
    public static boolean swingAllowed(LivingEntity entity, ItemStack stack) {
        // Non-players always swing, and sneaking selects the Sneak attack toggle.
        return !(entity instanceof Player player) || enabled(player, blockId(stack), player.m_6144_() ? Kind.SNEAK_ATTACK : Kind.ATTACK);
    }

    // Use in the air and use on a block, both gated by the Use / Sneak use toggles.

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        // HIGH priority cancels the use before normal-priority handlers run.
        if (!enabled(player, blockId(event.getItemStack()), player.m_6144_() ? Kind.SNEAK_USE : Kind.USE)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        // Denies only the item's use, so the clicked block's own interaction can still happen.
        if (!enabled(player, blockId(event.getItemStack()), player.m_6144_() ? Kind.SNEAK_USE : Kind.USE))
            event.setUseItem(Event.Result.DENY);
    }

    // --- Lifecycle ---

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        CompoundTag old = event.getOriginal().getPersistentData();
        // Only copied when the old player had data. Otherwise the new player starts empty.
        if (old.m_128441_(KEY)) event.getEntity().getPersistentData().m_128365_(KEY, old.m_128469_(KEY).m_6426_());
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The client mirror is lost on relog, so it is resent here.
        if (event.getEntity() instanceof ServerPlayer p) sync(p);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Resent after respawn so the mirror matches the cloned data.
        if (event.getEntity() instanceof ServerPlayer p) sync(p);
    }

    // --- Upgrade costs: Mana Essence for l1, Mana Orb for l2, Elemental Diamond for l3. Xp, Energy, and 8 matching items too. ---

    public static final int MAX_LEVEL = 3;

    /**
     * Any target other than 1 or 2, including 0, is charged at the level-3 rate.
     */
    public static int xpCost(int targetLevel) { return targetLevel == 1 ? 5 : targetLevel == 2 ? 10 : 20; }

    public static int energyCost(int targetLevel) { return targetLevel == 1 ? 5000 : targetLevel == 2 ? 10000 : 20000; }

    /** What the 8 slots accept, in slot order: 4 of the block's own element, then 2 of the stat's item, then 2 of the tier item. */
    public static List<Predicate<ItemStack>> requirements(BlockInfo block, Stat stat, int targetLevel) {
        // Any target other than 1 or 2 takes the third tier item.
        Item tier = targetLevel == 1 ? ModItems.MANA_ESSENCE.get() : targetLevel == 2 ? ModItems.MANA_ORB.get() : ModItems.ELEMENTAL_DIAMOND.get();
        Predicate<ItemStack> el = block.element(), st = s -> s.m_150930_(stat.item.get()), ti = s -> s.m_150930_(tier);
        // Slot order must match requirementIcons index for index.
        return List.of(el, el, el, el, st, st, ti, ti);
    }

    /** The icons to show in those slots before the player fills them. */
    public static List<Item> requirementIcons(BlockInfo block, Stat stat, int targetLevel) {
        Item tier = targetLevel == 1 ? ModItems.MANA_ESSENCE.get() : targetLevel == 2 ? ModItems.MANA_ORB.get() : ModItems.ELEMENTAL_DIAMOND.get();
        Item el = block.elementIcon().get();
        return List.of(el, el, el, el, stat.item.get(), stat.item.get(), tier, tier);
    }

    private Mastery() {}
}
