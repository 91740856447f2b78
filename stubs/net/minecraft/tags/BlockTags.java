// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Each tag id pairs the minecraft namespace with the field's own name, so an id such as
 * minecraft:f_13028_ differs from the game's readable block tag names.
 */
public class BlockTags {
    public static final TagKey<Block> f_13028_ = tag("f_13028_");
    public static final TagKey<Block> f_13029_ = tag("f_13029_");
    public static final TagKey<Block> f_13030_ = tag("f_13030_");
    public static final TagKey<Block> f_13031_ = tag("f_13031_");
    public static final TagKey<Block> f_13032_ = tag("f_13032_");
    public static final TagKey<Block> f_13034_ = tag("f_13034_");
    public static final TagKey<Block> f_13035_ = tag("f_13035_");
    public static final TagKey<Block> f_13036_ = tag("f_13036_");
    public static final TagKey<Block> f_13038_ = tag("f_13038_");
    public static final TagKey<Block> f_13039_ = tag("f_13039_");
    public static final TagKey<Block> f_13041_ = tag("f_13041_");
    public static final TagKey<Block> f_13043_ = tag("f_13043_");
    public static final TagKey<Block> f_13047_ = tag("f_13047_");
    public static final TagKey<Block> f_13055_ = tag("f_13055_");
    public static final TagKey<Block> f_13061_ = tag("f_13061_");
    public static final TagKey<Block> f_13062_ = tag("f_13062_");
    public static final TagKey<Block> f_13073_ = tag("f_13073_");
    public static final TagKey<Block> f_13076_ = tag("f_13076_");
    public static final TagKey<Block> f_13089_ = tag("f_13089_");
    public static final TagKey<Block> f_13090_ = tag("f_13090_");
    public static final TagKey<Block> f_13093_ = tag("f_13093_");
    public static final TagKey<Block> f_13096_ = tag("f_13096_");
    public static final TagKey<Block> f_13097_ = tag("f_13097_");
    public static final TagKey<Block> f_13098_ = tag("f_13098_");
    public static final TagKey<Block> f_13099_ = tag("f_13099_");
    public static final TagKey<Block> f_13100_ = tag("f_13100_");
    public static final TagKey<Block> f_13102_ = tag("f_13102_");
    public static final TagKey<Block> f_13103_ = tag("f_13103_");
    public static final TagKey<Block> f_13104_ = tag("f_13104_");
    public static final TagKey<Block> f_13106_ = tag("f_13106_");
    public static final TagKey<Block> f_144258_ = tag("f_144258_");
    public static final TagKey<Block> f_144259_ = tag("f_144259_");
    public static final TagKey<Block> f_144260_ = tag("f_144260_");
    public static final TagKey<Block> f_144261_ = tag("f_144261_");
    public static final TagKey<Block> f_144262_ = tag("f_144262_");
    public static final TagKey<Block> f_144263_ = tag("f_144263_");
    public static final TagKey<Block> f_144264_ = tag("f_144264_");
    public static final TagKey<Block> f_144265_ = tag("f_144265_");
    public static final TagKey<Block> f_144266_ = tag("f_144266_");
    public static final TagKey<Block> f_144267_ = tag("f_144267_");
    public static final TagKey<Block> f_144274_ = tag("f_144274_");
    public static final TagKey<Block> f_144280_ = tag("f_144280_");
    public static final TagKey<Block> f_144281_ = tag("f_144281_");
    public static final TagKey<Block> f_144282_ = tag("f_144282_");
    public static final TagKey<Block> f_144283_ = tag("f_144283_");
    public static final TagKey<Block> f_144284_ = tag("f_144284_");
    public static final TagKey<Block> f_198156_ = tag("f_198156_");
    public static final TagKey<Block> f_215823_ = tag("f_215823_");
    public static final TagKey<Block> f_215838_ = tag("f_215838_");
    public static final TagKey<Block> f_257016_ = tag("f_257016_");
    public static final TagKey<Block> f_260523_ = tag("f_260523_");
    public static final TagKey<Block> f_278394_ = tag("f_278394_");
    public static final TagKey<Block> f_278398_ = tag("f_278398_");

    public static TagKey<Block> create(ResourceLocation id) { return TagKey.m_203882_(Registries.f_256747_, id); }

    private static TagKey<Block> tag(String name) { return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", name)); }
}
