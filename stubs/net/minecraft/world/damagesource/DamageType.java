// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.damagesource;

/**
 * This keeps only a message id and exhaustion; vanilla's type also holds scaling, effects and a
 * death message type.
 */
public class DamageType {
    private final String msgId;
    private final float exhaustion;

    public DamageType(String msgId, float exhaustion) {
        this.msgId = msgId;
        this.exhaustion = exhaustion;
    }

    public String msgId() { return msgId; }
    public float exhaustion() { return exhaustion; }
    @Override public String toString() { return "DamageType[msgId=" + msgId + ", exhaustion=" + exhaustion + "]"; }
}
