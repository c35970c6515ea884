/*
 * Mutable base address; request URLs are built by appending a path to it.
 */
package app.config;

public final class ApiConfig {
    public static String baseUrl = "https://developer-api.example/";
}
