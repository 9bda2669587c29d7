// Stand-in for Pehkui (entity scale): only the scale types galaxy reflects on.
package virtuoel.pehkui.api;

public final class ScaleTypes {
    public static final ScaleType BASE = new ScaleType();
    public static final ScaleType WIDTH = new ScaleType();
    public static final ScaleType HEIGHT = new ScaleType();
    public static final ScaleType MOTION = new ScaleType();

    private ScaleTypes() {}
}
