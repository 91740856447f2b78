package com.ralsania.mastery;

import com.ralsania.werewolf.Werewolf;
import com.ralsania.werewolf.WolfTree;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * XP and leveling shared by every skill tree (blocks, wolf).
 *
 * A tree accumulates XP from mana spent with that block (or as a werewolf)
 * and from kills made with it. The tree's level follows from its total XP,
 * and each level gives a point for unlocking nodes.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class TreeXp {

    /** Raw XP earned per mana spent; {@link #add} divides raw XP by 3. */
    public static final int PER_MANA = 3;

    /** Raw XP earned per kill. */
    public static final int PER_KILL = 10;

    public static final int SLOWER = 3;

    private TreeXp() {}

    /** Level for a given amount of total XP. Each level costs more than the last. */
    public static int level(int xp) {
        // Negative XP counts as 0. For example, 44 XP is level 2 and 45 XP is level 3.
        return (int) Math.floor(Math.sqrt(Math.max(0, xp) / 5.0));
    }

    /** Total XP a level costs from zero — handy for progress bars. */
    public static int xpFor(int level) {
        // This is the inverse of level(): xpFor(3) is 45, and level(45) is 3.
        return level * level * 5;
    }

    // --- per-tree storage (each caller picks its own keys) ---

    public static int xp(CompoundTag d, String key) {
        return d.m_128451_(key + ".xp");
    }

    public static int points(CompoundTag d, String key) {
        // Clamped at 0, so spending more than the level allows reads as no points rather than a
        // negative count.
        return Math.max(0, level(xp(d, key)) - d.m_128451_(key + ".spent"));
    }

    public static void spend(CompoundTag d, String key, int points) {
        // The spent counter only grows. Available points are always the level minus this counter.
        d.m_128405_(key + ".spent", d.m_128451_(key + ".spent") + points);
    }

    /**
     * Adds XP to a tree and tells the player when it reaches a new level.
     * Returns whether the level went up.
     */
    public static boolean add(ServerPlayer player, CompoundTag d, String key, int amount,
                              Component treeName) {
        int before = level(xp(d, key));
        // Raw XP joins the carried remainder, and every 3 raw become 1 XP. With a remainder of 2,
        // a kill's 10 raw make 12, which gives 4 XP and carries 0. Negative amounts add nothing.
        int total = d.m_128451_(key + ".xpfrac") + Math.max(0, amount);
        d.m_128405_(key + ".xpfrac", total % SLOWER);
        d.m_128405_(key + ".xp", xp(d, key) + total / SLOWER);
        int after = level(xp(d, key));
        // Several levels gained at once give a single message naming the final level.
        if (after > before) {
            player.m_5661_(
                Component.m_237110_("message.ralsania.tree_level_up", treeName, after)
                    .m_130940_(ChatFormatting.GOLD), true);
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12275_,
                SoundSource.PLAYERS, 0.6f, 1.6f);
            return true;
        }
        return false;
    }

    /** Called when mana is spent: XP goes to the held block's tree and to the
     *  wolf tree while transformed. */
    public static void onManaSpent(Player player, int mana) {
        // Client-side players and non-positive amounts earn nothing.
        if (!(player instanceof ServerPlayer sp) || mana <= 0) return;
        String block = Mastery.heldBlock(sp);
        if (block != null) {
            gainBlock(sp, block, mana * PER_MANA);
        }
        // The same spend can feed both the block tree and the wolf tree.
        if (Werewolf.transformed(sp)) {
            WolfTree.gain(sp, mana * PER_MANA);
        }
    }

    /** Credits a block's tree, named after the block, and syncs it. */
    private static void gainBlock(ServerPlayer sp, String block, int amount) {
        Mastery.BlockInfo info = Mastery.BLOCKS.get(block);
        // A block missing from BLOCKS is named by its raw id.
        Component name = info == null ? Component.m_237113_(block)
            : new ItemStack(info.block().get()).m_41786_();
        add(sp, Mastery.dataOf(sp), block, amount, name);
        Mastery.sync(sp);
    }

    /** Kills feed the held block's tree and, while transformed, the wolf tree. */
    @SubscribeEvent
    public static void onTreeKill(LivingDeathEvent event) {
        // Killing yourself earns no XP.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer sp) || event.getEntity() == sp) return;
        String block = Mastery.heldBlock(sp);
        if (block != null) {
            gainBlock(sp, block, PER_KILL);
        }
        if (Werewolf.transformed(sp)) {
            WolfTree.gain(sp, PER_KILL);
        }
    }
}
