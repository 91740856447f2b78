package com.ralsania.client;

import com.ralsania.boss.ColossalEmeraldEntity;
import com.ralsania.boss.GolemBossEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * Boss-fight music. While a living boss is within range of the local player, its track loops with
 * a fade-in and vanilla music is kept stopped; when the boss is gone or the track changes, the old
 * track fades out before the next one starts.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class BossMusicClient {
    /**
     * Search radius in blocks, used for both golems and colossi.
     */
    private static final double RANGE = 48.0;

    private BossMusicClient() {}

    /** Looping, non-positional music track that fades in on start and out when leaving. */
    private static final class Track extends AbstractTickableSoundInstance {
        final String key;
        boolean leaving;

        Track(String key) {
            super(SoundEvent.m_262824_(new ResourceLocation("ralsania", "music." + key)),
                    SoundSource.MUSIC, SoundInstance.m_235150_());
            this.key = key;
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119582_ = true;
            this.f_119580_ = SoundInstance.Attenuation.NONE;
            this.f_119573_ = 0.01F; // start near-silent and fade in
        }

        /**
         * Each call moves the volume one step: fading in from 0.01 by 0.025 reaches 1.0 after 40
         * calls, and fading out from full by 0.03 reaches zero after about 34.
         */
        @Override
        public void m_7788_() {
            if (leaving) {
                this.f_119573_ -= 0.03F; // fade out, then stop
                if (this.f_119573_ <= 0.0F) m_119609_();
            } else if (this.f_119573_ < 1.0F) {
                this.f_119573_ = Math.min(1.0F, this.f_119573_ + 0.025F);
            }
        }
    }

    @Nullable
    private static Track playing;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the selection runs once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        String want = null;
        if (mc.f_91074_ != null && mc.f_91073_ != null) {
            GolemBossEntity best = null;
            // Starts at the squared range (48 gives 2304), so only bosses nearer than that can
            // win; the strict test keeps the earlier one on a tie.
            double bestD = RANGE * RANGE;
            for (GolemBossEntity g : mc.f_91073_.m_45976_(GolemBossEntity.class,
                    mc.f_91074_.m_20191_().m_82400_(RANGE))) {
                double d = g.m_20280_(mc.f_91074_);
                if (g.m_6084_() && d < bestD) {
                    bestD = d;
                    best = g;
                }
            }
            // Golems take priority: a colossus is considered only when no living golem is in
            // range.
            if (best == null) {
                // The first living colossus in range decides the track.
                for (ColossalEmeraldEntity g : mc.f_91073_.m_45976_(ColossalEmeraldEntity.class,
                        mc.f_91074_.m_20191_().m_82400_(RANGE))) {
                    if (g.m_6084_() && g.m_20280_(mc.f_91074_) < bestD) {
                        // Every stage from 2 upward shares the same second-phase track.
                        want = g.stage() >= 2 ? "boss_gold_2" : "boss_gold";
                        break;
                    }
                }
            } else {
                // The key becomes "boss_" plus the element's name, with "_2" in phase two; a
                // matching "music.<key>" sound must exist under ralsania.
                want = "boss_" + best.element().m_7912_() + (best.phase2() ? "_2" : "");
            }
        }
        if (playing != null && (want == null || !want.equals(playing.key))) {
            // The current track is no longer wanted: let it fade out; drop it once it is no
            // longer active in the sound manager.
            playing.leaving = true;
            if (!mc.m_91106_().m_120403_(playing)) playing = null;
        }
        // A track fading out is never revived: if the boss returns while its own track fades, a
        // fresh one starts only after that track has stopped.
        if (want != null && playing == null) {
            playing = new Track(want);
            mc.m_91106_().m_120367_(playing);
        }
        // Keep vanilla music stopped while a boss track is playing.
        if (playing != null && !playing.leaving) mc.m_91397_().m_120186_();
        // Clearing here lets the next tick start a new track if one is still wanted.
        if (playing != null && playing.m_7801_()) playing = null; // stopped
    }
}
