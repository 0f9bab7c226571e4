package com.syvolin.base.event;

/**
 * Posted when a chatbot entry was used; the main screen reports its key to the statistics.
 */
public class ChatbotKeyEvent {
    private final String key;

    public ChatbotKeyEvent(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
