package com.ralsania.mastery;

import com.ralsania.apocalypse.ApocalypseWrath;
import com.ralsania.goblin.GoblinGreatswordItem;
import com.ralsania.herfestus.GolemForm;
import com.ralsania.herfestus.GolemTree;
import com.ralsania.herfestus.HerfestusHammerItem;
import com.ralsania.item.ApocalypseSwordItem;
import com.ralsania.jonkey.Primate;
import com.ralsania.jonkey.PrimateTree;
import com.ralsania.leviathan.BeastFury;
import com.ralsania.network.ModNetwork;
import com.ralsania.werewolf.Werewolf;
import com.ralsania.whip.Whips;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Active component of the weapon-mastery skill tree. Resolves the node equipped for the
 * held weapon and mouse button, and runs its effect on the server.
 *
 * <p>Charged skills resolve by hold duration; skills in {@link #fullOnly} only fire once
 * the hold reaches their {@link #full} charge time.</p>
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class ActiveSkills {

    /**
     * Static holder only; every member is static.
     */
    private ActiveSkills() {}

    /** Weapon-tree family for the item held in the main hand. */
    public static WeaponTree tree(Player p) {
        // Form checks run before any item test, so a transformed player meeting the
        // m_21205_().m_41619_() condition gets the form tree, or no tree at all when m_6144_() is
        // true.
        if (Primate.transformed(p) && p.m_21205_().m_41619_())
            return p.m_6144_() ? null : PrimateTree.TREE;
        if (GolemForm.transformed(p) && p.m_21205_().m_41619_())
            return p.m_6144_() ? null : GolemTree.TREE;
        // This runs before the type tests below so that the greatsword yields null outside
        // werewolf form instead of matching a later test.
        if (p.m_21205_().m_41720_() instanceof GoblinGreatswordItem && !werewolf(p))
            return null;                      // goblin greatsword has no tree outside werewolf form
        // The first matching test wins, so reordering these lines changes the tree for any item
        // that passes more than one test.
        if (SwordTree.isSword(p.m_21205_()))     return SwordTree.TREE;
        if (DaggerTree.isDagger(p.m_21205_()))   return DaggerTree.TREE;
        if (SpearTree.isSpear(p.m_21205_()))   return SpearTree.TREE;
        if (AxeTree.isAxe(p.m_21205_()))         return AxeTree.TREE;
        if (BowTree.isBow(p.m_21205_()))                 return BowTree.TREE;
        if (GauntletTree.isGauntlet(p))                       return GauntletTree.TREE;
        if (WhipTree.isWhip(p.m_21205_()))              return WhipTree.TREE;
        return null;
    }

    public static TreeNode equipped(Player p, int button) {
        WeaponTree t = tree(p);
        // Button 0 is the left swing and button 1 the right click, as the comments here use them.
        if (t == WhipTree.TREE && button == 0) return null;        // whips: right-click ONLY, never left
        if (t == BowTree.TREE && button == 1) return null;         // bows: left-click ONLY, never right
        // The Apocalypse Sword has no left-click skill.
        if (button == 0 && p.m_21205_().m_41720_() instanceof ApocalypseSwordItem) return null;
        // A null tree means no skill on either button.
        return t == null ? null : t.equipped(p, button);
    }

    private static boolean werewolf(Player p) {
        // One branch reads the CLIENT map by entity id, where a missing id counts as 0 and so as
        // not transformed; the other asks Werewolf.transformed.
        return p.m_9236_().f_46443_
                ? Werewolf.CLIENT.getOrDefault(p.m_19879_(), 0) > 0
                : Werewolf.transformed(p);
    }

    /** The two continuous "hold a channel open" skills (toggle / continuous block). */
    public static boolean hold(String n) { return "imbue".equals(n) || "block".equals(n); }

    /** Skills bound to RIGHT-click only — never fired by a left swing (gauntlet block,
     *  whip skills, Apocalypse Wrath). */
    public static boolean rightOnly(String node) {
        return "block".equals(node) || WhipTree.skill(node) || "apocalypse_wrath".equals(node);
    }

    /** Which nodes charge while held and dispatch by hold duration (the rest are taps). */
    public static boolean charged(String n) {
        // This is a deny-list. Any name not listed, including an unknown one, counts as charged.
        return !"wind_blade".equals(n) && !"parry".equals(n) && !"shadow".equals(n)
                && !"deflect".equals(n) && !"forge_slam".equals(n) && !"warcry".equals(n) && !"toss".equals(n)
                && !"hunter_mark".equals(n) && !"triple_shot".equals(n) && !"shockwave".equals(n)
                && !StarterSkills.click(n)
                && !WhipTree.skill(n)
                && !hold(n) && !"apocalypse_wrath".equals(n);
    }

    /** Minimum hold (ticks) for charged node {@code n}. */
    public static int min(Player p, String n) {
        return switch (n) {
            case "thrust" -> SwordTree.thrustMin(p);
            case "spin" -> DaggerTree.spinMin(p);
            // Its minimum equals its full charge of 60, so there is no partial Fury.
            case "fury" -> BeastFury.CHARGE_TICKS;            // 3s hold
            case "dance" -> 6;
            case "seismic" -> 10;
            case "clean_cut" -> 1;
            case "brawler_fury" -> GauntletTree.FURY_CHARGE;    // 2s hold
            case "sword_throw" -> 8;
            // Any charged node without its own case needs an 8-tick hold.
            default -> 8;
        };
    }

    /** Hold-ticks that count as "full charge" for node {@code n}. */
    public static int full(Player p, String n) {
        return switch (n) {
            case "thrust" -> SwordTree.thrustFull(p);
            case "spin" -> DaggerTree.spinFull(p);
            case "fury" -> BeastFury.CHARGE_TICKS;
            case "dance" -> 18;
            // Tremor shortens the full charge of Seismic from 30 to 20 ticks.
            case "seismic" -> AxeTree.has(p, "tremor") ? 20 : 30;
            case "clean_cut" -> CleanCut.BAR_TICKS;
            case "brawler_fury" -> GauntletTree.FURY_CHARGE;
            case "charged_punch" -> 30;
            case "sword_throw" -> 24;
            case "combo" -> 30;
            // The default also covers tap nodes such as wind_blade, which run() forces to this
            // value of 24.
            default -> 24;
        };
    }

    /** Charged nodes that fire ONLY at full charge (others take whatever is held): the combo,
     *  and the charged skills of swords, axes and daggers, except Clean Cut and the hold skills. */
    public static boolean fullOnly(Player p, String n) {
        if (charged(n) && !"clean_cut".equals(n) && !"imbue".equals(n) && !hold(n)) {
            if ("combo".equals(n)) return true;
            // The result depends on the tree held at call time, so the same node can be full-only
            // under one weapon and not under another.
            WeaponTree t = tree(p);               // sword/axe/dagger fully-charged skills...
            return t == SwordTree.TREE || t == AxeTree.TREE || t == DaggerTree.TREE;
        }
        return false;
    }

    /** Client input: right-click start/stop, left swing, or held-mouse resolve. */
    public static void use(ServerPlayer p, int button, int ticks) {
        // ticks == -2: the hold was released; stop the channelled skills (imbue, guard).
        if (ticks == -2) {
            // Both stops run on every release whatever is held, so a channel left open after a
            // weapon swap is still closed.
            RoninTechniques.imbueStop(p);
            GauntletTree.guardStop(p);
            return;
        }
        TreeNode s = equipped(p, button);
        if (s == null) return;
        if ("imbue".equals(s.id())) { RoninTechniques.imbueStart(p); return; }
        if ("block".equals(s.id())) {
            // A left-button "block" does nothing here.
            if (button == 1) GauntletTree.guardStart(p);
            return;    // only the right-click stance is a guard
        }
        // Full-charge-only skills ignore holds shorter than their full charge.
        if (ticks >= 0 && fullOnly(p, s.id()) && ticks < full(p, s.id()) - 1) return;
        // Combo hands off to ComboSkill with the button and never reaches run().
        if ("combo".equals(s.id())) { ComboSkill.start(p, button); return; }
        run(p, s.id(), ticks);
    }

    /**
     * Authoritative resolve. {@code ticks} = hold duration.
     */
    public static void run(ServerPlayer p, String node, int ticks) {
        // Wind Blade is a tap, so the real hold is discarded. With the default full charge this
        // becomes 24.
        if ("wind_blade".equals(node)) ticks = full(p, node);   // Wind Blade ANY hold = the full charge time
        switch (node) {
            // ===== Sword =====
            case "thrust" -> SwordTree.thrust(p, ticks);
            case "whirl" -> SwordTree.whirl(p, ticks);
            case "parry" -> SwordTree.parry(p);
            case "deflect" -> RoninTechniques.deflect(p);
            case "clean_cut" -> CleanCut.release(p, ticks);
            // ===== Bow =====
            case "hunter_mark" -> BowSkills.mark(p);
            case "arrow_rain" -> BowSkills.rain(p, ticks);
            case "triple_shot" -> BowSkills.triple(p);
            // ===== Gauntlet =====
            case "charged_punch" -> GauntletTree.chargedPunch(p, ticks);
            case "shockwave" -> GauntletTree.shockwave(p);
            case "brawler_fury" -> GauntletTree.fury(p, ticks);
            case "sword_throw" -> SwordThrow.start(p, ticks);
            // ===== Dagger =====
            case "spin" -> DaggerTree.spin(p, ticks);
            case "dance" -> DaggerTree.dance(p, ticks);
            case "shadow" -> DaggerTree.shadow(p);
            // ===== Forms and other skills =====
            case "fury" -> BeastFury.skill(p, ticks);
            case "wind_blade" -> ExtraSkills.windBlade(p, ticks);
            case "seismic" -> ExtraSkills.seismic(p, ticks);
            case "dragon_leap" -> ExtraSkills.dragonLeap(p, ticks);
            case "lance" -> ExtraSkills.lance(p, ticks);
            case "scream" -> Primate.scream(p, ticks);
            case "pound" -> Primate.pound(p, ticks);
            case "charge" -> Primate.dash(p, ticks);
            case "boulder" -> Primate.boulder(p, ticks);
            case "warcry" -> Primate.warcry(p, ticks);
            case "toss" -> Primate.toss(p, ticks);
            case "golem_slam" -> GolemForm.slam(p, ticks);
            case "golem_eruption" -> GolemForm.eruption(p, ticks);
            case "golem_hurl" -> GolemForm.hurl(p, ticks);
            case "golem_rampage" -> GolemForm.rampage(p, ticks);
            case "golem_shield" -> GolemForm.shield(p, ticks);
            case "forge_slam" -> HerfestusHammerItem.slam(p);
            // ===== Whip =====
            case "lasso" -> Whips.skillLasso(p);
            case "air_pull" -> Whips.airPull(p);
            case "meteor" -> Whips.meteor(p);
            case "apocalypse_wrath" -> ApocalypseWrath.use(p);
            // A name that is neither listed nor a starter skill does nothing.
            default -> { if (StarterSkills.is(node)) StarterSkills.run(p, node, ticks); }
        }
    }

    // ===== Right-click stance tracking =====================================

    private static final Set<UUID> HOLDING_RIGHT = new HashSet<>();

    /**
     * Entries are keyed by UUID and cleared on logout so the set does not keep departed players.
     */
    public static void setHoldingRight(ServerPlayer p, boolean on) {
        if (on) HOLDING_RIGHT.add(p.m_20148_());
        else    HOLDING_RIGHT.remove(p.m_20148_());
    }

    public static boolean holdingRight(Player p) { return HOLDING_RIGHT.contains(p.m_20148_()); }

    /** Client-side cache of the local player's "holding right-click" flag. */
    public static volatile boolean clientRight;
    /**
     * The field is volatile so a write from one thread is seen by readers on another.
     */
    public static boolean clientHoldingRight() { return clientRight; }

    // ===== FX relay ========================================================

    public static void fx(ServerPlayer p, String skill, float charge, int duration) {
        // The packet goes to every player tracking p and to p itself, carrying the entity id
        // m_19879_().
        ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p),
                new ModNetwork.WeaponSkillFx(p.m_19879_(), skill, charge, duration));
    }

    // ===== Lifecycle ========================================================

    @SubscribeEvent public static void onActiveSkillsLogout(PlayerEvent.PlayerLoggedOutEvent event) { HOLDING_RIGHT.remove(event.getEntity().m_20148_()); }

}
