// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.client;

import java.util.List;

public class Options {
    public final KeyMapping f_92085_ = new KeyMapping("key.forward", 87, false);
    public final KeyMapping f_92086_ = new KeyMapping("key.left", 65, false);
    public final KeyMapping f_92087_ = new KeyMapping("key.back", 83, false);
    public final KeyMapping f_92088_ = new KeyMapping("key.right", 68, false);
    public final KeyMapping f_92089_ = new KeyMapping("key.jump", 32, false);
    public final KeyMapping f_92090_ = new KeyMapping("key.sneak", 340, false);
    public final KeyMapping f_92091_ = new KeyMapping("key.sprint", 341, false);
    public final KeyMapping f_92095_ = new KeyMapping("key.use", 1, true);
    public final KeyMapping f_92096_ = new KeyMapping("key.attack", 0, true);
    public boolean f_92062_;

    /**
     * Lists only these nine mappings; the real Options holds every vanilla and mod-registered
     * mapping in its keyMappings array.
     */
    List<KeyMapping> keyMappings() {
        return List.of(f_92085_, f_92086_, f_92087_, f_92088_, f_92089_, f_92090_, f_92091_, f_92095_, f_92096_);
    }
}
