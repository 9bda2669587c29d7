// Stand-in for Mojang authlib (host library): only what galaxy calls.
package com.mojang.authlib.minecraft;

public class MinecraftProfileTexture {
    public enum Type { SKIN, CAPE, ELYTRA }
}
