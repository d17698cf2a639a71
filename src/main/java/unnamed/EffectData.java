package unnamed;

public final class EffectData {

    public String name;
    // [effect][frame] = particle offsets x, y, x, y...
    public short[][][] data;

    public final void setName(String name) {
        this.name = name;
    }

    public final void setData(short[][][] data) {
        this.data = data;
    }
}
