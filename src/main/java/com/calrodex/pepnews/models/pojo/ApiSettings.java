package com.calrodex.pepnews.models.pojo;

/**
 * The API's own settings, sent with each news answer: whether the API serves the app, and if not,
 * the message and optional button to show instead.
 */
public class ApiSettings {

    public boolean enabled;
    public String errorMessage;
    public String errorButtonText;
    public String errorButtonActionUrl;

    public boolean getEnabled() {
        return enabled;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorButtonText() {
        return errorButtonText;
    }

    public String getErrorButtonActionUrl() {
        return errorButtonActionUrl;
    }
}
