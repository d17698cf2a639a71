package unnamed;

// The shop's test drive: a free drive, mode 3, left back to the shop
public final class ShopScene extends RaceScene {
}
