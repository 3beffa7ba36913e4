package app.pelvivex.http.entity;

/**
 * One entry of the food menu list; no field is read in the app yet.
 */
public class FoodMenu {
}
