package stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Stand-in code: the framing that the two stand-in servers and their client stand-ins share. A frame
 * is an int count, then each string as an int byte length and its UTF-8 bytes (null is sent as "").
 */
public final class Frames {
    private Frames() {
    }

    public static void write(DataOutputStream out, List<String> strings) throws IOException {
        out.writeInt(strings.size());
        for (String s : strings) {
            byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
            out.writeInt(b.length);
            out.write(b);
        }
        out.flush();
    }

    public static String[] read(DataInputStream in) throws IOException {
        String[] strings = new String[in.readInt()];
        for (int i = 0; i < strings.length; i++) {
            byte[] b = new byte[in.readInt()];
            in.readFully(b);
            strings[i] = new String(b, StandardCharsets.UTF_8);
        }
        return strings;
    }
}
