// Stand-in for the QCloud TTS SDK's long-text splitter (the SDK is not served): cuts the text
// after sentence marks into lines of at most 150 characters and hands them out in order.
package com.tencent.qcloudtts.LongTextTTS;

import java.util.ArrayList;
import java.util.List;

public class AudioText {
    private static final int MAX = 150;
    private final List<String> lines = new ArrayList<>();
    private int pos;

    public AudioText(String text) {
        StringBuilder line = new StringBuilder();
        String s = text == null ? "" : text;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            line.append(c);
            if ("。！？；!?;\n".indexOf(c) >= 0 || line.length() >= MAX) flush(line);
        }
        flush(line);
    }

    private void flush(StringBuilder line) {
        String l = line.toString().trim();
        if (!l.isEmpty()) lines.add(l);
        line.setLength(0);
    }

    /** The next line, or null when all have been taken. */
    public synchronized String nextLine() {
        return pos < lines.size() ? lines.get(pos++) : null;
    }

    /** Steps back one line, so that the line last taken is taken again. */
    public synchronized void setPos() {
        if (pos > 0) pos--;
    }

    /** True once the last line has been taken. */
    public synchronized boolean isLastLine() {
        return pos >= lines.size();
    }
}
