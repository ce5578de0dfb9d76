/*
 * Single-method callback that passes one command string to its implementer.
 */
package com.lorvivik.shanlingcontroller.services;

public interface NotificationListener {
    public void notificationCommand(String command);
}
