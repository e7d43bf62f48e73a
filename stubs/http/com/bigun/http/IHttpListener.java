// Small working replacement of the outside com.bigun.http library.
package com.bigun.http;

public interface IHttpListener {
    void onSuccess(Response response);

    void onFailure(Exception e, int responseCode);
}
