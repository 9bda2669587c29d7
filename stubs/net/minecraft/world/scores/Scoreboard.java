// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, Objective> objectivesByName = new LinkedHashMap<>();
    private final Map<String, Map<Objective, Score>> playerScores = new HashMap<>();
    private final Map<String, PlayerTeam> teamsByName = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public Scoreboard() {}

    public Objective m_83477_(String name) { return name == null ? null : objectivesByName.get(name); }

    public Score m_83471_(String owner, Objective objective) {
        return playerScores.computeIfAbsent(owner, k -> new HashMap<>()).computeIfAbsent(objective, o -> {
            Score score = new Score(this, o, owner);
            score.m_83402_(0);
            return score;
        });
    }

    public PlayerTeam m_83489_(String name) { return teamsByName.get(name); }
    public void m_83475_(PlayerTeam team) {
        teamsByName.remove(team.m_5758_());
        for (String player : team.m_6809_()) teamsByPlayer.remove(player);
    }
    public PlayerTeam m_83500_(String player) { return teamsByPlayer.get(player); }
}
