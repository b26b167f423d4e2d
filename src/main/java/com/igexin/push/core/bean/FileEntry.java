package com.igexin.push.core.bean;

/**
 * One stored entry: the name of its file under CoreState.fileDir.
 */
public class FileEntry {

    private final String fileName;

    public FileEntry(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
