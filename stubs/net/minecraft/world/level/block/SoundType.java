// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType WOOD = new SoundType("wood", 1.0F, 1.0F);
    public static final SoundType GRAVEL = new SoundType("gravel", 1.0F, 1.0F);
    public static final SoundType f_56740_ = new SoundType("grass", 1.0F, 1.0F);
    public static final SoundType f_56742_ = new SoundType("stone", 1.0F, 1.0F);
    public static final SoundType f_56743_ = new SoundType("metal", 1.0F, 1.5F);
    public static final SoundType GLASS = new SoundType("glass", 1.0F, 1.0F);
    public static final SoundType WOOL = new SoundType("wool", 1.0F, 1.0F);
    public static final SoundType f_56725_ = new SoundType("netherite_block", 1.0F, 1.0F);
    public static final SoundType f_154654_ = new SoundType("amethyst", 1.0F, 1.0F);
    public static final SoundType f_279557_ = new SoundType("empty", 1.0F, 1.0F);

    private final String name;
    public final float volume;
    public final float pitch;

    /**
     * Unlike the game's SoundType, this stub holds no break, step, place, hit or fall sounds, only
     * a label, volume and pitch.
     */
    public SoundType(String name, float volume, float pitch) { this.name = name; this.volume = volume; this.pitch = pitch; }

    @Override public String toString() { return "SoundType{" + name + "}"; }
}
