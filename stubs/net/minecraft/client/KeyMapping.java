// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private final int key;
    private final boolean mouse;
    private boolean isDown;

    /**
     * Drops the category; the real constructor keeps it and adds the mapping to KeyMapping's
     * static registries.
     */
    public KeyMapping(String name, int key, String category) {
        this(name, key, false);
    }

    KeyMapping(String name, int key, boolean mouse) {
        this.name = name;
        this.key = key;
        this.mouse = mouse;
    }

    boolean matches(int code, boolean mouseButton) {
        return key == code && mouse == mouseButton;
    }

    public boolean m_90857_() {
        return isDown;
    }

    public void m_7249_(boolean down) {
        isDown = down;
    }

    @Override
    public String toString() {
        return name;
    }
}
