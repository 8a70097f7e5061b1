import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * Build-time generator of the game's data: the packs /unnamed/r&lt;N&gt;, the string pack /unnamed/l0_0,
 * the settings table /unnamed/p and the PNG files read by absolute path.
 * Usage: java Gen &lt;output root&gt; &lt;folder of the *.txt string files&gt;
 */
public class Gen {

    /** Settings table p: index (1..25) and value. 6 shows the main menu's extra item; 10-12 (trial) and 16 (cheat) stay off. */
    static final Object[][] SETTINGS = {
        {6, "1"},
    };

    public static void main(String[] args) throws IOException {
        File out = new File(args[0]);
        File in = new File(args[1]);

        TreeMap<Integer, byte[]> res = new TreeMap<>();
        add(res, "Art", Art::addTo);
        add(res, "Sound", Sound::addTo);
        add(res, "MenuScript", MenuScript::addTo);
        add(res, "Levels", Levels::addTo);

        // one pack per file number N, ids (N << 16) | entry
        TreeMap<Integer, TreeMap<Integer, byte[]>> packs = new TreeMap<>();
        for (Map.Entry<Integer, byte[]> e : res.entrySet()) {
            packs.computeIfAbsent(e.getKey() >>> 16, k -> new TreeMap<>()).put(e.getKey() & 0xFFFF, e.getValue());
        }
        for (Map.Entry<Integer, TreeMap<Integer, byte[]>> p : packs.entrySet()) {
            write(new File(out, "unnamed/r" + p.getKey()), pack(p.getValue(), new byte[0]));
        }

        write(new File(out, "unnamed/l0_0"), pack(readStrings(in), utf("")));

        ByteArrayOutputStream settings = new ByteArrayOutputStream();
        for (Object[] s : SETTINGS) {
            settings.write((Integer) s[0]);
            settings.write(utf((String) s[1]));
        }
        write(new File(out, "unnamed/p"), settings.toByteArray());

        for (Map.Entry<String, byte[]> png : Art.pngFiles().entrySet()) {
            write(new File(out, png.getKey()), png.getValue());
        }
    }

    interface Source {
        void addTo(Map<Integer, byte[]> res);
    }

    /** Adds one source's resources; an id given twice is an error. */
    static void add(Map<Integer, byte[]> res, String name, Source source) {
        TreeMap<Integer, byte[]> part = new TreeMap<>();
        source.addTo(part);
        for (Map.Entry<Integer, byte[]> e : part.entrySet()) {
            if (res.put(e.getKey(), e.getValue()) != null) {
                throw new IllegalStateException(name + ": resource " + e.getKey() + " is defined twice");
            }
        }
    }

    /**
     * Pack layout (all big-endian): u32 total length, u32 entry count C, C x u32 absolute offset, data.
     * Entries 0..highest; a missing entry gets the given filler.
     */
    static byte[] pack(TreeMap<Integer, byte[]> entries, byte[] filler) throws IOException {
        int count = entries.isEmpty() ? 0 : entries.lastKey() + 1;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int[] offsets = new int[count];
        int header = 8 + 4 * count;
        for (int i = 0; i < count; i++) {
            offsets[i] = header + data.size();
            data.write(entries.getOrDefault(i, filler));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bytes);
        o.writeInt(header + data.size());
        o.writeInt(count);
        for (int off : offsets) {
            o.writeInt(off);
        }
        data.writeTo(o);
        return bytes.toByteArray();
    }

    /** Reads every *.txt file of the folder: lines "id TAB text"; '#' lines and blank lines are skipped. */
    static TreeMap<Integer, byte[]> readStrings(File dir) throws IOException {
        File[] files = dir.listFiles((d, n) -> n.endsWith(".txt"));
        Arrays.sort(files);
        TreeMap<Integer, byte[]> strings = new TreeMap<>();
        for (File f : files) {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                int tab = line.indexOf('\t');
                if (tab < 0) {
                    throw new IllegalStateException(f.getName() + ": no TAB in line: " + line);
                }
                int id = Integer.parseInt(line.substring(0, tab).trim());
                if (strings.put(id, utf(line.substring(tab + 1))) != null) {
                    throw new IllegalStateException(f.getName() + ": string " + id + " is defined twice");
                }
            }
        }
        return strings;
    }

    /** One readUTF record: u16 length + modified UTF-8. */
    static byte[] utf(String s) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            new DataOutputStream(b).writeUTF(s);
            return b.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void write(File f, byte[] data) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
    }
}
