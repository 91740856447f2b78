/*
 * Builds the model geometry for an elemental spirit mob, with one layer per Kind, each on a 64x64
 * texture. create picks one of four private builders by kind. Each builder makes a fresh mesh
 * under an empty "spirit" part, which parents the head, torso, lower body, two hands and an empty
 * "orbit" pivot holding small shards, so moving spirit moves the whole figure. The layout is
 * stacked vertically: the head sits above y 3, the torso runs from y 3 to y 9, and the lower-body
 * parts start at y 9. Child parts are placed where their parent box ends. Nothing is cached, so
 * each call returns new definitions.
 */
package com.ralsania.client;

import com.ralsania.entity.mob.ElementalSpiritEntity;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Layer definitions for the four spirit kinds. 64x64 texture; every kind
 * shares the spirit/head/torso/tail/hands/orbit hierarchy with per-kind shapes.
 */
public final class SpiritModelData {
	private SpiritModelData() {}

	/**
	 * The switch expression has no default branch, so adding a Kind constant stops this from
	 * compiling until it gets a case here. A null kind throws NullPointerException from the switch
	 * itself.
	 */
	public static LayerDefinition create(ElementalSpiritEntity.Kind kind) {
		return switch (kind) {
			case FIRE -> fire();
			case WATER -> water();
			case ICE -> ice();
			case THUNDER -> thunder();
		};
	}

	/**
	 * Fire is the only kind with an 8-wide head and shoulder pads. Its head box spans y -8..0 in
	 * head space, placed at spirit y 3, so the head covers y -5..3 and sits flush on the torso.
	 */
	private static LayerDefinition fire() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.m_171576_();
		PartDefinition spirit = root.m_171599_("spirit", CubeListBuilder.m_171558_(),
				PartPose.m_171423_(0, 0, 0, 0, 0, 0));

		// Compact blob head with a crown of four small flame shards.
		PartDefinition head = spirit.m_171599_("head", CubeListBuilder.m_171558_()
						.m_171514_(0, 0).m_171481_(-4, -8, -4, 8, 8, 8),
				PartPose.m_171423_(0, 3, 0, 0, 0, 0));
		// The offset y -8 equals the top face of the head box, so the shard grows upward from the
		// crown rather than out of the head's interior.
		head.m_171599_("flame0", CubeListBuilder.m_171558_().m_171514_(0, 16)
						.m_171481_(-1, -6, -1, 2, 6, 2),
				PartPose.m_171423_(0, -8, 0, 0, 0, 0));
		// flame1 and flame2 are mirrored: opposite x offsets and opposite 0.35 radian rolls, so
		// both lean outward from the centre line.
		head.m_171599_("flame1", CubeListBuilder.m_171558_().m_171514_(54, 24)
						.m_171481_(-1, -4, -1, 2, 4, 2),
				PartPose.m_171423_(-2.5F, -8, 1.5F, 0, 0, -0.35F));
		head.m_171599_("flame2", CubeListBuilder.m_171558_().m_171514_(0, 31)
						.m_171481_(-1, -4, -1, 2, 4, 2),
				PartPose.m_171423_(2.5F, -8, 1.5F, 0, 0, 0.35F));
		// Pitched back by 0.45 radians and set at z 3, near the head's rear face at z 4, so this
		// shard trails behind the crown.
		head.m_171599_("flame3", CubeListBuilder.m_171558_().m_171514_(0, 24)
						.m_171481_(-1, -5, -1, 2, 5, 2),
				PartPose.m_171423_(0, -8, 3, 0.45F, 0, 0));

		// Torso with a small chest plate and shoulder pads.
		PartDefinition torso = spirit.m_171599_("torso", CubeListBuilder.m_171558_()
						.m_171514_(32, 0).m_171481_(-4, 0, -2.5F, 8, 6, 5)
						.m_171514_(16, 31).m_171481_(-1.5F, 1.5F, -3, 3, 3, 1),
				PartPose.m_171423_(0, 3, 0, 0, 0, 0));
		// The pad box spans x -2..2 around an offset of -5, covering x -7..-3. That overlaps the
		// torso's side face at x -4 by one unit, so the pad stays attached.
		torso.m_171599_("pad_r", CubeListBuilder.m_171558_().m_171514_(8, 24)
						.m_171481_(-2, -1.5F, -2, 4, 3, 4),
				PartPose.m_171423_(-5, 1, 0, 0, 0, 0));
		torso.m_171599_("pad_l", CubeListBuilder.m_171558_().m_171514_(24, 24)
						.m_171481_(-2, -1.5F, -2, 4, 3, 4),
				PartPose.m_171423_(5, 1, 0, 0, 0, 0));

		// Tapering energy tail that drops well below the waist line.
		PartDefinition tail0 = spirit.m_171599_("tail0", CubeListBuilder.m_171558_()
						.m_171514_(8, 16).m_171481_(-3, 0, -2, 6, 4, 4),
				PartPose.m_171423_(0, 9, 0, 0, 0, 0));
		// The offset 4 equals tail0's box height, so tail1 starts exactly at tail0's lower face.
		// As a child, tail1 also follows any rotation of tail0. In spirit space the segments start
		// at y 9, 13 and 17, and the tail ends at y 21.
		PartDefinition tail1 = tail0.m_171599_("tail1", CubeListBuilder.m_171558_()
						.m_171514_(40, 24).m_171481_(-2, 0, -1.5F, 4, 4, 3),
				PartPose.m_171423_(0, 4, 0, 0, 0, 0));
		tail1.m_171599_("tail2", CubeListBuilder.m_171558_().m_171514_(8, 31)
						.m_171481_(-1, 0, -1, 2, 4, 2),
				PartPose.m_171423_(0, 4, 0, 0, 0, 0));

		// Fist-hands.
		spirit.m_171599_("right_hand", CubeListBuilder.m_171558_().m_171514_(28, 16)
						.m_171481_(-2, -2, -2, 4, 4, 4),
				PartPose.m_171423_(-8, 7, 0, 0, 0, 0));
		spirit.m_171599_("left_hand", CubeListBuilder.m_171558_().m_171514_(44, 16)
						.m_171481_(-2, -2, -2, 4, 4, 4),
				PartPose.m_171423_(8, 7, 0, 0, 0, 0));

		// Orbiting hearth shards.
		PartDefinition orbit = spirit.m_171599_("orbit", CubeListBuilder.m_171558_(),
				PartPose.m_171423_(0, 6, 0, 0, 0, 0));
		// The three shards lie on a radius-10 circle, 120 degrees apart: 10·cos120 = -5 and
		// 10·sin120 ≈ 8.66. The ±0.87 y values stagger the two rear shards slightly up and down.
		// Turning the orbit part swings all three together.
		orbit.m_171599_("shard0", CubeListBuilder.m_171558_().m_171514_(24, 31)
						.m_171481_(-1, -1, -1, 2, 2, 2),
				PartPose.m_171423_(10, 0, 0, 0, 0, 0));
		orbit.m_171599_("shard1", CubeListBuilder.m_171558_().m_171514_(32, 31)
						.m_171481_(-1, -1, -1, 2, 2, 2),
				PartPose.m_171423_(-5, -0.87F, 8.66F, 0, 0, 0));
		orbit.m_171599_("shard2", CubeListBuilder.m_171558_().m_171514_(40, 31)
						.m_171481_(-1, -1, -1, 2, 2, 2),
				PartPose.m_171423_(-5, 0.87F, -8.66F, 0, 0, 0));

		// The 64x64 size must match the texture sheet. Each box takes a region 2·(width+depth)
		// wide and depth+height tall from its offset. For example, the 8x8x8 head at (0,0) uses
		// 32x16, which is why the torso's region starts at u 32. Resizing a box can make its
		// region overlap a neighbour's.
		return LayerDefinition.m_171565_(mesh, 64, 64);
	}

	/**
	 * Water uses a 7-wide head, a fin chain instead of a crown, and adds a square "ring" part.
	 * That ring is the only extra top-level part among the four kinds.
	 */
	private static LayerDefinition water() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.m_171576_();
		PartDefinition spirit = root.m_171599_("spirit", CubeListBuilder.m_171558_(),
				PartPose.m_171423_(0, 0, 0, 0, 0, 0));

		// Head with a top crest and a chain of back fins.
		PartDefinition head = spirit.m_171599_("head", CubeListBuilder.m_171558_()
						.m_171514_(0, 0).m_171481_(-3.5F, -7, -3.5F, 7, 7, 7),
				PartPose.m_171423_(0, 3, 0, 0, 0, 0));
		// The fins form a chain. Each child is offset z 4, the depth of its parent box, so the
		// next fin starts where the previous one ends. fin0's 0.5 radian pitch tilts the whole
		// chain, since fin1 and fin2 inherit it.
		PartDefinition fin0 = head.m_171599_("fin0", CubeListBuilder.m_171558_()
						.m_171514_(28, 25).m_171481_(-0.5F, -1, 0, 1, 2, 4),
				PartPose.m_171423_(0, -6, 3, 0.5F, 0, 0));
		PartDefinition fin1 = fin0.m_171599_("fin1", CubeListBuilder.m_171558_()
						.m_171514_(38, 25).m_171481_(-0.5F, -1, 0, 1, 2, 4),
				PartPose.m_171423_(0, 0, 4, 0, 0, 0));
		fin1.m_171599_("fin2", CubeListBuilder.m_171558_().m_171514_(16, 39)
						.m_171481_(-0.5F, -0.5F, 0, 1, 1, 3),
				PartPose.m_171423_(0, 0, 4, 0, 0, 0));
		// The offset y -7 matches the top of this kind's 7-tall head box, so the crest sits on the
		// head, running front to back along z -3..3.
		head.m_171599_("crest", CubeListBuilder.m_171558_().m_171514_(0, 25)
						.m_171481_(-0.5F, -2, -3, 1, 2, 6),
				PartPose.m_171423_(0, -7, 0, 0, 0, 0));

		// Streamlined body.
		spirit.m_171599_("torso", CubeListBuilder.m_171558_()
						.m_171514_(22, 14).m_171481_(-3, 0, -2, 6, 6, 4)
						.m_171514_(0, 33).m_171481_(-3.5F, 2, -2.5F, 7, 1, 5),
				PartPose.m_171423_(0, 3, 0, 0, 0, 0));

		// Tapering fish tail.
		PartDefinition tail0 = spirit.m_171599_("tail0", CubeListBuilder.m_171558_()
						.m_171514_(42, 14).m_171481_(-2.5F, 0, -2, 5, 5, 4),
				PartPose.m_171423_(0, 9, 0, 0, 0, 0));
		// tail1 is offset 5, matching tail0's height of 5, and tail2 is offset 4, matching tail1's
		// height of 4, so the three segments stack without gaps.
		PartDefinition tail1 = tail0.m_171599_("tail1", CubeListBuilder.m_171558_()
						.m_171514_(14, 25).m_171481_(-2, 0, -1.5F, 4, 4, 3),
				PartPose.m_171423_(0, 5, 0, 0, 0, 0));
		tail1.m_171599_("tail2", CubeListBuilder.m_171558_().m_171514_(24, 33)
						.m_171481_(-1, 0, -1, 2, 4, 2),
				PartPose.m_171423_(0, 4, 0, 0, 0, 0));

		// Flipper-hands.
		spirit.m_171599_("right_hand", CubeListBuilder.m_171558_().m_171514_(32, 33)
						.m_171481_(-1.5F, -1.5F, -1.5F, 3, 3, 3),
				PartPose.m_171423_(-7, 6, 0, 0, 0, 0));
		spirit.m_171599_("left_hand", CubeListBuilder.m_171558_().m_171514_(44, 33)
						.m_171481_(-1.5F, -1.5F, -1.5F, 3, 3, 3),
				PartPose.m_171423_(7, 6, 0, 0, 0, 0));

		// Orbiting rain droplets.
		PartDefinition orbit = spirit.m_171599_("orbit", CubeListBuilder.m_171558_(),
				PartPose.m_171423_(0, 6, 0, 0, 0, 0));
		// These droplets sit on a radius-9 circle, 120 degrees apart: 9·cos120 = -4.5 and 9·sin120
		// ≈ 7.79. The layout mirrors the fire shards but is slightly tighter.
		orbit.m_171599_("shard0", CubeListBuilder.m_171558_().m_171514_(56, 33)
						.m_171481_(-1, -1.5F, -1, 2, 3, 2),
				PartPose.m_171423_(9, 0, 0, 0, 0, 0));
		orbit.m_171599_("shard1", CubeListBuilder.m_171558_().m_171514_(0, 39)
						.m_171481_(-1, -1.5F, -1, 2, 3, 2),
				PartPose.m_171423_(-4.5F, -0.87F, 7.79F, 0, 0, 0));
		orbit.m_171599_("shard2", CubeListBuilder.m_171558_().m_171514_(8, 39)
						.m_171481_(-1, -1.5F, -1, 2, 3, 2),
				PartPose.m_171423_(-4.5F, 0.87F, -7.79F, 0, 0, 0));

		// A horizontal square halo of bars circling the body.
		PartDefinition ring = spirit.m_171599_("ring", CubeListBuilder.m_171558_(),
				PartPose.m_171423_(0, 11, 0, 0, 0, 0));
		// The ring pivot is at y 11, below the torso's lower face at y 9. bar0 and bar1 run along
		// x at z ±6, and bar2 and bar3 run along z at x ±6, framing a square about 12 units
		// across.
		ring.m_171599_("bar0", CubeListBuilder.m_171558_().m_171514_(24, 39)
						.m_171481_(-6, -0.5F, -0.5F, 12, 1, 1),
				PartPose.m_171423_(0, 0, -6, 0, 0, 0));
		ring.m_171599_("bar1", CubeListBuilder.m_171558_().m_171514_(0, 44)
						.m_171481_(-6, -0.5F, -0.5F, 12, 1, 1),
				PartPose.m_171423_(0, 0, 6, 0, 0, 0));
		// This 1x1x10 bar's texture region is 22x11 at (28,0), taking u 28..50 beside the head's
		// 28-wide region.
		ring.m_171599_("bar2", CubeListBuilder.m_171558_().m_171514_(28, 0)
						.m_171481_(-0.5F, -0.5F, -5, 1, 1, 10),
				PartPose.m_171423_(-6, 0, 0, 0, 0, 0));
		ring.m_171599_("bar3", CubeListBuilder.m_171558_().m_171514_(0, 14)
						.m_171481_(-0.5F, -0.5F, -5, 1, 1, 10),
				PartPose.m_171423_(6, 0, 0, 0, 0, 0));

		return LayerDefinition.m_171565_(mesh, 64, 64);
	}

	/**
	 * Ice reuses water's 7-wide head and fire's radius-10 orbit spacing, but its orbit shards are
	 * thin 1x6x1 icicles.
	 */
	private static LayerDefinition ice() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.m_171576_();
		PartDefinition spirit = root.m_171599_("spirit", CubeListBuilder.m_171558_(),
				PartPose.m_171423_(0, 0, 0, 0, 0, 0));

		// Crystal head with a tall central spike and two side flankers.
		PartDefinition head = spirit.m_171599_("head", CubeListBuilder.m_171558_()
						.m_171514_(0, 0).m_171481_(-3.5F, -7, -3.5F, 7, 7, 7),
				PartPose.m_171423_(0, 3, 0, 0, 0, 0));
		// The 7-tall central spike starts at the head top, y -7, and reaches 7 units above it. The
		// two flankers are shorter at 5, with mirrored ±0.35 radian rolls.
		head.m_171599_("spike0", CubeListBuilder.m_171558_().m_171514_(0, 14)
						.m_171481_(-1, -7, -1, 2, 7, 2),
				PartPose.m_171423_(0, -7, -0.5F, 0, 0, 0));
		head.m_171599_("spike1", CubeListBuilder.m_171558_().m_171514_(24, 14)
						.m_171481_(-1, -5, -1, 2, 5, 2),
				PartPose.m_171423_(-2.5F, -7, 0.5F, 0, 0, -0.35F));
		head.m_171599_("spike2", CubeListBuilder.m_171558_().m_171514_(32, 14)
						.m_171481_(-1, -5, -1, 2, 5, 2),
				PartPose.m_171423_(2.5F, -7, 0.5F, 0, 0, 0.35F));

		// Compact torso with angled shard spikes on the shoulders.
		PartDefinition torso = spirit.m_171599_("torso", CubeListBuilder.m_171558_()
						.m_171514_(28, 0).m_171481_(-3, 0, -2, 6, 6, 4)
						.m_171514_(32, 23).m_171481_(-1, 1, -2.5F, 2, 3, 1),
				PartPose.m_171423_(0, 3, 0, 0, 0, 0));
		// The shard box extends upward (y -8..0) from a pivot at the shoulder. The ∓0.75 radian
		// rolls splay the right and left shards outward from the body.
		torso.m_171599_("shard_r", CubeListBuilder.m_171558_().m_171514_(48, 0)
						.m_171481_(-1, -8, -1, 2, 8, 2),
				PartPose.m_171423_(-3.5F, 1, 0, 0, 0, -0.75F));
		torso.m_171599_("shard_l", CubeListBuilder.m_171558_().m_171514_(56, 0)
						.m_171481_(-1, -8, -1, 2, 8, 2),
				PartPose.m_171423_(3.5F, 1, 0, 0, 0, 0.75F));

		// Tapering crystal tail that drops below the waist line.
		PartDefinition tail0 = spirit.m_171599_("tail0", CubeListBuilder.m_171558_()
						.m_171514_(8, 14).m_171481_(-2, 0, -2, 4, 5, 4),
				PartPose.m_171423_(0, 9, 0, 0, 0, 0));
		// As with water, each tail offset equals the height of the box above it (5, then 4), so
		// the segments join flush.
		PartDefinition tail1 = tail0.m_171599_("tail1", CubeListBuilder.m_171558_()
						.m_171514_(40, 14).m_171481_(-1.5F, 0, -1.5F, 3, 4, 3),
				PartPose.m_171423_(0, 5, 0, 0, 0, 0));
		tail1.m_171599_("tail2", CubeListBuilder.m_171558_().m_171514_(0, 23)
						.m_171481_(-1, 0, -1, 2, 4, 2),
				PartPose.m_171423_(0, 4, 0, 0, 0, 0));

		// Crystal mittens.
		spirit.m_171599_("right_hand", CubeListBuilder.m_171558_().m_171514_(8, 23)
						.m_171481_(-1.5F, -1.5F, -1.5F, 3, 3, 3),
				PartPose.m_171423_(-7, 7, 0, 0, 0, 0));
		spirit.m_171599_("left_hand", CubeListBuilder.m_171558_().m_171514_(20, 23)
						.m_171481_(-1.5F, -1.5F, -1.5F, 3, 3, 3),
				PartPose.m_171423_(7, 7, 0, 0, 0, 0));

		// Orbiting icicles.
		PartDefinition orbit = spirit.m_171599_("orbit", CubeListBuilder.m_171558_(),
				PartPose.m_171423_(0, 6, 0, 0, 0, 0));
		orbit.m_171599_("shard0", CubeListBuilder.m_171558_().m_171514_(52, 14)
						.m_171481_(-0.5F, -3, -0.5F, 1, 6, 1),
				PartPose.m_171423_(10, 0, 0, 0, 0, 0));
		orbit.m_171599_("shard1", CubeListBuilder.m_171558_().m_171514_(56, 14)
						.m_171481_(-0.5F, -3, -0.5F, 1, 6, 1),
				PartPose.m_171423_(-5, -0.87F, 8.66F, 0, 0, 0));
		orbit.m_171599_("shard2", CubeListBuilder.m_171558_().m_171514_(60, 14)
						.m_171481_(-0.5F, -3, -0.5F, 1, 6, 1),
				PartPose.m_171423_(-5, 0.87F, -8.66F, 0, 0, 0));

		return LayerDefinition.m_171565_(mesh, 64, 64);
	}

	/**
	 * Thunder has no tail0 chain. Its lower body is three separate puffs directly under spirit,
	 * and its orbit holds four shards instead of three.
	 */
	private static LayerDefinition thunder() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.m_171576_();
		PartDefinition spirit = root.m_171599_("spirit", CubeListBuilder.m_171558_(),
				PartPose.m_171423_(0, 0, 0, 0, 0, 0));

		// Storm-cloud head with two zigzag horns.
		PartDefinition head = spirit.m_171599_("head", CubeListBuilder.m_171558_()
						.m_171514_(0, 0).m_171481_(-4, -7, -4, 8, 7, 8),
				PartPose.m_171423_(0, 3, 0, 0, 0, 0));
		// Each horn pivots at the head top, y -7, rolled 0.5 radians outward. Its zigzag child
		// sits at the horn tip, offset -3 for the horn's height of 3.
		PartDefinition hornR = head.m_171599_("horn_r", CubeListBuilder.m_171558_()
						.m_171514_(18, 35).m_171481_(-0.5F, -3, -0.5F, 1, 3, 1),
				PartPose.m_171423_(-3, -7, 0, 0, 0, -0.5F));
		// The child's roll of 1.0 is applied on top of the horn's -0.5, so the tip leans 0.5
		// radians the other way and forms the zigzag bend.
		hornR.m_171599_("zig_r", CubeListBuilder.m_171558_().m_171514_(8, 41)
						.m_171481_(-0.5F, -2, -0.5F, 1, 2, 1),
				PartPose.m_171423_(0, -3, 0, 0, 0, 1.0F));
		PartDefinition hornL = head.m_171599_("horn_l", CubeListBuilder.m_171558_()
						.m_171514_(22, 35).m_171481_(-0.5F, -3, -0.5F, 1, 3, 1),
				PartPose.m_171423_(3, -7, 0, 0, 0, 0.5F));
		// This mirrors zig_r: roll -1.0 against horn_l's +0.5.
		hornL.m_171599_("zig_l", CubeListBuilder.m_171558_().m_171514_(12, 41)
						.m_171481_(-0.5F, -2, -0.5F, 1, 2, 1),
				PartPose.m_171423_(0, -3, 0, 0, 0, -1.0F));

		// Barrel torso with a plate at the chest.
		spirit.m_171599_("torso", CubeListBuilder.m_171558_()
						.m_171514_(36, 15).m_171481_(-3, 0, -2, 6, 6, 4)
						.m_171514_(12, 35).m_171481_(-1, 1, -2.5F, 2, 4, 1),
				PartPose.m_171423_(0, 3, 0, 0, 0, 0));

		// A stack of shrinking cloud puffs for a tail, with a small zigzag
		// bolt hanging off the lowest puff.
		spirit.m_171599_("puff0", CubeListBuilder.m_171558_()
						.m_171514_(0, 15).m_171481_(-5, -1.5F, -4, 10, 3, 8),
				PartPose.m_171423_(0, 10.5F, 0, 0, 0, 0));
		// Each puff box is centred on its pivot, so the puffs span y 9..12, 12..15 and 15..17
		// (10.5±1.5, 13.5±1.5, 16±1). They stack flush under the torso's lower face at y 9.
		spirit.m_171599_("puff1", CubeListBuilder.m_171558_()
						.m_171514_(0, 26).m_171481_(-4, -1.5F, -3, 8, 3, 6),
				PartPose.m_171423_(0, 13.5F, 0, 0, 0, 0));
		PartDefinition puff2 = spirit.m_171599_("puff2", CubeListBuilder.m_171558_()
						.m_171514_(28, 26).m_171481_(-2, -1, -2, 4, 2, 4),
				PartPose.m_171423_(0, 16, 0, 0, 0, 0));
		// Offset 1 is puff2's lower face, since that box spans y -1..1. The bolt hangs from the
		// bottom of the lowest puff with a 0.5 radian roll.
		PartDefinition bolt0 = puff2.m_171599_("bolt0", CubeListBuilder.m_171558_()
						.m_171514_(26, 35).m_171481_(-0.5F, 0, -0.5F, 1, 3, 1),
				PartPose.m_171423_(0, 1, 0, 0, 0, 0.5F));
		// Placed at bolt0's end, offset 3 for its length. The -1.0 roll adds to bolt0's 0.5 for a
		// net -0.5, bending the bolt back into a zigzag.
		bolt0.m_171599_("bolt1", CubeListBuilder.m_171558_().m_171514_(30, 35)
						.m_171481_(-0.5F, 0, -0.5F, 1, 3, 1),
				PartPose.m_171423_(0, 3, 0, 0, 0, -1.0F));

		// Jolt-hands.
		spirit.m_171599_("right_hand", CubeListBuilder.m_171558_().m_171514_(44, 26)
						.m_171481_(-1.5F, -1.5F, -1.5F, 3, 3, 3),
				PartPose.m_171423_(-7, 6, 0, 0, 0, 0));
		spirit.m_171599_("left_hand", CubeListBuilder.m_171558_().m_171514_(0, 35)
						.m_171481_(-1.5F, -1.5F, -1.5F, 3, 3, 3),
				PartPose.m_171423_(7, 6, 0, 0, 0, 0));

		// Orbiting spark motes.
		PartDefinition orbit = spirit.m_171599_("orbit", CubeListBuilder.m_171558_(),
				PartPose.m_171423_(0, 6, 0, 0, 0, 0));
		// These four motes sit on a radius-8 circle at 90 degree steps, all at the orbit height,
		// with no vertical stagger.
		orbit.m_171599_("shard0", CubeListBuilder.m_171558_().m_171514_(34, 35)
						.m_171481_(-1, -1, -1, 2, 2, 2),
				PartPose.m_171423_(8, 0, 0, 0, 0, 0));
		orbit.m_171599_("shard1", CubeListBuilder.m_171558_().m_171514_(42, 35)
						.m_171481_(-1, -1, -1, 2, 2, 2),
				PartPose.m_171423_(0, 0, 8, 0, 0, 0));
		orbit.m_171599_("shard2", CubeListBuilder.m_171558_().m_171514_(50, 35)
						.m_171481_(-1, -1, -1, 2, 2, 2),
				PartPose.m_171423_(-8, 0, 0, 0, 0, 0));
		orbit.m_171599_("shard3", CubeListBuilder.m_171558_().m_171514_(0, 41)
						.m_171481_(-1, -1, -1, 2, 2, 2),
				PartPose.m_171423_(0, 0, -8, 0, 0, 0));

		// The thunder texture also packs regions tightly. For example, puff0 (10x3x8) at (0,15)
		// takes 36x11, so puff1's region starts at v 26.
		return LayerDefinition.m_171565_(mesh, 64, 64);
	}
}
