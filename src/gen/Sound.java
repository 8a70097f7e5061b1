import java.io.ByteArrayOutputStream;
import java.util.Map;

/** Tiny placeholder sounds: a short MIDI tune per music or sound id, and one WAV (65653, played as audio/wav). */
class Sound {

    /** id, then MIDI program, then pairs of (note, length in 1/8 beats); note 0 is a rest. */
    static final int[][] TUNES = {
        {65648, 73, 60, 4, 64, 4, 67, 4, 72, 8},      // intro, tutorial and help pages
        {65649, 0, 67, 4, 64, 4, 60, 4, 64, 4, 67, 8}, // menu music (looped)
        {65650, 115, 84, 1},                          // sound toggle blip (once)
        {65651, 32, 48, 4, 0, 4, 55, 4, 0, 4},        // level music (looped)
        {65652, 56, 72, 2, 76, 2, 79, 2, 84, 8},      // level won (looped)
    };

    static void addTo(Map<Integer, byte[]> res) {
        for (int[] t : TUNES) {
            res.put(t[0], midi(t));
        }
        res.put(65653, wav());
    }

    /** Standard MIDI file, format 0, one track, 96 ticks per beat (default tempo 120). */
    static byte[] midi(int[] tune) {
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        track.write(new byte[] {0, (byte) 0xC0, (byte) tune[1]}, 0, 3);
        int wait = 0;
        for (int i = 2; i < tune.length; i += 2) {
            int ticks = tune[i + 1] * 12;
            if (tune[i] == 0) {
                wait += ticks;
                continue;
            }
            varLen(track, wait);
            track.write(0x90);
            track.write(tune[i]);
            track.write(100);
            varLen(track, ticks);
            track.write(0x80);
            track.write(tune[i]);
            track.write(0);
            wait = 0;
        }
        varLen(track, wait);
        track.write(new byte[] {(byte) 0xFF, 0x2F, 0}, 0, 3);

        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.writeBytes(new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96});
        b.writeBytes(new byte[] {'M', 'T', 'r', 'k'});
        int32(b, track.size(), false);
        b.writeBytes(track.toByteArray());
        return b.toByteArray();
    }

    static void varLen(ByteArrayOutputStream b, int v) {
        if (v >= 0x80) {
            varLen7(b, v >> 7);
        }
        b.write(v & 0x7F);
    }

    static void varLen7(ByteArrayOutputStream b, int v) {
        if (v >= 0x80) {
            varLen7(b, v >> 7);
        }
        b.write(0x80 | (v & 0x7F));
    }

    /** 0.1 s of a soft square beep, 8 kHz, 8-bit mono PCM. */
    static byte[] wav() {
        int n = 800;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.writeBytes(new byte[] {'R', 'I', 'F', 'F'});
        int32(b, 36 + n, true);
        b.writeBytes(new byte[] {'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
        int32(b, 16, true);
        int16(b, 1);          // PCM
        int16(b, 1);          // mono
        int32(b, 8000, true); // sample rate
        int32(b, 8000, true); // byte rate
        int16(b, 1);          // block align
        int16(b, 8);          // bits per sample
        b.writeBytes(new byte[] {'d', 'a', 't', 'a'});
        int32(b, n, true);
        for (int i = 0; i < n; i++) {
            b.write((i / 8) % 2 == 0 ? 0x90 : 0x70);
        }
        return b.toByteArray();
    }

    static void int32(ByteArrayOutputStream b, int v, boolean littleEndian) {
        for (int i = 0; i < 4; i++) {
            b.write(v >>> (littleEndian ? 8 * i : 24 - 8 * i));
        }
    }

    static void int16(ByteArrayOutputStream b, int v) {
        b.write(v);
        b.write(v >>> 8);
    }
}
