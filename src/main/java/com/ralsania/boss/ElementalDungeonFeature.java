/*
 * Generates an elemental dungeon: a hub room centred in its chunk with a loot chest, a spawner and
 * corner pillars, plus four wings, one per compass direction. Each wing has a corridor with an
 * arrow trap, a themed room, a themed chest and a guardian spirit. The placement method snaps the
 * origin to the chunk centre and checks the spot. It then calls build and records the site with
 * ModSites. build draws the hub and calls buildWing once per Theme; room is the shared box-drawing
 * helper, and Theme supplies per-element blocks drawn from the same RandomSource.
 */
package com.ralsania.boss;

import com.ralsania.entity.ModEntities;
import com.ralsania.entity.mob.ElementalSpiritEntity;
import com.ralsania.ritual.ModSites;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/** 元素地牢：中央主厅，四面甬道各通一间元素侧室，每间侧室由对应元素的守卫之灵把守。 */
public class ElementalDungeonFeature extends Feature<NoneFeatureConfiguration> {

    public ElementalDungeonFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.m_159774_();
        BlockPos origin = ctx.m_159777_();
        // Masking with ~15 drops x and z to the chunk's lowest corner and adding 8 centres the
        // dungeon in it, e.g. x 37 becomes 32 + 8 = 40 and x −5 becomes −16 + 8 = −8.
        BlockPos pos = new BlockPos((origin.m_123341_() & ~15) + 8, origin.m_123342_(),
                (origin.m_123343_() & ~15) + 8);
        // 只在看不见天空的实心方块处生成
        if (level.m_45527_(pos) || !level.m_8055_(pos).m_280296_()) {
            // Returning false reports that nothing was placed, and the site is not recorded.
            return false;
        }
        build(level, pos, ctx.m_225041_());
        // Recorded only after build, so each logged site has a dungeon.
        ModSites.record(level, "elemental_dungeon", pos);
        return true;
    }

    /**
     * HUB and ROOM are interior half widths; room puts walls one block further out. So the hub
     * walls sit at ±6, and a wing room centred 15 blocks out with ROOM 4 has walls at 10 and 20. H
     * is the ceiling row, giving interior rows 0 to 4 over a floor at −1.
     */
    private static final int HUB = 5, ROOM = 4, ROOM_AT = HUB + 10, H = HUB;

    /** 四个元素侧室各自的方向、地板、墙和灯。 */
    private enum Theme {
        /**
         * Each constant ties an outward direction to the name used in loot-table and guardian-name
         * keys and to the spirit kind spawned in its room.
         */
        FIRE(Direction.NORTH, "fire", ElementalSpiritEntity.Kind.FIRE),
        WATER(Direction.SOUTH, "water", ElementalSpiritEntity.Kind.WATER),
        ICE(Direction.EAST, "ice", ElementalSpiritEntity.Kind.ICE),
        THUNDER(Direction.WEST, "thunder", ElementalSpiritEntity.Kind.THUNDER);

        final Direction dir;
        final String name;
        final ElementalSpiritEntity.Kind kind;

        Theme(Direction dir, String name, ElementalSpiritEntity.Kind kind) {
            this.dir = dir;
            this.name = name;
            this.kind = kind;
        }

        /**
         * Each call draws its own number, so floors mix two blocks; the first block comes up one
         * time in five for FIRE, one in four for WATER and ICE, and one in three for THUNDER.
         */
        BlockState floor(RandomSource r) {
            return switch (this) {
                case FIRE -> r.m_188503_(5) == 0
                        ? Blocks.f_50450_.m_49966_()
                        : Blocks.f_50197_.m_49966_();
                case WATER -> r.m_188503_(4) == 0
                        ? Blocks.f_50379_.m_49966_() : Blocks.f_50378_.m_49966_();
                case ICE -> r.m_188503_(4) == 0
                        ? Blocks.f_50568_.m_49966_() : Blocks.f_50354_.m_49966_();
                case THUNDER -> r.m_188503_(3) == 0
                        ? Blocks.f_152575_.m_49966_()
                        : Blocks.f_152578_.m_49966_();
            };
        }

        /**
         * WATER walls use one block only; the other themes pick their first block one time in
         * three.
         */
        BlockState wall(RandomSource r) {
            return switch (this) {
                case FIRE -> r.m_188503_(3) == 0
                        ? Blocks.f_50713_.m_49966_()
                        : Blocks.f_50452_.m_49966_();
                case WATER -> Blocks.f_50377_.m_49966_();
                case ICE -> r.m_188503_(3) == 0
                        ? Blocks.f_50568_.m_49966_() : Blocks.f_50354_.m_49966_();
                case THUNDER -> r.m_188503_(3) == 0
                        ? Blocks.f_152573_.m_49966_()
                        : Blocks.f_152574_.m_49966_();
            };
        }

        /**
         * WATER and ICE share the same light; THUNDER's lamp is placed with its lit property set
         * to true.
         */
        BlockState light() {
            return switch (this) {
                case FIRE -> Blocks.f_50701_.m_49966_();
                case WATER -> Blocks.f_50386_.m_49966_();
                case ICE -> Blocks.f_50386_.m_49966_();
                case THUNDER -> Blocks.f_50261_.m_49966_()
                        .m_61124_(RedstoneLampBlock.f_55654_, true);
            };
        }
    }

    /**
     * One float is split three ways: values below 0.2 and below 0.4 give the first two blocks
     * about 20% each, and the third takes the remaining 60%.
     */
    private static BlockState brick(RandomSource r) {
        float f = r.m_188501_();
        return f < 0.20f ? Blocks.f_50224_.m_49966_()
                : f < 0.40f ? Blocks.f_50223_.m_49966_() : Blocks.f_50222_.m_49966_();
    }

    /**
     * Draws a box whose floor row at dy −1 covers the whole footprint, including under the walls.
     * Columns at |dx| = rx + 1 or |dz| = rz + 1, and the dy = h row, become wall; all else gets
     * the open-space block. Suppliers run per block, so random picks vary within one room; rx 4
     * and h 5 make 11 × 11 × 7 blocks.
     */
    private static void room(WorldGenLevel level, BlockPos o, int rx, int rz, int h,
                             Supplier<BlockState> wall, Supplier<BlockState> floor) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = -rx - 1; dx <= rx + 1; dx++)
            for (int dz = -rz - 1; dz <= rz + 1; dz++) {
                boolean edge = Math.abs(dx) == rx + 1 || Math.abs(dz) == rz + 1;
                for (int dy = -1; dy <= h; dy++) {
                    p.m_122178_(o.m_123341_() + dx, o.m_123342_() + dy, o.m_123343_() + dz);
                    BlockState s = dy == -1 ? floor.get()
                            : (dy == h || edge) ? wall.get() : Blocks.f_50627_.m_49966_();
                    level.m_7731_(p, s, 2);
                }
            }
    }

    public static void build(WorldGenLevel level, BlockPos o, RandomSource r) {
        // 主厅，四角立柱挂灯笼
        room(level, o, HUB, HUB, H, () -> brick(r),
                () -> r.m_188503_(6) == 0 ? Blocks.f_50224_.m_49966_()
                        : Blocks.f_50387_.m_49966_());
        // Pillars stand in the hub's interior corners at ±5; each pillar's top block at dy 4 is
        // then replaced by the lantern.
        for (int[] c : new int[][]{{-HUB, -HUB}, {HUB, -HUB}, {-HUB, HUB}, {HUB, HUB}}) {
            for (int dy = 0; dy < H; dy++) {
                level.m_7731_(o.m_7918_(c[0], dy, c[1]),
                        dy == 2 ? Blocks.f_50225_.m_49966_()
                                : Blocks.f_50609_.m_49966_(), 2);
            }
            level.m_7731_(o.m_7918_(c[0], H - 1, c[1]),
                    Blocks.f_50681_.m_49966_().m_61124_(
                            LanternBlock.f_153459_, true), 2);
        }
        // 主厅地面朝四个侧室方向各嵌一盏对应元素的灯
        for (Theme t : Theme.values()) {
            // Each light sits two blocks toward its wing, one row down, in the floor row in place
            // of a floor block.
            BlockPos lp = o.m_5484_(t.dir, HUB - 2).m_7495_();
            level.m_7731_(lp, t.light(), 2);
        }
        // 中央宝箱，下面垫底座
        level.m_7731_(o.m_7495_(), Blocks.f_50225_.m_49966_(), 2);
        level.m_7731_(o, Blocks.f_50087_.m_49966_(), 2);
        // Gives the centre chest its loot table, seeded from r.
        RandomizableContainerBlockEntity
                .m_222766_(level, r, o, new ResourceLocation(
                        "ralsania", "chests/elemental_dungeon"));
        // 角落刷怪笼，随机两种怪物之一
        BlockPos sp = o.m_7918_(HUB - 1, 0, HUB - 1);
        // The spawner sits at (4, 0, 4), beside the (5, 5) pillar, and one of two entity types is
        // picked by a coin flip; the type is set only if a spawner block entity is present.
        level.m_7731_(sp, Blocks.f_50085_.m_49966_(), 2);
        if (level.m_7702_(sp) instanceof SpawnerBlockEntity spawner) {
            spawner.m_252803_(r.m_188499_()
                    ? EntityType.f_20524_
                    : EntityType.f_20501_, r);
        }

        // Wings come after the hub, so their corridors overwrite the hub wall where they meet it.
        for (Theme t : Theme.values()) buildWing(level, o, t, r);
    }

    private static void buildWing(WorldGenLevel level, BlockPos o, Theme th, RandomSource r) {
        Direction dir = th.dir;
        // side is the across-corridor axis that s offsets along, so the same code serves all four
        // directions.
        Direction side = dir.m_122427_();

        // 甬道：从主厅通往侧室
        for (int d = HUB; d <= ROOM_AT - ROOM; d++) {
            // Distances 5 to 11 with s −2..2 and h −1..4 give a brick ring around an open space 3
            // wide and 4 high, which breaks through the hub wall at 6.
            for (int s = -2; s <= 2; s++) {
                for (int h = -1; h <= 4; h++) {
                    BlockPos p = o.m_5484_(dir, d).m_5484_(side, s).m_6630_(h);
                    boolean edge = Math.abs(s) == 2 || h == -1 || h == 4;
                    level.m_7731_(p, edge ? brick(r) : Blocks.f_50627_.m_49966_(), 2);
                }
            }
        }
        // 压力板陷阱：两侧墙里的发射器装着箭，朝甬道对射
        int tz = HUB + 4;
        // The trap row lies 9 blocks out, at floor height, across the corridor's three open
        // columns.
        BlockPos tp = o.m_5484_(dir, tz);
        for (int s = -1; s <= 1; s++)
            level.m_7731_(tp.m_5484_(side, s),
                    Blocks.f_50165_.m_49966_(), 2);
        for (int s = -1; s <= 1; s += 2) {
            // s of ±1 doubled puts the dispensers at ±2, in the corridor's brick walls.
            BlockPos arm = tp.m_5484_(side, 2 * s);
            level.m_7731_(arm, Blocks.f_50061_.m_49966_().m_61124_(
                    DispenserBlock.f_52659_,
                    s > 0 ? side.m_122424_() : side), 2);
            if (level.m_7702_(arm) instanceof DispenserBlockEntity disp) {
                // Slot 0 gets 16 items; nothing is filled if the block entity is not a dispenser
                // one.
                disp.m_6836_(0, new ItemStack(Items.f_42412_, 16));
            }
        }
        // 甬道入口的拱顶
        BlockPos door = o.m_5484_(dir, HUB + 1);
        // At 6 blocks out, the hub wall line, these three blocks fill the top open row, leaving an
        // entrance three high.
        for (int s = -1; s <= 1; s++)
            level.m_7731_(door.m_5484_(side, s).m_6630_(3),
                    Blocks.f_50225_.m_49966_(), 2);

        // 侧室
        BlockPos rc = o.m_5484_(dir, ROOM_AT);
        // The room is drawn after the corridor, so its near wall at 15 − 5 = 10 closes the
        // corridor's end, which the following loop reopens.
        room(level, rc, ROOM, ROOM, H, () -> th.wall(r), () -> th.floor(r));
        // 在侧室靠甬道的墙上打通门洞
        for (int s = -1; s <= 1; s++)
            for (int h = 0; h <= 3; h++)
                level.m_7731_(o.m_5484_(dir, ROOM_AT - ROOM - 1).m_5484_(side, s).m_6630_(h),
                        Blocks.f_50627_.m_49966_(), 2);
        // 顶上四灯
        for (int s = -1; s <= 1; s += 2)
            for (int t2 = -1; t2 <= 1; t2 += 2)
                level.m_7731_(rc.m_5484_(side, s * 2).m_5484_(dir, t2 * 2).m_6630_(H),
                        th.light(), 2);
        // 元素特色
        switch (th) {
            case FIRE -> {
                // Two floor-row blocks at side offset ±2 are replaced here, and the second loop
                // adds FIRE's main floor block at the same side offsets.
                for (int s = -1; s <= 1; s += 2)
                    level.m_7731_(rc.m_5484_(side, s * 2).m_7495_(),
                            Blocks.f_49991_.m_49966_(), 2);
                for (int s = -1; s <= 1; s += 2)
                    level.m_7731_(rc.m_5484_(side, s * 2).m_6625_(2),
                            Blocks.f_50197_.m_49966_(), 2);
            }
            case WATER -> {
                // 中央 3×3 的水池
                for (int dx = -1; dx <= 1; dx++)
                    for (int dz = -1; dz <= 1; dz++) {
                        // Offsets −1 and −2 replace the floor row in the centre 3 × 3 and put
                        // WATER's wall block beneath it.
                        level.m_7731_(rc.m_7918_(dx, -1, dz),
                                Blocks.f_49990_.m_49966_(), 2);
                        level.m_7731_(rc.m_7918_(dx, -2, dz),
                                Blocks.f_50377_.m_49966_(), 2);
                    }
            }
            case ICE -> {
                // These offsets are world x and z, not dir and side; ICE only builds east, so they
                // stay within the −4..4 interior.
                for (int[] p : new int[][]{{-3, 2}, {3, -2}, {0, 3}}) {
                    level.m_7731_(rc.m_7918_(p[0], -1, p[1]),
                            Blocks.f_152499_.m_49966_(), 2);
                    // Each spot gets ICE's main floor block beneath it.
                    level.m_7731_(rc.m_7918_(p[0], -2, p[1]),
                            Blocks.f_50354_.m_49966_(), 2);
                }
            }
            case THUNDER -> {
                // 四角各立两格高的柱子
                for (int s = -1; s <= 1; s += 2)
                    for (int t2 = -1; t2 <= 1; t2 += 2) {
                        // ROOM − 1 = 3 sets each pillar one block in diagonally from an interior
                        // corner at ±4, with THUNDER's alternate floor block as its base.
                        level.m_7731_(rc.m_5484_(side, s * (ROOM - 1))
                                .m_5484_(dir, t2 * (ROOM - 1)), Blocks.f_152575_
                                .m_49966_(), 2);
                        level.m_7731_(rc.m_5484_(side, s * (ROOM - 1))
                                .m_5484_(dir, t2 * (ROOM - 1)).m_7494_(), Blocks.f_152587_
                                .m_49966_(), 2);
                    }
            }
        }
        // 元素宝箱
        BlockPos chest = rc.m_5484_(dir, ROOM - 1);
        // Like the hub chest, the wing chest, 3 blocks beyond the room centre, rests on a base
        // block.
        level.m_7731_(chest.m_7495_(), Blocks.f_50225_.m_49966_(), 2);
        level.m_7731_(chest, Blocks.f_50087_.m_49966_().m_61124_(
                ChestBlock.f_51478_, dir.m_122424_()), 2);
        // The loot table name ends in the theme name, e.g. chests/elemental_dungeon_fire.
        RandomizableContainerBlockEntity
                .m_222766_(level, r, chest, new ResourceLocation(
                        "ralsania", "chests/elemental_dungeon_" + th.name));
        // 守卫之灵
        ElementalSpiritEntity spirit = ModEntities.spirit(th.kind)
                .m_20615_(level.m_6018_());
        // Creation can give null, in which case the wing has no guardian.
        if (spirit != null) {
            // The spirit is centred on the room's middle block and given a random facing from 0 to
            // 360.
            spirit.m_7678_(rc.m_123341_() + 0.5, rc.m_123342_(), rc.m_123343_() + 0.5,
                    r.m_188501_() * 360f, 0f);
            spirit.m_6518_(level, level.m_6436_(rc),
                    MobSpawnType.STRUCTURE, null, null);
            AttributeInstance hp =
                    spirit.m_21051_(Attributes.f_22276_);
            // Each attribute is changed only if the entity has it; the guardian gets 80 and 8, and
            // 80 is passed again on the line after.
            if (hp != null) hp.m_22100_(80);
            AttributeInstance atk =
                    spirit.m_21051_(Attributes.f_22281_);
            if (atk != null) atk.m_22100_(8);
            spirit.m_21153_(80);
            spirit.m_21530_();
            spirit.m_21446_(rc, 6);
            // Marks this spirit in its persistent data under the key MBGuardian.
            spirit.getPersistentData().m_128379_("MBGuardian", true);
            // The name key is guardian_ plus the theme name, shown in gold.
            spirit.m_6593_(Component.m_237115_("entity.ralsania.guardian_" + th.name)
                    .m_130940_(ChatFormatting.GOLD));
            spirit.m_20340_(true);
            // Added to the level last, after all setup on the entity is done.
            level.m_47205_(spirit);
        }
    }
}
