// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class GoalSelector {
    private final List<WrappedGoal> availableGoals = new ArrayList<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public void m_25352_(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
        // Sorts by priority; Minecraft keeps insertion order.
        availableGoals.sort(Comparator.comparingInt(WrappedGoal::m_26012_));
    }


    /**
     * Has no disabled flags, unlike Minecraft, which stops and blocks goals that use them.
     */
    public void m_25373_() {
        for (WrappedGoal goal : new ArrayList<>(availableGoals)) {
            if (goal.m_7620_() && !goal.m_8045_()) goal.m_8041_();
        }
        lockedFlags.entrySet().removeIf(e -> !e.getValue().m_7620_());
        for (WrappedGoal goal : new ArrayList<>(availableGoals)) {
            if (goal.m_7620_()) continue;
            boolean free = true;
            for (Goal.Flag flag : goal.m_7684_()) {
                WrappedGoal holder = lockedFlags.get(flag);
                if (holder != null && !holder.m_26002_(goal)) { free = false; break; }
            }
            if (!free || !goal.m_8036_()) continue;
            for (Goal.Flag flag : goal.m_7684_()) {
                WrappedGoal holder = lockedFlags.get(flag);
                if (holder != null) holder.m_8041_();
                lockedFlags.put(flag, goal);
            }
            goal.m_8056_();
        }
        for (WrappedGoal goal : new ArrayList<>(availableGoals)) {
            if (goal.m_7620_()) goal.m_8037_();
        }
    }
    public void tick() { m_25373_(); }

}
