/*
 * Adds nothing and inherits all behaviour from NotificationService.
 */
package robj.floating.notifications.services;

public class NotificationServiceJB extends NotificationService {}
