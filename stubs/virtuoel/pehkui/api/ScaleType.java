// Stand-in for Pehkui (entity scale): one kind of scale, kept per entity.
package virtuoel.pehkui.api;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.Entity;

public final class ScaleType {
    private final Map<Entity, ScaleData> data = new WeakHashMap<>();

    ScaleType() {}

    public synchronized ScaleData getScaleData(Entity entity) {
        return data.computeIfAbsent(entity, e -> new ScaleData());
    }
}
