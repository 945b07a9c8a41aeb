package com.torbedor.iReader.app;

/**
 * The server's addresses. The base URL is a setting: the system property "langyread.server"
 * (the README's start command and the tests point it at stubs/server).
 */
public class URL {

    public static final String URL_BASE_PHP = System.getProperty("langyread.server", "http://127.0.0.1:8777");
}
