/*
 * Converts between a JSON object of key-to-file-name strings and FileEntries, with one entry per
 * key; writing keeps the map's insertion order.
 */
package com.igexin.push.core.handler;

import com.igexin.push.core.bean.FileEntries;
import com.igexin.push.core.bean.FileEntry;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Turns entries into JSON and back; the JSON maps each key to its file name, as in
 * {"key":"fileName"}.
 */
public class EntryParser {

    private static final EntryParser instance = new EntryParser();

    public static EntryParser getInstance() {
        return instance;
    }

    public FileEntries parse(JSONObject json) {
        FileEntries fileEntries = new FileEntries();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A value that is not a string, such as a number, is stored as its text.
            fileEntries.getEntries().put(key, new FileEntry(json.optString(key)));
        }
        return fileEntries;
    }

    public String toJsonString(FileEntries fileEntries) {
        // LinkedHashMap keeps the keys in the entries' order when they reach the JSON.
        Map<String, String> fileNames = new LinkedHashMap<>();
        for (Map.Entry<String, FileEntry> entry : fileEntries.getEntries().entrySet()) {
            fileNames.put(entry.getKey(), entry.getValue().getFileName());
        }
        return new JSONObject(fileNames).toString();
    }
}
