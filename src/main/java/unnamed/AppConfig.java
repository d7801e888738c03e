/*
 * Static state shared across the program: platform identifiers used in the HTTP User-Agent, the
 * server address and request paths, the session table, the vehicle flag, fuel types and input
 * options.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Datos de configuración de la applicación.
 */
public final class AppConfig {
    public static String midletVersion = null;
    public static String platformName = null;
    public static String configurationName = null;
    public static String profileName = null;

    public static String baseUrl = "https://fuel-sync.example";
    public static String addFillPath = "/fills/j2meAdd.xml";
    public static String loginPath = "/users/j2meLogin.xml";

    /**
     * FuelDataStore.loadConfig fills this table with keys such as userID, vehicleID and
     * utilizationIsTime, and saveConfig writes them back.
     */
    public static Hashtable session = new Hashtable();
    public static boolean hasVehicle = false;
    public static Hashtable fuelTypes = new Hashtable();
    public static Hashtable inputOptions = new Hashtable();

    /**
     * Each display label maps to a one-letter code, so callers look up the code by its label.
     */
    public static void initInputOptions() {
        inputOptions.put("Utilización y Carga de Combustible", "A");
        inputOptions.put("Unicamente Utilización", "B");
        inputOptions.put("Unicamente Carga de Combustible", "C");
    }
}
