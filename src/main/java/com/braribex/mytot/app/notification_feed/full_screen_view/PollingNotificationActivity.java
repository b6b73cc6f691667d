/*
 * Declares a class with no members, base type or behaviour.
 */
package com.braribex.mytot.app.notification_feed.full_screen_view;

public class PollingNotificationActivity {
}
