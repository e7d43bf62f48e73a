// Small working replacement of the outside com.bigun.http library.
package com.bigun.http;

public enum RequestType {
    JSON, FileUpload, Download
}
