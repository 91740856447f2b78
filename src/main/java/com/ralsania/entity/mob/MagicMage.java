package com.ralsania.entity.mob;

/**
 * Marker for mages that treat each other as allies and that a leaf mage can
 * pick as its partner.
 */
public interface MagicMage {
}
