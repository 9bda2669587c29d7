// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.scores;

public class Score {
    private final Scoreboard scoreboard;
    private final Objective objective;
    private final String owner;
    private int count;

    public Score(Scoreboard scoreboard, Objective objective, String owner) {
        this.scoreboard = scoreboard;
        this.objective = objective;
        this.owner = owner;
    }

    public int m_83400_() { return count; }
    /**
     * This stub only stores the count, while Minecraft's Score also reports a changed value to its
     * scoreboard.
     */
    public void m_83402_(int count) { this.count = count; }
}
