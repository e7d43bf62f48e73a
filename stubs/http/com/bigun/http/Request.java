// Small working replacement of the outside com.bigun.http library.
package com.bigun.http;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Request {
    Map<String, String> params = new HashMap<>();
    boolean encode;
    int readTimeOut = 15000;
    RequestType requestType = RequestType.JSON;
    String url;
    List<File> files = new ArrayList<>();
    String fileKey = "file";
    String method;
    String downloadFilePath;

    public static Request create() {
        return new Request();
    }

    public Request setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public Request setEncode(boolean encode) {
        this.encode = encode;
        return this;
    }

    public Request setReadTimeOut(int readTimeOut) {
        this.readTimeOut = readTimeOut;
        return this;
    }

    public Request setRequestType(RequestType requestType) {
        this.requestType = requestType;
        return this;
    }

    public Request setUrl(String url) {
        this.url = url;
        return this;
    }

    public Request setFiles(List<File> files) {
        this.files = files;
        return this;
    }

    public Request setFileKey(String fileKey) {
        this.fileKey = fileKey;
        return this;
    }

    public Request setMethod(String method) {
        this.method = method;
        return this;
    }

    public Request setDownloadFilePath(String downloadFilePath) {
        this.downloadFilePath = downloadFilePath;
        return this;
    }
}
