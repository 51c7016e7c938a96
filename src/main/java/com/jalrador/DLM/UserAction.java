/*
 * An immutable request for the user to act: an action type, a message and a URL, set once at
 * construction.
 */
package com.jalrador.DLM;

public class UserAction {
    public enum ActionType { ACTION_NONE, ACTION_REGISTER_DEVICE, ACTION_LOGIN, ACTION_REAUTH, ACTION_CLOUD_REFRESH, ACTION_UPDATE_REQUIRED, ACTION_REQUEST_LOGIN, ACTION_REQUEST_SIGNUP }

    final ActionType type;
    final String message;
    final String url;

    UserAction(ActionType type, String message, String url) {
        this.type = type;
        this.message = message;
        this.url = url;
    }

    public ActionType type() { return type; }
    public String message() { return message; }
    public String url() { return url; }
}
