/*
 * Insertion-ordered map from key to FileEntry, which EntryParser fills and reads.
 */
package com.igexin.push.core.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stored entries, by key.
 */
public class FileEntries {

    private final Map<String, FileEntry> entries = new LinkedHashMap<>();

    /**
     * Returns the live map, so callers change it directly.
     */
    public Map<String, FileEntry> getEntries() {
        return entries;
    }
}
