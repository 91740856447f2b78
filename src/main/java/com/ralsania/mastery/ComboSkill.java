package com.ralsania.mastery;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The <b>Skill Combo</b>: one press runs <b>3 of the player's combo-enabled active skills in a
 * row</b>, {@link #GAP} ticks apart (10 with Agile Combo). Charged skills fire at full charge.
 * Skills are taken from {@link WeaponTree#comboSkills} in order, wrapping around if fewer than
 * three are enabled. After the third, both hands get a {@link #COOLDOWN}-tick cooldown.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class ComboSkill {
    public static final int TIMES = 3;
    /** Ticks between a combo's skills. */
    public static final int GAP = 20;
    /** One long shared cooldown, applied to BOTH weapons on the third skill. */
    public static final int COOLDOWN = 200;

    /**
     * Run is immutable; each step replaces it with the next index and due time.
     */
    private record Run(List<String> skills, int index, long next) {}
    private static final Map<UUID, Run> RUNS = new HashMap<>();

    private ComboSkill() {}

    /** Start a combo with the tree's combo skills that are switched on for combos. */
    public static void start(ServerPlayer p, int button) {
        WeaponTree tree = ActiveSkills.tree(p);
        // With no tree the list is empty, so the player gets the no-skill message.
        List<String> pick = tree == null ? List.<String>of()
                : tree.comboSkills(p).stream().filter(id -> tree.comboOption(p, id)).toList();
        if (pick.isEmpty()) {
            p.m_5661_(Component
                    .m_237115_("message.ralsania.combo_no_skill")
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }
        // A running combo or a main-hand cooldown blocks the start. This check comes after the
        // empty check, so the message still shows.
        if (RUNS.containsKey(p.m_20148_()) || p.m_36335_().m_41519_(p.m_21205_().m_41720_()))
            return;
        // The due time is now, so the first skill fires on the next END tick.
        RUNS.put(p.m_20148_(), new Run(pick, 0, p.m_9236_().m_46467_()));
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_12516_, SoundSource.PLAYERS, 1.0F, 1.6F);
    }

    @SubscribeEvent
    public static void onComboTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer p)) return;
        Run r = RUNS.get(p.m_20148_());
        if (r == null || p.m_9236_().m_46467_() < r.next()) return;
        // Death or losing the tree drops the run without applying COOLDOWN.
        if (!p.m_6084_() || ActiveSkills.tree(p) == null) { RUNS.remove(p.m_20148_()); return; }
        // The cooldown gates that would eat a close-together skill are cleared for the run
        // (only the combo's own gap paces the three).
        p.m_36335_().m_41527_(p.m_21205_().m_41720_());
        p.m_36335_().m_41527_(p.m_21206_().m_41720_());
        // The modulo wraps the list. Two skills A and B run A, B, A; a single skill runs three
        // times.
        String skill = r.skills().get(r.index() % r.skills().size());
        ActiveSkills.run(p, skill, ActiveSkills.charged(skill) ? ActiveSkills.full(p, skill) : 0);
        int next = r.index() + 1;
        if (next >= TIMES) {
            RUNS.remove(p.m_20148_());
            // Only a finished combo sets the long cooldown; an aborted one leaves none.
            p.m_36335_().m_41524_(p.m_21205_().m_41720_(), COOLDOWN);
            p.m_36335_().m_41524_(p.m_21206_().m_41720_(), COOLDOWN);
        } else {
            int gap = DaggerTree.has(p, "agile_combo") ? 10 : GAP;
            RUNS.put(p.m_20148_(), new Run(r.skills(), next, p.m_9236_().m_46467_() + gap));
        }
    }

    @SubscribeEvent
    public static void onComboLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        RUNS.remove(event.getEntity().m_20148_());
    }
}
