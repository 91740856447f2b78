// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** Vanilla items the mod names, each registered as minecraft:<field name>; the 16 dyes as minecraft:dye_<color>. */
public class Items {
    /**
     * Each field except f_42407_ is a plain Item with default properties. None of them has the
     * stack size, durability, food or behaviour of its vanilla counterpart, and each is registered
     * under its field name rather than the vanilla id.
     */
    public static final Item f_150969_ = register("f_150969_", new Item(new Item.Properties()));
    public static final Item f_151009_ = register("f_151009_", new Item(new Item.Properties()));
    public static final Item f_151012_ = register("f_151012_", new Item(new Item.Properties()));
    public static final Item f_151013_ = register("f_151013_", new Item(new Item.Properties()));
    public static final Item f_151014_ = register("f_151014_", new Item(new Item.Properties()));
    public static final Item f_151015_ = register("f_151015_", new Item(new Item.Properties()));
    public static final Item f_151016_ = register("f_151016_", new Item(new Item.Properties()));
    public static final Item f_151017_ = register("f_151017_", new Item(new Item.Properties()));
    public static final Item f_151018_ = register("f_151018_", new Item(new Item.Properties()));
    public static final Item f_151019_ = register("f_151019_", new Item(new Item.Properties()));
    public static final Item f_151025_ = register("f_151025_", new Item(new Item.Properties()));
    public static final Item f_151041_ = register("f_151041_", new Item(new Item.Properties()));
    public static final Item f_151049_ = register("f_151049_", new Item(new Item.Properties()));
    public static final Item f_151050_ = register("f_151050_", new Item(new Item.Properties()));
    public static final Item f_151051_ = register("f_151051_", new Item(new Item.Properties()));
    public static final Item f_151052_ = register("f_151052_", new Item(new Item.Properties()));
    public static final Item f_151053_ = register("f_151053_", new Item(new Item.Properties()));
    public static final Item f_151056_ = register("f_151056_", new Item(new Item.Properties()));
    public static final Item f_151059_ = register("f_151059_", new Item(new Item.Properties()));
    public static final Item f_151079_ = register("f_151079_", new Item(new Item.Properties()));
    public static final Item f_151086_ = register("f_151086_", new Item(new Item.Properties()));
    public static final Item f_186362_ = register("f_186362_", new Item(new Item.Properties()));
    public static final Item f_220175_ = register("f_220175_", new Item(new Item.Properties()));
    public static final Item f_220178_ = register("f_220178_", new Item(new Item.Properties()));
    public static final Item f_220180_ = register("f_220180_", new Item(new Item.Properties()));
    public static final Item f_220192_ = register("f_220192_", new Item(new Item.Properties()));
    public static final Item f_220219_ = register("f_220219_", new Item(new Item.Properties()));
    public static final Item f_220224_ = register("f_220224_", new Item(new Item.Properties()));
    public static final Item f_260451_ = register("f_260451_", new Item(new Item.Properties()));
    public static final Item f_265918_ = register("f_265918_", new Item(new Item.Properties()));
    public static final Item f_271133_ = register("f_271133_", new Item(new Item.Properties()));
    public static final Item f_271517_ = register("f_271517_", new Item(new Item.Properties()));
    public static final Item f_276594_ = register("f_276594_", new Item(new Item.Properties()));
    public static final Item f_41852_ = register("f_41852_", new Item(new Item.Properties()));
    public static final Item f_41855_ = register("f_41855_", new Item(new Item.Properties()));
    public static final Item f_41863_ = register("f_41863_", new Item(new Item.Properties()));
    public static final Item f_41864_ = register("f_41864_", new Item(new Item.Properties()));
    public static final Item f_41865_ = register("f_41865_", new Item(new Item.Properties()));
    public static final Item f_41867_ = register("f_41867_", new Item(new Item.Properties()));
    public static final Item f_41896_ = register("f_41896_", new Item(new Item.Properties()));
    public static final Item f_41897_ = register("f_41897_", new Item(new Item.Properties()));
    public static final Item f_41898_ = register("f_41898_", new Item(new Item.Properties()));
    public static final Item f_41899_ = register("f_41899_", new Item(new Item.Properties()));
    public static final Item f_41900_ = register("f_41900_", new Item(new Item.Properties()));
    public static final Item f_41901_ = register("f_41901_", new Item(new Item.Properties()));
    public static final Item f_41904_ = register("f_41904_", new Item(new Item.Properties()));
    public static final Item f_41909_ = register("f_41909_", new Item(new Item.Properties()));
    public static final Item f_41910_ = register("f_41910_", new Item(new Item.Properties()));
    public static final Item f_41911_ = register("f_41911_", new Item(new Item.Properties()));
    public static final Item f_41912_ = register("f_41912_", new Item(new Item.Properties()));
    public static final Item f_41913_ = register("f_41913_", new Item(new Item.Properties()));
    public static final Item f_41951_ = register("f_41951_", new Item(new Item.Properties()));
    public static final Item f_41952_ = register("f_41952_", new Item(new Item.Properties()));
    public static final Item f_41953_ = register("f_41953_", new Item(new Item.Properties()));
    public static final Item f_41959_ = register("f_41959_", new Item(new Item.Properties()));
    public static final Item f_41960_ = register("f_41960_", new Item(new Item.Properties()));
    public static final Item f_41964_ = register("f_41964_", new Item(new Item.Properties()));
    public static final Item f_41978_ = register("f_41978_", new Item(new Item.Properties()));
    public static final Item f_41981_ = register("f_41981_", new Item(new Item.Properties()));
    public static final Item f_41982_ = register("f_41982_", new Item(new Item.Properties()));
    public static final Item f_41994_ = register("f_41994_", new Item(new Item.Properties()));
    public static final Item f_41996_ = register("f_41996_", new Item(new Item.Properties()));
    public static final Item f_41999_ = register("f_41999_", new Item(new Item.Properties()));
    public static final Item f_42000_ = register("f_42000_", new Item(new Item.Properties()));
    public static final Item f_42009_ = register("f_42009_", new Item(new Item.Properties()));
    public static final Item f_42022_ = register("f_42022_", new Item(new Item.Properties()));
    public static final Item f_42023_ = register("f_42023_", new Item(new Item.Properties()));
    public static final Item f_42026_ = register("f_42026_", new Item(new Item.Properties()));
    public static final Item f_42028_ = register("f_42028_", new Item(new Item.Properties()));
    public static final Item f_42029_ = register("f_42029_", new Item(new Item.Properties()));
    public static final Item f_42046_ = register("f_42046_", new Item(new Item.Properties()));
    public static final Item f_42049_ = register("f_42049_", new Item(new Item.Properties()));
    public static final Item f_42053_ = register("f_42053_", new Item(new Item.Properties()));
    public static final Item f_42054_ = register("f_42054_", new Item(new Item.Properties()));
    public static final Item f_42055_ = register("f_42055_", new Item(new Item.Properties()));
    public static final Item f_42065_ = register("f_42065_", new Item(new Item.Properties()));
    public static final Item f_42094_ = register("f_42094_", new Item(new Item.Properties()));
    public static final Item f_42108_ = register("f_42108_", new Item(new Item.Properties()));
    public static final Item f_42110_ = register("f_42110_", new Item(new Item.Properties()));
    public static final Item f_42127_ = register("f_42127_", new Item(new Item.Properties()));
    public static final Item f_42129_ = register("f_42129_", new Item(new Item.Properties()));
    public static final Item f_42146_ = register("f_42146_", new Item(new Item.Properties()));
    public static final Item f_42149_ = register("f_42149_", new Item(new Item.Properties()));
    public static final Item f_42153_ = register("f_42153_", new Item(new Item.Properties()));
    public static final Item f_42162_ = register("f_42162_", new Item(new Item.Properties()));
    public static final Item f_42201_ = register("f_42201_", new Item(new Item.Properties()));
    public static final Item f_42204_ = register("f_42204_", new Item(new Item.Properties()));
    public static final Item f_42206_ = register("f_42206_", new Item(new Item.Properties()));
    public static final Item f_42210_ = register("f_42210_", new Item(new Item.Properties()));
    public static final Item f_42211_ = register("f_42211_", new Item(new Item.Properties()));
    public static final Item f_42224_ = register("f_42224_", new Item(new Item.Properties()));
    public static final Item f_42251_ = register("f_42251_", new Item(new Item.Properties()));
    public static final Item f_42259_ = register("f_42259_", new Item(new Item.Properties()));
    public static final Item f_42260_ = register("f_42260_", new Item(new Item.Properties()));
    public static final Item f_42265_ = register("f_42265_", new Item(new Item.Properties()));
    public static final Item f_42363_ = register("f_42363_", new Item(new Item.Properties()));
    public static final Item f_42383_ = register("f_42383_", new Item(new Item.Properties()));
    public static final Item f_42384_ = register("f_42384_", new Item(new Item.Properties()));
    public static final Item f_42385_ = register("f_42385_", new Item(new Item.Properties()));
    public static final Item f_42386_ = register("f_42386_", new Item(new Item.Properties()));
    public static final Item f_42387_ = register("f_42387_", new Item(new Item.Properties()));
    public static final Item f_42388_ = register("f_42388_", new Item(new Item.Properties()));
    public static final Item f_42389_ = register("f_42389_", new Item(new Item.Properties()));
    public static final Item f_42390_ = register("f_42390_", new Item(new Item.Properties()));
    public static final Item f_42391_ = register("f_42391_", new Item(new Item.Properties()));
    public static final Item f_42392_ = register("f_42392_", new Item(new Item.Properties()));
    public static final Item f_42393_ = register("f_42393_", new Item(new Item.Properties()));
    public static final Item f_42396_ = register("f_42396_", new Item(new Item.Properties()));
    public static final Item f_42398_ = register("f_42398_", new Item(new Item.Properties()));
    public static final Item f_42399_ = register("f_42399_", new Item(new Item.Properties()));
    public static final Item f_42400_ = register("f_42400_", new Item(new Item.Properties()));
    public static final Item f_42401_ = register("f_42401_", new Item(new Item.Properties()));
    public static final Item f_42402_ = register("f_42402_", new Item(new Item.Properties()));
    public static final Item f_42403_ = register("f_42403_", new Item(new Item.Properties()));
    public static final Item f_42404_ = register("f_42404_", new Item(new Item.Properties()));
    public static final Item f_42405_ = register("f_42405_", new Item(new Item.Properties()));
    public static final Item f_42406_ = register("f_42406_", new Item(new Item.Properties()));
    public static final Item f_42407_ = register("f_42407_", new LeatherArmor(ArmorItem.Type.HELMET));
    public static final Item f_42408_ = register("f_42408_", new Item(new Item.Properties()));
    public static final Item f_42410_ = register("f_42410_", new Item(new Item.Properties()));
    public static final Item f_42411_ = register("f_42411_", new Item(new Item.Properties()));
    public static final Item f_42412_ = register("f_42412_", new Item(new Item.Properties()));
    public static final Item f_42413_ = register("f_42413_", new Item(new Item.Properties()));
    public static final Item f_42415_ = register("f_42415_", new Item(new Item.Properties()));
    public static final Item f_42416_ = register("f_42416_", new Item(new Item.Properties()));
    public static final Item f_42417_ = register("f_42417_", new Item(new Item.Properties()));
    public static final Item f_42418_ = register("f_42418_", new Item(new Item.Properties()));
    public static final Item f_42419_ = register("f_42419_", new Item(new Item.Properties()));
    public static final Item f_42425_ = register("f_42425_", new Item(new Item.Properties()));
    public static final Item f_42427_ = register("f_42427_", new Item(new Item.Properties()));
    public static final Item f_42428_ = register("f_42428_", new Item(new Item.Properties()));
    public static final Item f_42430_ = register("f_42430_", new Item(new Item.Properties()));
    public static final Item f_42431_ = register("f_42431_", new Item(new Item.Properties()));
    public static final Item f_42432_ = register("f_42432_", new Item(new Item.Properties()));
    public static final Item f_42433_ = register("f_42433_", new Item(new Item.Properties()));
    public static final Item f_42434_ = register("f_42434_", new Item(new Item.Properties()));
    public static final Item f_42436_ = register("f_42436_", new Item(new Item.Properties()));
    public static final Item f_42437_ = register("f_42437_", new Item(new Item.Properties()));
    public static final Item f_42446_ = register("f_42446_", new Item(new Item.Properties()));
    public static final Item f_42447_ = register("f_42447_", new Item(new Item.Properties()));
    public static final Item f_42450_ = register("f_42450_", new Item(new Item.Properties()));
    public static final Item f_42451_ = register("f_42451_", new Item(new Item.Properties()));
    public static final Item f_42452_ = register("f_42452_", new Item(new Item.Properties()));
    public static final Item f_42454_ = register("f_42454_", new Item(new Item.Properties()));
    public static final Item f_42462_ = register("f_42462_", new Item(new Item.Properties()));
    public static final Item f_42463_ = register("f_42463_", new Item(new Item.Properties()));
    public static final Item f_42464_ = register("f_42464_", new Item(new Item.Properties()));
    public static final Item f_42465_ = register("f_42465_", new Item(new Item.Properties()));
    public static final Item f_42466_ = register("f_42466_", new Item(new Item.Properties()));
    public static final Item f_42467_ = register("f_42467_", new Item(new Item.Properties()));
    public static final Item f_42468_ = register("f_42468_", new Item(new Item.Properties()));
    public static final Item f_42469_ = register("f_42469_", new Item(new Item.Properties()));
    public static final Item f_42470_ = register("f_42470_", new Item(new Item.Properties()));
    public static final Item f_42471_ = register("f_42471_", new Item(new Item.Properties()));
    public static final Item f_42473_ = register("f_42473_", new Item(new Item.Properties()));
    public static final Item f_42476_ = register("f_42476_", new Item(new Item.Properties()));
    public static final Item f_42477_ = register("f_42477_", new Item(new Item.Properties()));
    public static final Item f_42478_ = register("f_42478_", new Item(new Item.Properties()));
    public static final Item f_42479_ = register("f_42479_", new Item(new Item.Properties()));
    public static final Item f_42484_ = register("f_42484_", new Item(new Item.Properties()));
    public static final Item f_42494_ = register("f_42494_", new Item(new Item.Properties()));
    public static final Item f_42497_ = register("f_42497_", new Item(new Item.Properties()));
    public static final Item f_42498_ = register("f_42498_", new Item(new Item.Properties()));
    public static final Item f_42499_ = register("f_42499_", new Item(new Item.Properties()));
    public static final Item f_42500_ = register("f_42500_", new Item(new Item.Properties()));
    public static final Item f_42501_ = register("f_42501_", new Item(new Item.Properties()));
    public static final Item f_42515_ = register("f_42515_", new Item(new Item.Properties()));
    public static final Item f_42517_ = register("f_42517_", new Item(new Item.Properties()));
    public static final Item f_42518_ = register("f_42518_", new Item(new Item.Properties()));
    public static final Item f_42521_ = register("f_42521_", new Item(new Item.Properties()));
    public static final Item f_42522_ = register("f_42522_", new Item(new Item.Properties()));
    public static final Item f_42524_ = register("f_42524_", new Item(new Item.Properties()));
    public static final Item f_42525_ = register("f_42525_", new Item(new Item.Properties()));
    public static final Item f_42533_ = register("f_42533_", new Item(new Item.Properties()));
    public static final Item f_42534_ = register("f_42534_", new Item(new Item.Properties()));
    public static final Item f_42545_ = register("f_42545_", new Item(new Item.Properties()));
    public static final Item f_42546_ = register("f_42546_", new Item(new Item.Properties()));
    public static final Item f_42574_ = register("f_42574_", new Item(new Item.Properties()));
    public static final Item f_42575_ = register("f_42575_", new Item(new Item.Properties()));
    public static final Item f_42576_ = register("f_42576_", new Item(new Item.Properties()));
    public static final Item f_42577_ = register("f_42577_", new Item(new Item.Properties()));
    public static final Item f_42578_ = register("f_42578_", new Item(new Item.Properties()));
    public static final Item f_42584_ = register("f_42584_", new Item(new Item.Properties()));
    public static final Item f_42585_ = register("f_42585_", new Item(new Item.Properties()));
    public static final Item f_42586_ = register("f_42586_", new Item(new Item.Properties()));
    public static final Item f_42587_ = register("f_42587_", new Item(new Item.Properties()));
    public static final Item f_42589_ = register("f_42589_", new Item(new Item.Properties()));
    public static final Item f_42590_ = register("f_42590_", new Item(new Item.Properties()));
    public static final Item f_42591_ = register("f_42591_", new Item(new Item.Properties()));
    public static final Item f_42593_ = register("f_42593_", new Item(new Item.Properties()));
    public static final Item f_42594_ = register("f_42594_", new Item(new Item.Properties()));
    public static final Item f_42612_ = register("f_42612_", new Item(new Item.Properties()));
    public static final Item f_42613_ = register("f_42613_", new Item(new Item.Properties()));
    public static final Item f_42616_ = register("f_42616_", new Item(new Item.Properties()));
    public static final Item f_42619_ = register("f_42619_", new Item(new Item.Properties()));
    public static final Item f_42620_ = register("f_42620_", new Item(new Item.Properties()));
    public static final Item f_42647_ = register("f_42647_", new Item(new Item.Properties()));
    public static final Item f_42648_ = register("f_42648_", new Item(new Item.Properties()));
    public static final Item f_42649_ = register("f_42649_", new Item(new Item.Properties()));
    public static final Item f_42655_ = register("f_42655_", new Item(new Item.Properties()));
    public static final Item f_42677_ = register("f_42677_", new Item(new Item.Properties()));
    public static final Item f_42678_ = register("f_42678_", new Item(new Item.Properties()));
    public static final Item f_42679_ = register("f_42679_", new Item(new Item.Properties()));
    public static final Item f_42680_ = register("f_42680_", new Item(new Item.Properties()));
    public static final Item f_42681_ = register("f_42681_", new Item(new Item.Properties()));
    public static final Item f_42682_ = register("f_42682_", new Item(new Item.Properties()));
    public static final Item f_42683_ = register("f_42683_", new Item(new Item.Properties()));
    public static final Item f_42686_ = register("f_42686_", new Item(new Item.Properties()));
    public static final Item f_42690_ = register("f_42690_", new Item(new Item.Properties()));
    public static final Item f_42692_ = register("f_42692_", new Item(new Item.Properties()));
    public static final Item f_42695_ = register("f_42695_", new Item(new Item.Properties()));
    public static final Item f_42696_ = register("f_42696_", new Item(new Item.Properties()));
    public static final Item f_42713_ = register("f_42713_", new Item(new Item.Properties()));
    public static final Item f_42714_ = register("f_42714_", new Item(new Item.Properties()));
    public static final Item f_42715_ = register("f_42715_", new Item(new Item.Properties()));
    public static final Item f_42716_ = register("f_42716_", new Item(new Item.Properties()));
    public static final Item f_42717_ = register("f_42717_", new Item(new Item.Properties()));
    public static final Item f_42732_ = register("f_42732_", new Item(new Item.Properties()));
    public static final Item f_42733_ = register("f_42733_", new Item(new Item.Properties()));
    public static final Item f_42735_ = register("f_42735_", new Item(new Item.Properties()));
    public static final Item f_42736_ = register("f_42736_", new Item(new Item.Properties()));
    public static final Item f_42737_ = register("f_42737_", new Item(new Item.Properties()));
    public static final Item f_42738_ = register("f_42738_", new Item(new Item.Properties()));
    public static final Item f_42739_ = register("f_42739_", new Item(new Item.Properties()));
    public static final Item f_42740_ = register("f_42740_", new Item(new Item.Properties()));
    public static final Item f_42741_ = register("f_42741_", new Item(new Item.Properties()));
    public static final Item f_42747_ = register("f_42747_", new Item(new Item.Properties()));
    public static final Item f_42768_ = register("f_42768_", new Item(new Item.Properties()));
    public static final Item f_42778_ = register("f_42778_", new Item(new Item.Properties()));
    public static final Item f_42779_ = register("f_42779_", new Item(new Item.Properties()));
    public static final Item f_42780_ = register("f_42780_", new Item(new Item.Properties()));
    public static final Item f_42783_ = register("f_42783_", new Item(new Item.Properties()));
    public static final Item f_42792_ = register("f_42792_", new Item(new Item.Properties()));
    public static final Item f_42799_ = register("f_42799_", new Item(new Item.Properties()));

    static {
        // Vanilla ids for dyes are <color>_dye, not dye_<color>.
        for (DyeColor c : DyeColor.values()) register("dye_" + c.m_41065_(), new DyeItem(c, new Item.Properties()));
    }

    /**
     * Vanilla has no such method. Calling it only forces this class's static fields and block to
     * run, which fills the colour-to-dye map that DyeItem's lookup reads.
     */
    static void init() { }

    private static <T extends Item> T register(String name, T item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", name), item);
        return item;
    }

    /** Leather armour: the one vanilla item the mod dyes. */
    private static final class LeatherArmor extends ArmorItem implements DyeableLeatherItem {
        private static final ArmorMaterial LEATHER = new ArmorMaterial() {
            // Vanilla leather durability is 5 times a per-piece base: 55 for the helmet, 80 for
            // the chestplate, 75 for leggings and 65 for boots; here every piece gets 100.
            @Override public int m_266425_(ArmorItem.Type type) { return 100; }
            // Vanilla leather defence is 1 for the helmet, 3 for the chestplate, 2 for leggings
            // and 1 for boots; here every piece gives 1.
            @Override public int m_7366_(ArmorItem.Type type) { return 1; }
            // Vanilla leather enchantability is 15.
            @Override public int m_6646_() { return 10; }
            // Vanilla plays the leather equip sound here.
            @Override public net.minecraft.sounds.SoundEvent m_7344_() { return null; }
            // Vanilla's repair ingredient for leather armour is leather.
            @Override public net.minecraft.world.item.crafting.Ingredient m_6230_() { return net.minecraft.world.item.crafting.Ingredient.f_43901_; }
            @Override public String m_6082_() { return "leather"; }
            @Override public float m_6651_() { return 0.0F; }
            @Override public float m_6649_() { return 0.0F; }
        };

        LeatherArmor(ArmorItem.Type type) { super(LEATHER, type, new Item.Properties()); }
    }
}
