/**
 * Prepares the default team layout the engine uses when a side has no formation.
 */
public final class Preloader {
    public Preloader() {
        // 4-4-2 as 11 x (dx, dy, tier), drawn as ListScreen.drawFormation draws a formation:
        // dx runs from the own goal (-) to the opponent's (+), dy across the pitch
        Match.defaultFormation = new int[] {
            -44, 0, 1,
            -28, -20, 2, -30, -7, 2, -30, 7, 2, -28, 20, 2,
            -10, -21, 3, -12, -7, 3, -12, 7, 3, -10, 21, 3,
            10, -8, 4, 10, 8, 4};
    }
}
