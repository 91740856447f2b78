// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

// The sounds a block makes; each constant names its events after its own field.
public class SoundType {
    public static final SoundType f_154654_ = new SoundType("f_154654_");
    public static final SoundType f_154669_ = new SoundType("f_154669_");
    public static final SoundType f_154674_ = new SoundType("f_154674_");
    public static final SoundType f_154677_ = new SoundType("f_154677_");
    public static final SoundType f_154678_ = new SoundType("f_154678_");
    public static final SoundType f_154680_ = new SoundType("f_154680_");
    public static final SoundType f_56713_ = new SoundType("f_56713_");
    public static final SoundType f_56717_ = new SoundType("f_56717_");
    public static final SoundType f_56718_ = new SoundType("f_56718_");
    public static final SoundType f_56725_ = new SoundType("f_56725_");
    public static final SoundType f_56726_ = new SoundType("f_56726_");
    public static final SoundType f_56730_ = new SoundType("f_56730_");
    public static final SoundType f_56736_ = new SoundType("f_56736_");
    public static final SoundType f_56740_ = new SoundType("f_56740_");
    public static final SoundType f_56742_ = new SoundType("f_56742_");
    public static final SoundType f_56743_ = new SoundType("f_56743_");
    public static final SoundType f_56744_ = new SoundType("f_56744_");
    public static final SoundType f_56746_ = new SoundType("f_56746_");
    public static final SoundType f_56749_ = new SoundType("f_56749_");
    public static final SoundType f_56750_ = new SoundType("f_56750_");
    public static final SoundType f_56757_ = new SoundType("f_56757_");
    public static final SoundType f_56762_ = new SoundType("f_56762_");

    private final SoundEvent breakSound;
    private final SoundEvent placeSound;
    private final SoundEvent hitSound;

    /**
     * This stub builds each event's id from the constant's own field name and keeps only break,
     * place and hit sounds. Minecraft's constants instead take registered events from SoundEvents
     * and also carry volume, pitch, step and fall sounds.
     */
    private SoundType(String name) {
        this.breakSound = SoundEvent.m_262824_(new ResourceLocation("minecraft", "block." + name + ".break"));
        this.placeSound = SoundEvent.m_262824_(new ResourceLocation("minecraft", "block." + name + ".place"));
        this.hitSound = SoundEvent.m_262824_(new ResourceLocation("minecraft", "block." + name + ".hit"));
    }

    public SoundEvent m_56775_() {
        return breakSound;
    }

    public SoundEvent m_56777_() {
        return placeSound;
    }

    public SoundEvent m_56778_() {
        return hitSound;
    }
}
