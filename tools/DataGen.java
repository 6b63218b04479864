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
    }

    static void write(String name, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(OUT + name);
        out.write(data);
        out.close();
    }
}
