package com.selveno.call_a_com.eventbusclass;

/**
 * Posted on EventBus by MainFragment when a chat or group message arrives; the chat and group
 * lists reload on it. It carries no data.
 */
public class NotificationEvent {
}
