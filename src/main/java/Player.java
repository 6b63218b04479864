/**
 * A footballer of a squad. Slots 0 to 10 of a side are on the pitch, 11 to 15 on the bench.
 */
public final class Player {
    public String name;
    // side 0 or 1
    public int team;
    // squad slot: 0 is the keeper, 11 and up the bench
    public int number;
    public boolean inactive;
    public Player partner;
    // 0 none, 1 bench player linked to come on, 2 field player linked to go off
    public int linkRole;
    // position class: 1 keeper
    public int tier;
    // five radar values 0 to 15, [5] the keeper value
    public byte[] stats = new byte[6];
    public int abilityMask;
    public byte statusFlags;
}
