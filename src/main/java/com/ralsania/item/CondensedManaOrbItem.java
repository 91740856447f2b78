package com.ralsania.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Condensed mana held in an orb. Two kinds:
 *
 * - Unstable: cracks into nothing once drained empty.
 * - Stable: stays when empty.
 *
 * Stock capacity is ten mana, a stack may set its own. Mana powered things call
 * {@link #draw}, which spends unstable orbs before stable ones.
 */
public class CondensedManaOrbItem extends Item {

    public static final int CAPACITY = 10;
    private static final String KEY = "OrbMana";
    private static final String CAP = "OrbCap";
    private final boolean stable;

    public CondensedManaOrbItem(Properties properties, boolean stable) {
        super(properties);
        this.stable = stable;
    }

    public boolean stable() { return stable; }

    /** Current capacity of a stack. Stock is 10 unless the stack sets its own. */
    public static int capacity(ItemStack stack) {
        // A stored cap below 1 reads as 1, which also keeps the bar width's divisor from being
        // zero.
        return stack.m_41782_() && stack.m_41783_().m_128441_(CAP)
                ? Math.max(1, stack.m_41783_().m_128451_(CAP)) : CAPACITY;
    }

    /** Sets a stack's capacity. Returns it for chaining. */
    public static ItemStack withCapacity(ItemStack stack, int cap) {
        // Stored as given, with no clamping; capacity applies the lower bound of 1 when it reads
        // the value.
        stack.m_41784_().m_128405_(CAP, cap);
        return stack;
    }

    public static int stored(ItemStack stack) {
        // A stack with no mana entry reads as full, so a fresh orb starts at capacity.
        return stack.m_41782_() && stack.m_41783_().m_128441_(KEY)
                ? stack.m_41783_().m_128451_(KEY) : capacity(stack);
    }

    public static void setStored(ItemStack stack, int mana) {
        // Clamped to 0..capacity(stack). Set the capacity first, or the value is clamped to the
        // old one.
        stack.m_41784_().m_128405_(KEY, Mth.m_14045_(mana, 0, capacity(stack)));
    }

    /** Mana readable anywhere on a player: their inventory directly, plus pouches. */
    public static int total(Player player) {
        int sum = 0;
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            // Inventory stacks count each orb: 3 orbs at 7 each give 21. Pouch entries below count
            // once, whatever their count.
            if (s.m_41720_() instanceof CondensedManaOrbItem) sum += stored(s) * s.m_41613_();
        }
        for (ItemStack pouch : ManaPouchItem.all(player)) {
            for (ItemStack s : ManaPouchItem.load(pouch)) {
                if (s.m_41720_() instanceof CondensedManaOrbItem) sum += stored(s);
            }
        }
        return sum;
    }

    /** Takes up to {@code need} mana from the player's orbs. Returns what it got. */
    public static int draw(Player player, int need) {
        int got = 0;
        Inventory inv = player.m_150109_();
        // Pass 0 = unstable first, then stable.
        for (int pass = 0; pass < 2 && got < need; pass++) {
            for (int i = 0; i < inv.m_6643_() && got < need; i++) {
                ItemStack s = inv.m_8020_(i);
                if (!(s.m_41720_() instanceof CondensedManaOrbItem orb)
                        || orb.stable != (pass == 1)) continue;
                int have = stored(s);
                int take = Math.min(have, need - got);
                // Empty stable orbs are skipped here.
                if (take <= 0) continue;
                got += take;
                // Stacked orbs: peel one off rather than draining the whole stack.
                if (s.m_41613_() > 1) {
                    // Only the split-off orb is drained; the rest keep their mana. Example: 3 orbs
                    // at 10 with 4 needed leaves 2 at 10 and one at 6.
                    ItemStack one = s.m_41620_(1);
                    setStored(one, have - take);
                    // The split orb is dropped when the inventory can't take it. An emptied
                    // unstable orb is not put back; it cracks below.
                    if ((orb.stable || stored(one) > 0) && !inv.m_36054_(one))
                        player.m_36176_(one, false);
                    // s now refers to the split orb, so the crack check below looks at it and not
                    // at the stack.
                    s = one;
                } else {
                    setStored(s, have - take);
                }
                // An unstable orb at zero loses one from its count and cracks.
                if (!orb.stable && stored(s) <= 0) {
                    s.m_41774_(1);
                    crack(player);
                }
            }
            // Pouches are scanned within the same pass, so every unstable orb, in inventory or
            // pouch, is spent before any stable one.
            for (ItemStack pouch : ManaPouchItem.all(player)) {
                if (got >= need) break;
                NonNullList<ItemStack> items = ManaPouchItem.load(pouch);
                boolean changed = false;
                for (int i = 0; i < items.size() && got < need; i++) {
                    ItemStack s = items.get(i);
                    if (!(s.m_41720_() instanceof CondensedManaOrbItem orb)
                            || orb.stable != (pass == 1)) continue;
                    int have = stored(s);
                    int take = Math.min(have, need - got);
                    if (take <= 0) continue;
                    got += take;
                    changed = true;
                    setStored(s, have - take);
                    if (!orb.stable && stored(s) <= 0) {
                        items.set(i, ItemStack.f_41583_);
                        crack(player);
                    }
                }
                // A pouch is saved only if mana was drawn from it.
                if (changed) ManaPouchItem.save(pouch, items);
            }
        }
        return got;
    }

    private static void crack(Player player) {
        // Particles and sound play only on a server level.
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123789_, player.m_20185_(),
                    player.m_20186_() + 1.0, player.m_20189_(), 30, 0.3, 0.4, 0.3, 0.1);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_144050_,
                    SoundSource.PLAYERS, 1.0f, 1.3f);
        }
    }

    @Override
    public boolean m_142522_(ItemStack stack) {
        return true; // a mana bar always reads
    }

    @Override
    public int m_142158_(ItemStack stack) {
        // Bar width scales from 0 to 13. Example: 7 of 10 gives round(9.1) = 9.
        return Math.round(13f * stored(stack) / capacity(stack));
    }

    @Override
    public int m_142159_(ItemStack stack) {
        // Blue for stable, violet for unstable.
        return stable ? 0x4FA8FF : 0xB45CFF;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return stored(stack) > 0;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237110_("tooltip.ralsania.orb_mana",
                stored(stack), capacity(stack)).m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237115_(stable
                ? "tooltip.ralsania.orb_stable"
                : "tooltip.ralsania.orb_unstable").m_130940_(ChatFormatting.GRAY));
    }
}
