/*
 * Animates every elemental spirit kind with one hierarchical model. The constructor fetches the
 * spirit and head parts directly, then probes for optional parts and numbered part chains, keeping
 * only those this kind's geometry has. Each frame the setup resets all parts to their default
 * pose, then adds motion driven by age, movement, look angles and the entity's charging flag. Null
 * parts and empty lists simply skip their blocks. A static map holds one layer location per kind,
 * named after that kind.
 */
package com.ralsania.client;

import com.ralsania.entity.mob.ElementalSpiritEntity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * One model for every spirit kind: optional parts are looked up with a guard and skipped when
 * this kind's geometry does not have them.
 */
public class SpiritModel extends HierarchicalModel<ElementalSpiritEntity> {
    public static final Map<ElementalSpiritEntity.Kind, ModelLayerLocation> LAYERS =
            new EnumMap<>(ElementalSpiritEntity.Kind.class);
    static {
        for (var k : ElementalSpiritEntity.Kind.values())
            LAYERS.put(k, new ModelLayerLocation(
                    new ResourceLocation("ralsania", k.name + "_spirit"), "main"));
    }

    private final ModelPart root, spirit, head;
    @Nullable private final ModelPart torso, rightHand, leftHand, orbit, ring;
    private final List<ModelPart> tail = new ArrayList<>();
    private final List<ModelPart> fins = new ArrayList<>();
    private final List<ModelPart> flames = new ArrayList<>();
    private final List<ModelPart> puffs = new ArrayList<>();
    private final List<ModelPart> shards = new ArrayList<>();
    private final ElementalSpiritEntity.Kind kind;

    public SpiritModel(ModelPart root, ElementalSpiritEntity.Kind kind) {
        super(RenderType::m_110473_);
        this.root = root;
        this.kind = kind;
        // spirit and head are fetched without the existence guard that every other part goes
        // through.
        spirit = root.m_171324_("spirit");
        head = spirit.m_171324_("head");
        torso = child(spirit, "torso");
        rightHand = child(spirit, "right_hand");
        leftHand = child(spirit, "left_hand");
        orbit = child(spirit, "orbit");
        ring = child(spirit, "ring");
        chain(spirit, "tail", tail);
        chain(head, "fin", fins);
        // Indices 0 to 3 are probed independently, so gaps are allowed: a geometry with only
        // flame0 and flame2 yields a two-element list. Shards are sought only under an existing
        // orbit.
        for (int i = 0; i < 4; i++) {
            ModelPart f = child(head, "flame" + i);
            if (f != null) flames.add(f);
            ModelPart p = child(spirit, "puff" + i);
            if (p != null) puffs.add(p);
            ModelPart s = orbit == null ? null : child(orbit, "shard" + i);
            if (s != null) shards.add(s);
        }
    }

    @Nullable private static ModelPart child(ModelPart parent, String name) {
        // Checking first turns a missing part into null instead of a failed lookup.
        return parent.m_233562_(name) ? parent.m_171324_(name) : null;
    }

    /** Collects nested parts prefix0, prefix0/prefix1, ... until one is missing. */
    private static void chain(ModelPart parent, String prefix, List<ModelPart> out) {
        ModelPart cur = parent;
        // Each found part becomes the parent of the next lookup, so tail1 is searched under tail0.
        // A missing index ends the chain, and parts after a gap are never found.
        for (int i = 0; (cur = child(cur, prefix + i)) != null; i++) out.add(cur);
    }

    @Override public ModelPart m_142109_() { return root; }

    @Override
    public void m_6973_(ElementalSpiritEntity e, float limbSwing, float limbSwingAmount,
                          float age, float headYaw, float headPitch) {
        // Reset pose deltas each frame, then layer animation on top.
        root.m_171331_().forEach(ModelPart::m_233569_);
        boolean charging = e.isCharging();

        // Body bobs and leans forward with movement.
        spirit.f_104201_ += Mth.m_14031_(age * 0.1F) * 1.2F;
        spirit.f_104203_ += limbSwingAmount * 0.35F;
        // 0.017453292 is π/180, turning degrees into radians; pitch is damped to 60 percent.
        head.f_104204_ = headYaw * 0.017453292F;
        head.f_104203_ = headPitch * 0.017453292F * 0.6F;

        if (torso != null) torso.f_104204_ = Mth.m_14031_(age * 0.07F) * 0.08F;

        // Tail sways, delayed along its length, bends further when walking.
        for (int i = 0; i < tail.size(); i++) {
            ModelPart t = tail.get(i);
            // Subtracting i * 0.9 delays each segment's phase, so the sway travels down the tail.
            // The constant 0.12 bend compounds along the chain because each segment is the child
            // of the previous one.
            t.f_104203_ += 0.12F + Mth.m_14031_(age * 0.15F - i * 0.9F) * 0.2F + limbSwingAmount * 0.3F;
            t.f_104205_ += Mth.m_14031_(age * 0.11F - i * 1.1F) * 0.14F;
        }
        for (int i = 0; i < fins.size(); i++) {
            fins.get(i).f_104203_ += Mth.m_14031_(age * 0.13F - i * 0.8F) * 0.28F;
            fins.get(i).f_104204_ += Mth.m_14031_(age * 0.09F - i) * 0.15F;
        }

        // Flames flicker, larger while charging.
        for (int i = 0; i < flames.size(); i++) {
            ModelPart f = flames.get(i);
            // This is assigned, not added: it ranges from 0.75 to 1.25, raised by 0.35 while
            // charging, for example 1 + 0.25 + 0.35 = 1.6 at the peak.
            f.f_233554_ = 1F + Mth.m_14031_(age * 0.55F + i * 1.7F) * 0.25F + (charging ? 0.35F : 0);
            f.f_104205_ += Mth.m_14031_(age * 0.3F + i) * 0.08F;
        }
        // Even puffs turn one way and odd puffs turn the other way 1.3 times faster; the angle
        // keeps growing with age.
        for (int i = 0; i < puffs.size(); i++) puffs.get(i).f_104204_ = age * 0.04F * (i % 2 == 0 ? 1F : -1.3F);

        // Hands bob; while charging they rise, move forward and spin faster.
        float charge = charging ? 1F : 0F;
        for (int side = 0; side < 2; side++) {
            ModelPart hand = side == 0 ? rightHand : leftHand;
            if (hand == null) continue;
            // Charging lowers y by 4, moves z by -5 and spreads the hands 2.5 apart in opposite x
            // directions; the spin rate rises from 0.05 to 0.05 * 5 = 0.25.
            hand.f_104201_ += Mth.m_14031_(age * 0.12F + side * 2.1F) * 1.0F - charge * 4F;
            hand.f_104202_ += -charge * 5F;
            hand.f_104200_ += (side == 0 ? 1F : -1F) * charge * 2.5F;
            hand.f_104203_ = age * 0.05F * (1F + charge * 4F);
            hand.f_104205_ = age * 0.03F;
        }

        // Orbit spins faster while charging; shards bob and tumble.
        if (orbit != null) {
            // THUNDER spins about three times faster. Charging multiplies the rate by 3.5, so
            // other kinds reach 0.07 * 3.5 = 0.245 per tick.
            float speed = kind == ElementalSpiritEntity.Kind.THUNDER ? 0.22F : 0.07F;
            orbit.f_104204_ = age * speed * (1F + charge * 2.5F);
            for (int i = 0; i < shards.size(); i++) {
                ModelPart s = shards.get(i);
                s.f_104201_ += Mth.m_14031_(age * 0.2F + i * 2F) * 1.2F;
                s.f_104203_ = age * 0.2F + i;
                s.f_104205_ = age * 0.15F;
            }
        }
        if (ring != null) {
            // The ring turns opposite to the growing age at 0.05 per tick and wobbles by up to
            // ±0.15.
            ring.f_104204_ = -age * 0.05F;
            ring.f_104203_ = Mth.m_14031_(age * 0.05F) * 0.15F;
        }
    }
}
