/*
 * One static flag, false at start; a service-launched lock screen sets it true on unlocking.
 */
package app.lock.app;

/**
 * Holds the flag that the lock screen sets when a locked app has been unlocked. The service that
 * watches windows and reads it is not part of this project.
 */
public class ServiceWindowChangeDetecting {

    public static boolean appUnlocked = false;
}
