/*
 * Reads text resources and parses their comma-separated numbers into short tables through one
 * shared instance. open reads name.ext into lines. For 2d it builds one row per line in shorts2d;
 * for 3d it splits the lines at blank lines into shorts3d. readObjects parses the same lines, so
 * it must follow a successful open. close drops the lines and both tables.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class ResourceArchive {

    private static ResourceArchive instance = null;

    public short[][] shorts2d;
    public short[][][] shorts3d;
    private String[] lines;

    public static final ResourceArchive getInstance() {
        if (instance == null) {
            instance = new ResourceArchive();
        }
        return instance;
    }

    // ─── Reading ──────────────────────────────────────────────

    public static final String[] readLines(String path) {
        InputStream in = ResourceArchive.class.getResourceAsStream(path);
        // Returns null when the resource is missing or cannot be read, so callers must check.
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b = in.read(); b >= 0; b = in.read()) {
                out.write(b);
            }
            in.close();
            // Trimming means trailing newlines add no empty last line.
            return split(new String(out.toByteArray(), "UTF-8").trim(), '\n');
        } catch (IOException e) {
            GameCanvasBase.logError(e, path);
            return null;
        }
    }

    public static final String[] split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        // Each separator closes one part, so n separators give n+1 parts; "1,,2" gives "1", "" and
        // "2".
        for (int end = text.indexOf(separator); end >= 0; end = text.indexOf(separator, start)) {
            parts.addElement(text.substring(start, end));
            start = end + 1;
        }
        // Takes the text after the last separator, which is empty if the text ends with one.
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public final boolean open(String name, String ext) {
        lines = readLines(new StringBuffer().append(name).append('.').append(ext).toString());
        if (lines == null) {
            return false;
        }
        // Any other extension only keeps the lines, for readObjects.
        if ("2d".equals(ext)) {
            shorts2d = table(0, lines.length);
        } else if ("3d".equals(ext)) {
            Vector tables = new Vector();
            int start = 0;
            // Runs one past the end so the last block is closed without a trailing blank line;
            // three lines, a blank line, then two lines give tables of 3 and 2 rows.
            for (int i = 0; i <= lines.length; i++) {
                if (i == lines.length || lines[i].length() == 0) {
                    tables.addElement(table(start, i));
                    start = i + 1;
                }
            }
            shorts3d = new short[tables.size()][][];
            tables.copyInto(shorts3d);
        }
        return true;
    }

    private short[][] table(int from, int to) {
        short[][] rows = new short[to - from][];
        for (int i = from; i < to; i++) {
            String[] fields = split(lines[i], ',');
            rows[i - from] = new short[fields.length];
            for (int j = 0; j < fields.length; j++) {
                // A field that is not a plain short throws NumberFormatException out of open.
                rows[i - from][j] = Short.parseShort(fields[j]);
            }
        }
        return rows;
    }

    public final Object[][] readObjects() {
        Object[][] rows = new Object[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            String[] fields = split(lines[i], ',');
            rows[i] = new Object[fields.length];
            for (int j = 0; j < fields.length; j++) {
                try {
                    // A field becomes an Integer if it parses, otherwise it stays as its raw
                    // string, so a row can mix both.
                    rows[i][j] = new Integer(Integer.parseInt(fields[j]));
                } catch (NumberFormatException e) {
                    rows[i][j] = fields[j];
                }
            }
        }
        return rows;
    }

    public final void close() {
        lines = null;
        shorts2d = null;
        shorts3d = null;
    }
}
