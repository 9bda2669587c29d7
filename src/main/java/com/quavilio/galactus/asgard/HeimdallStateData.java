/*
 * Keeps, in a level's saved data under galaxy_heimdall_state, whether Heimdall has been defeated
 * and the UUID of the active Heimdall, if any. Each setter marks the data dirty.
 */
package com.quavilio.galactus.asgard;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class HeimdallStateData extends SavedData {
    private static final String ID = "galaxy_heimdall_state";
    private boolean defeated;
    private UUID activeHeimdall;

    public static HeimdallStateData get(ServerLevel level) {
        return level.m_8895_().m_164861_(HeimdallStateData::load, HeimdallStateData::new, ID);
    }

    /**
     * ActiveHeimdall is read only when present, so it stays null otherwise.
     */
    public static HeimdallStateData load(CompoundTag tag) {
        HeimdallStateData data = new HeimdallStateData();
        data.defeated = tag.m_128471_("Defeated");
        if (tag.m_128403_("ActiveHeimdall")) {
            data.activeHeimdall = tag.m_128342_("ActiveHeimdall");
        }
        return data;
    }

    public boolean isDefeated() { return defeated; }
    public UUID activeHeimdall() { return activeHeimdall; }
    /**
     * Passing null clears the active id, and save then omits the key.
     */
    public void setActiveHeimdall(UUID id) {
        this.activeHeimdall = id;
        m_77762_();
    }
    /**
     * Defeat is one-way: no method in this class clears the flag.
     */
    public void markDefeated() {
        this.defeated = true;
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("Defeated", defeated);
        if (activeHeimdall != null) tag.m_128362_("ActiveHeimdall", activeHeimdall);
        return tag;
    }
}
