package com.syvolin.base.event;

/**
 * Posted when the current page changes, after its name (or URL) has been stored under
 * KEY_CONST_CHATBOT_CLASS_NAME (or KEY_CONST_CHATBOT_URL), so listeners can re-check
 * ChatbotUtils.isChatbotEnabled(). It carries no data.
 */
public class ChatbotSwitchEvent {
}
