package app.pelvivex.http.entity;

/**
 * Printer setting of a device login; no field is read in the app yet.
 */
public class LoginPrint {
}
