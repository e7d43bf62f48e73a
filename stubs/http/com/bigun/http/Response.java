// Small working replacement of the outside com.bigun.http library.
package com.bigun.http;

public class Response {
    public int responseCode;
    public String result;

    public Response(int responseCode, String result) {
        this.responseCode = responseCode;
        this.result = result;
    }
}
