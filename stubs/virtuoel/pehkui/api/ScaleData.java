// Stand-in for Pehkui (entity scale): an entity's scale of one type, 1 by default.
package virtuoel.pehkui.api;

public final class ScaleData {
    private float scale = 1.0F;

    ScaleData() {}

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void resetScale() {
        scale = 1.0F;
    }
}
