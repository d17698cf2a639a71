package unnamed;

// The career: money, the area and the race in it
public final class GameWorld {

    public int money;
    public int area;
    public int race;
    public boolean ready;

    public final void init() {
        money = RaceGame.getInstance().appData[0][0];
        area = 0;
        race = 0;
        ready = false;
    }

    public final void reset() {
        init();
        RaceGame.getInstance().needsReload = false;
    }
}
