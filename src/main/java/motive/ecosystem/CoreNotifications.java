package motive.ecosystem;

/**
 * Marks a service that posts the core notifications (named "Term.Added", "Term.Loaded" and so on).
 */
public interface CoreNotifications {
}
