/*
 * Holds the Bifrost destination in saved data: a dimension name with x, y and z, plus an optional
 * player UUID. targetsPlayer reports whether a player is set. setCoordinates clears the player,
 * while setPlayer leaves the stored coordinates untouched. Every setter marks the data dirty so
 * the change is saved.
 */
package com.quavilio.galactus.asgard;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * A persistent Bifrost destination stored with the Asgard level: either
 * coordinates in a dimension or a target player.
 */
public final class BifrostDestinationData extends SavedData {
    private static final String ID = "galaxy_bifrost_destination";

    /**
     * These defaults (overworld at 0, 80, 0) apply to a fresh instance; load overwrites the
     * coordinates with whatever the tag yields.
     */
    private String dimension = "minecraft:overworld";
    private int x;
    private int y = 80;
    private int z;
    private UUID player;

    public static BifrostDestinationData get(ServerLevel asgard) {
        return asgard.m_8895_().m_164861_(
                BifrostDestinationData::load,
                BifrostDestinationData::new,
                ID);
    }

    private static BifrostDestinationData load(CompoundTag tag) {
        BifrostDestinationData data = new BifrostDestinationData();
        // Dimension keeps the overworld default when the key is absent, but the coordinates are
        // read without any presence check.
        if (tag.m_128441_("Dimension")) {
            data.dimension = tag.m_128461_("Dimension");
        }
        data.x = tag.m_128451_("X");
        data.y = tag.m_128451_("Y");
        data.z = tag.m_128451_("Z");
        // The player is restored only when the tag holds a Player entry, so a saved coordinate
        // destination loads with player null.
        if (tag.m_128403_("Player")) {
            data.player = tag.m_128342_("Player");
        }
        return data;
    }

    public void setCoordinates(String dimension, int x, int y, int z) {
        this.dimension = dimension;
        this.x = x;
        this.y = y;
        this.z = z;
        this.player = null;
        m_77762_();
    }

    /**
     * Passing null switches back to coordinate mode with the previously stored coordinates.
     */
    public void setPlayer(UUID player) {
        this.player = player;
        m_77762_();
    }

    public boolean targetsPlayer() {
        return player != null;
    }

    public UUID player() {
        return player;
    }

    public String dimension() {
        return dimension;
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }

    public int z() {
        return z;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128359_("Dimension", dimension);
        tag.m_128405_("X", x);
        tag.m_128405_("Y", y);
        tag.m_128405_("Z", z);
        // Player is written only when it is set, so a coordinate destination reloads with no
        // player.
        if (player != null) {
            tag.m_128362_("Player", player);
        }
        return tag;
    }
}
