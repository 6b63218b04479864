import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the binary data files into src/main/resources under the names the program opens.
 * Run from the project root: java tools/DataGen.java
 * Every block is exactly as long as the slot the program reads it from.
 */
public final class DataGen {
    static final String OUT = "src/main/resources/";

    public static void main(String[] args) throws Exception {
        writeArt();
        writeTeams();
    }

    // "/0" (fonts, music segments, title backdrop), "/j" (menu pieces), "/n" (badge strip)
    static void writeArt() throws IOException {
    }

    // "/o" (teams) and "/p" (players and names)
    static void writeTeams() throws IOException {
        // "/o": 8-byte header (team count, categories, teams per category), then 96 teams of 148
        // bytes (layout in Game, "teams and squads"); "/p": 5 bytes, then the names, each at a
        // position p that Game reads at p + 5 as a 16-bit length and modified UTF-8.
        java.util.Random rnd = new java.util.Random(7);
        String[] a = {"Bar", "Cal", "Dun", "Ell", "Fen", "Gar", "Hol", "Kes", "Lin", "Mor", "Nor", "Pel", "Quin", "Ros", "Sel", "Tor", "Ven", "Wes"};
        String[] b = {"ton", "by", "ford", "mere", "ham", "wick", "stead", "brook", "dale", "field", "gate", "well"};
        String[] first = {"A.", "B.", "C.", "D.", "E.", "F.", "G.", "H.", "J.", "K.", "L.", "M.", "N.", "P.", "R.", "S.", "T."};
        String[] last = {"Abel", "Brand", "Carro", "Dorn", "Evers", "Falk", "Grell", "Hask", "Ivel", "Jorn", "Kemp", "Lodd", "Marr", "Nask", "Orne", "Pell", "Quist", "Rudd", "Sorn", "Tull", "Vast", "Wenn"};
        int teams = 96;
        byte[] o = new byte[23010];
        byte[] p = new byte[27514];
        o[1] = (byte) teams;
        o[2] = 6;
        o[3] = 16;
        // names go to p one after another; put() returns the position Game reads them from
        class Names {
            int at = 5;

            int put(String s) {
                p[at] = (byte) (s.length() >> 8);
                p[at + 1] = (byte) s.length();
                for (int i = 0; i < s.length(); i++) {
                    p[at + 2 + i] = (byte) s.charAt(i);
                }
                at += 2 + s.length();
                return at - s.length() - 7;
            }

            void put16(int pos, String s) {
                int v = put(s);
                o[pos] = (byte) (v >> 8);
                o[pos + 1] = (byte) v;
            }
        }
        Names names = new Names();
        java.util.Set<String> used = new java.util.HashSet<>();
        int[] kinds = {1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 1, 2, 3, 3, 4};
        for (int i = 0; i < teams; i++) {
            int t = 8 + 148 * i;
            String name;
            do {
                name = a[rnd.nextInt(a.length)] + b[rnd.nextInt(b.length)];
            } while (!used.add(name));
            o[t] = (byte) i;
            o[t + 1] = (byte) (i / 16);
            names.put16(t + 2, name);
            names.put16(t + 4, name.substring(0, 3).toUpperCase());
            for (int c = 0; c < 12; c++) {
                o[t + 6 + c] = (byte) rnd.nextInt(256);
            }
            // stronger teams first in each category
            int level = 12 - (i % 16) / 2;
            int stats = 0;
            for (int s = 0; s < 5; s++) {
                stats |= Math.max(1, Math.min(15, level + rnd.nextInt(5) - 2)) << (s * 4);
            }
            o[t + 18] = (byte) (stats >> 16);
            o[t + 19] = (byte) (stats >> 8);
            o[t + 20] = (byte) stats;
            o[t + 21] = (byte) (rnd.nextInt(10) << 2 | rnd.nextInt(2));
            for (int k = 0; k < 16; k++) {
                for (int s = 0; s < 3; s++) {
                    o[t + 22 + k * 3 + s] = (byte) (Math.max(1, Math.min(15, level + rnd.nextInt(7) - 3)) << 4 | Math.max(1, Math.min(15, level + rnd.nextInt(7) - 3)));
                }
                o[t + 70 + k] = (byte) (16 << rnd.nextInt(4) | (rnd.nextInt(3) == 0 ? 16 << rnd.nextInt(4) : 0) | kinds[k]);
                names.put16(t + 116 + 2 * k, first[rnd.nextInt(first.length)] + " " + last[rnd.nextInt(last.length)]);
            }
        }
        write("o", o);
        write("p", p);
    }

    static void write(String name, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(OUT + name);
        out.write(data);
        out.close();
    }
}
