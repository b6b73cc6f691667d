/*
 * Declares an empty class with no fields or methods.
 */
package com.braribex.mytot.services.notifications.notification.app_to_user;

public class PollingNotification {
}
