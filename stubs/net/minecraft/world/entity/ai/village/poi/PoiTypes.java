// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.entity.ai.village.poi;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.world.level.block.state.BlockState;

public class PoiTypes {
    private static final Map<BlockState, Holder<PoiType>> TYPE_BY_STATE = new HashMap<>();

    public static void m_246216_(Holder<PoiType> type, Set<BlockState> states) {
        for (BlockState state : states) {
            Holder<PoiType> old = TYPE_BY_STATE.put(state, type);
            // Mapping a state again to the same holder passes here; Minecraft throws on any
            // earlier mapping.
            if (old != null && old != type) throw new IllegalStateException("Point of interest defined twice for " + state);
        }
    }

}
