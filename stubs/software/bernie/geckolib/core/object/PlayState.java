// Stand-in for GeckoLib (host library): only what galaxy calls.
package software.bernie.geckolib.core.object;

public enum PlayState {
    CONTINUE,
    STOP
}
