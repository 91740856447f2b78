// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** Vanilla effects the mod names, each registered as minecraft:<field name>. */
public class MobEffects {
    public static final MobEffect f_19591_ = register("f_19591_");
    public static final MobEffect f_19592_ = register("f_19592_");
    public static final MobEffect f_19593_ = register("f_19593_");
    public static final MobEffect f_19595_ = register("f_19595_");
    public static final MobEffect f_19596_ = register("f_19596_");
    public static final MobEffect f_19597_ = register("f_19597_");
    public static final MobEffect f_19598_ = register("f_19598_");
    public static final MobEffect f_19599_ = register("f_19599_");
    public static final MobEffect f_19600_ = register("f_19600_");
    public static final MobEffect f_19603_ = register("f_19603_");
    public static final MobEffect f_19604_ = register("f_19604_");
    public static final MobEffect f_19605_ = register("f_19605_");
    public static final MobEffect f_19606_ = register("f_19606_");
    public static final MobEffect f_19607_ = register("f_19607_");
    public static final MobEffect f_19608_ = register("f_19608_");
    public static final MobEffect f_19609_ = register("f_19609_");
    public static final MobEffect f_19610_ = register("f_19610_");
    public static final MobEffect f_19611_ = register("f_19611_");
    public static final MobEffect f_19613_ = register("f_19613_");
    public static final MobEffect f_19614_ = register("f_19614_");
    public static final MobEffect f_19615_ = register("f_19615_");
    public static final MobEffect f_19617_ = register("f_19617_");
    public static final MobEffect f_19619_ = register("f_19619_");
    public static final MobEffect f_19620_ = register("f_19620_");
    public static final MobEffect f_19621_ = register("f_19621_");
    public static final MobEffect f_216964_ = register("f_216964_");

    // all alike: nothing reads an effect's category or colour
    private static MobEffect register(String name) {
        // Vanilla effects also carry attribute modifiers, such as a movement speed bonus, that
        // none of these get.
        MobEffect effect = new MobEffect(MobEffectCategory.BENEFICIAL, 0);
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("minecraft", name), effect);
        return effect;
    }
}
