// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdvancementProgress {
    /**
     * Each criterion keeps only a done flag, while Minecraft's progress also records when it was
     * obtained.
     */
    private final Map<String, Boolean> criteria = new LinkedHashMap<>();
    private String[][] requirements = new String[0][];

    /**
     * Takes the advancement itself, where Minecraft's update takes the criteria map and
     * requirements.
     */
    public void update(Advancement advancement) {
        criteria.keySet().retainAll(advancement.m_138325_().keySet());
        for (String c : advancement.m_138325_().keySet()) criteria.putIfAbsent(c, false);
        this.requirements = advancement.m_138329_();
    }

    public boolean m_8193_() {
        if (requirements.length == 0) return false;
        for (String[] group : requirements) {
            boolean any = false;
            for (String c : group) if (Boolean.TRUE.equals(criteria.get(c))) { any = true; break; }
            if (!any) return false;
        }
        return true;
    }
    public boolean isDone() { return m_8193_(); }
    public boolean grantProgress(String criterion) {
        Boolean b = criteria.get(criterion);
        if (b == null || b) return false;
        criteria.put(criterion, true);
        return true;
    }
    public boolean revokeProgress(String criterion) {
        Boolean b = criteria.get(criterion);
        if (b == null || !b) return false;
        criteria.put(criterion, false);
        return true;
    }
    public Iterable<String> m_8219_() {
        List<String> l = new ArrayList<>();
        criteria.forEach((k, v) -> { if (!v) l.add(k); });
        return l;
    }
    public Iterable<String> getRemainingCriteria() { return m_8219_(); }
    public Iterable<String> getCompletedCriteria() {
        List<String> l = new ArrayList<>();
        criteria.forEach((k, v) -> { if (v) l.add(k); });
        return l;
    }
}
