package com.galvivo.impl.authv4;

/**
 * Requests to the AuthV4 server.
 */
public class AuthV4Network {

    public static Object checkNull(String value) {
        return null;
    }
}
