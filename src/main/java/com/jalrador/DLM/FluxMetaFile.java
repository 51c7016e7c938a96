/*
 * Loads a meta file into five string fields, with action readable through action(). read returns
 * an object even when the file could not be read, leaving the fields empty in that case.
 */
package com.jalrador.DLM;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

// A USB meta file (.flxi) holds "key=value" lines: id, title, type, file and action.
public class FluxMetaFile {
    String action = "";
    String contentID = "";
    String title = "";
    String type = "";
    String file = "";

    public FluxMetaFile() {
    }

    static FluxMetaFile read(File path) {
        FluxMetaFile meta = new FluxMetaFile();
        meta.fill(path);
        return meta;
    }

    boolean fill(File path) {
        // Resetting first means a refill never keeps values from an earlier file.
        action = contentID = title = type = file = "";
        try {
            for (String line : Files.readAllLines(path.toPath(), StandardCharsets.UTF_8)) {
                int eq = line.indexOf('=');
                // A line without "=" gives an empty key and is ignored. Values are trimmed, and
                // for a repeated key the last value wins.
                String key = eq < 0 ? "" : line.substring(0, eq).trim();
                String value = eq < 0 ? "" : line.substring(eq + 1).trim();
                switch (key) {
                    case "id": contentID = value; break;
                    case "title": title = value; break;
                    case "type": type = value; break;
                    case "file": file = value; break;
                    case "action": action = value; break;
                    default: break;
                }
            }
            return true;
        } catch (IOException e) {
            // After a read error every field stays empty; read ignores this result.
            return false;
        }
    }

    public String action() {
        return action;
    }
}
