/*
 * Request methods; HttpRequest.run sends POST for POST and GET otherwise.
 */
package com.rennebex.psmonthlygames.httpRequest;

public enum HttpMethod {
    GET,
    POST
}
