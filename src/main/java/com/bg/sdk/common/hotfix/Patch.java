package com.bg.sdk.common.hotfix;

/** A hot-fix patch (Gson): its md5 and its file (download URL from the server, local path once stored). */
public class Patch {
    private String md5;
    private String file;

    public String getMd5() {
        return md5;
    }

    public Patch setMd5(String md5) {
        this.md5 = md5;
        return this;
    }

    public String getFile() {
        return file;
    }

    public Patch setFile(String file) {
        this.file = file;
        return this;
    }
}
