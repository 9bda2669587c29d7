// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package com.mojang.blaze3d.audio;

public class Channel {
    private boolean paused;
    private boolean stopped;

    public void m_83677_() {
        if (!stopped) paused = true;
    }

    public void m_83678_() {
        paused = false;
    }

    public void m_83679_() {
        stopped = true;
        paused = false;
    }
}
