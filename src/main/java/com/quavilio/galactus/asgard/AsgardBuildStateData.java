/*
 * Persists one integer, the Asgard layout version last built, in the level's saved data under
 * galaxy_asgard_layout; a fresh instance starts at 0.
 */
package com.quavilio.galactus.asgard;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class AsgardBuildStateData extends SavedData {
    private static final String ID = "galaxy_asgard_layout";
    private int version;

    public static AsgardBuildStateData get(ServerLevel level) {
        return level.m_8895_().m_164861_(AsgardBuildStateData::load, AsgardBuildStateData::new, ID);
    }

    /**
     * Only the Version entry is restored; nothing else is kept in this data.
     */
    private static AsgardBuildStateData load(CompoundTag tag) {
        AsgardBuildStateData data = new AsgardBuildStateData();
        data.version = tag.m_128451_("Version");
        return data;
    }

    public int version() {
        return version;
    }

    /**
     * Marking the data dirty makes the new version get written on the next save.
     */
    public void markBuilt(int version) {
        this.version = version;
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_("Version", version);
        return tag;
    }
}
