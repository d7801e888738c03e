/*
 * Stores fill entries, per-vehicle remembered values, the session configuration and fuel types in
 * MIDP record stores, and prepares fill data for upload. The constructor reads the configuration
 * record into AppConfig.session. If a vehicleID is present, it loads fuel types and opens the fill
 * and vars stores whose names end with that ID. Fill data moves between fieldValues and fill
 * records through saveFill and loadFill. rewindRecords must run before hasNextRecord and
 * nextRecord, which walk fills in comparator order and load each into fieldValues. buildFormParams
 * turns the loaded fields into name/value rows, and deleteCurrentRecord removes the fill last
 * returned by nextRecord.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Manejador de Registros. Maneja suscesos como activar registros para agregar, actualizar valores, eliminar, etc.
 */
public final class FuelDataStore implements RecordComparator {
    /**
     * Per-vehicle store of fill records; it stays null until openVehicleStores opens it, so every
     * fill method depends on a vehicle being selected.
     */
    private RecordStore fillStore = null;
    /**
     * Holds a single record with id 1: saveVars adds it when the store is empty and overwrites it
     * afterwards, and loadVars reads it.
     */
    private RecordStore varsStore = null;
    private RecordStore configStore = null;
    private RecordStore fuelTypesStore = null;
    /**
     * rewindRecords creates this lazily, with this class as the comparator; loadVehicleData sets
     * it back to null so the next rewind builds a fresh enumeration.
     */
    private RecordEnumeration recordEnumeration = null;
    /**
     * One store shared by all vehicles, unlike the fill and vars stores, whose names carry the
     * vehicle ID.
     */
    private String fuelTypesStoreName = "motor0FuelTypes";
    /**
     * Id of the fill last returned by nextRecord, or -1 after a rewind or a failed step;
     * deleteCurrentRecord acts on it.
     */
    private int currentRecordId = -1;

    /**
     * Fifteen rows of {parameter name, value}, one per upload field, filled by buildFormParams.
     */
    public String[][] formFields = new String[15][2];
    /**
     * Form data keyed by field name: the three date parts are Integer and every other field is a
     * String. saveFill reads these keys and loadFill rewrites them.
     */
    public Hashtable fieldValues = new Hashtable();
    public String utilization = "";
    public String utilizationHour = "";
    public String utilizationMin = "";
    public String unitCost = "";
    /**
     * Chooses between an hour/minute pair and a single utilization value. saveFill, loadFill,
     * loadVars, saveVars and buildFormParams all branch on it, so the record layout depends on it.
     */
    public boolean utilizationIsTime = false;

    public FuelDataStore() {
        // listRecordStores returns null when the suite has no stores yet, so a first run skips
        // loading and leaves hasVehicle false.
        String[] storeNames = RecordStore.listRecordStores();
        if (storeNames != null) {
            // The config store must be opened and loaded before the vehicleID check, because
            // loadConfig is what puts vehicleID into the session.
            openConfStore();
            loadConfig();
            if (AppConfig.session.get("vehicleID") != null) {
                AppConfig.hasVehicle = true;
                loadFuelTypes();
                openVehicleStores();
            } else {
                AppConfig.hasVehicle = false;
            }
        } else {
            AppConfig.hasVehicle = false;
        }
    }

    public final void openVehicleStores() {
        // Store names end with the vehicle ID; for example, vehicleID 7 gives names ending in 7,
        // so each vehicle keeps its own fills and remembered values.
        String fillStoreName = "motor0Fill" + AppConfig.session.get("vehicleID");
        String varsStoreName = "motor0Vars" + AppConfig.session.get("vehicleID");
        try {
            // The true argument creates each store if it does not exist yet.
            fillStore = RecordStore.openRecordStore(fillStoreName, true);
            varsStore = RecordStore.openRecordStore(varsStoreName, true);
        } catch (RecordStoreFullException error) {
            error.printStackTrace();
        } catch (RecordStoreNotFoundException error) {
            error.printStackTrace();
        } catch (RecordStoreException error) {
            error.printStackTrace();
        }
        // Reads the flag that loadConfig put in the session. It must be set before loadVars,
        // because it decides how many strings that record holds.
        utilizationIsTime = ((Boolean) AppConfig.session.get("utilizationIsTime")).booleanValue();
        loadVars();
    }

    public final void openConfStore() {
        String storeName = "motor0Conf";
        try {
            configStore = RecordStore.openRecordStore(storeName, true);
        } catch (RecordStoreFullException error) {
            error.printStackTrace();
        } catch (RecordStoreNotFoundException error) {
            error.printStackTrace();
        } catch (RecordStoreException error) {
            error.printStackTrace();
        }
    }

    /**
     * Cargar tipos de combustibles al inicio.
     */
    private void loadFuelTypes() {
        try {
            // The store is opened only for this read and closed right after, so saveFuelTypes can
            // delete and recreate it by name.
            fuelTypesStore = RecordStore.openRecordStore(fuelTypesStoreName, true);
        } catch (RecordStoreFullException error) {
            error.printStackTrace();
        } catch (RecordStoreNotFoundException error) {
            error.printStackTrace();
        } catch (RecordStoreException error) {
            error.printStackTrace();
        }
        // Rebuilds AppConfig.fuelTypes from every record in the store.
        readFuelTypes();
        try {
            fuelTypesStore.closeRecordStore();
        } catch (RecordStoreNotOpenException error) {
            error.printStackTrace();
        } catch (RecordStoreException error) {
            error.printStackTrace();
        }
    }

    /**
     * Guarda el formulario de agregar Fill.
     * @param recordId Identificador del registro a editar (-1 se crea uno nuevo).
     * @return Flag de resultado
     */
    public final boolean saveFill(int recordId) {
        boolean result = false;
        byte[] record;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        DataOutputStream strOut = new DataOutputStream(outputStream);
        try {
            // Record layout: three ints (year, month, day), then either hour and minute or one
            // utilization string, then fuel type, amount, cost, unit cost, observation and input
            // option as UTF strings. loadFill reads the same order, so both methods must change
            // together.
            strOut.writeInt(((Integer) fieldValues.get("date_year")).intValue());
            strOut.writeInt(((Integer) fieldValues.get("date_month")).intValue());
            strOut.writeInt(((Integer) fieldValues.get("date_day")).intValue());
            // A record written in one utilization mode reads back correctly only in the same mode,
            // because the number of strings differs.
            if (utilizationIsTime) {
                strOut.writeUTF((String) fieldValues.get("utilizationFieldHour"));
                strOut.writeUTF((String) fieldValues.get("utilizationFieldMin"));
            } else {
                strOut.writeUTF((String) fieldValues.get("utilizationField"));
            }
            strOut.writeUTF((String) fieldValues.get("type_fuel"));
            strOut.writeUTF((String) fieldValues.get("amount"));
            strOut.writeUTF((String) fieldValues.get("cost"));
            strOut.writeUTF((String) fieldValues.get("unit_cost"));
            strOut.writeUTF((String) fieldValues.get("obs"));
            strOut.writeUTF((String) fieldValues.get("input_option"));
        } catch (IOException error) {
            error.printStackTrace();
        }
        record = outputStream.toByteArray();
        try {
            // A negative id appends a new record; any other id overwrites that record in place and
            // keeps its id.
            if (recordId < 0) {
                fillStore.addRecord(record, 0, record.length);
            } else {
                fillStore.setRecord(recordId, record, 0, record.length);
            }
            // True only once the record has reached the store.
            result = true;
        } catch (RecordStoreException error) {
            error.printStackTrace();
        }
        return result;
    }

    /**
     * Guarda la sesión del vehículo elegido y apunta el puntero de registros a su almacenamiento.
     */
    public final void loadVehicleData() {
        // Persists the current session, including the chosen vehicle, to the config record.
        saveConfig();
        // With the enumeration cleared, rewindRecords creates a new one over fillStore instead of
        // rebuilding the old one.
        recordEnumeration = null;
    }

    /**
     * Cargar las variables desde el almacenamiento (recuerda la utilización y las preferencias).
     */
    private void loadVars() {
        try {
            // Only record 1 is read; with an empty store the remembered values keep their
            // empty-string defaults.
            if (varsStore.getNumRecords() > 0) {
                int recordId = 1;
                byte[] varsRecord = varsStore.getRecord(recordId);
                ByteArrayInputStream inputStream = new ByteArrayInputStream(varsRecord);
                DataInputStream strIn = new DataInputStream(inputStream);
                // Must match saveVars: two strings in time mode or one otherwise, then the unit
                // cost.
                if (utilizationIsTime) {
                    utilizationHour = strIn.readUTF();
                    utilizationMin = strIn.readUTF();
                } else {
                    utilization = strIn.readUTF();
                }
                unitCost = strIn.readUTF();
            }
        } catch (EOFException error) {
            error.printStackTrace();
        } catch (IOException error) {
            error.printStackTrace();
        } catch (RecordStoreException error) {
            error.printStackTrace();
        }
    }

    /**
     * Guarda las variables (recuerda la utilización y las preferencias).
     */
    public final void saveVars() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        DataOutputStream strOut = new DataOutputStream(outputStream);
        try {
            if (utilizationIsTime) {
                strOut.writeUTF(utilizationHour);
                strOut.writeUTF(utilizationMin);
            } else {
                strOut.writeUTF(utilization);
            }
            strOut.writeUTF(unitCost);
        } catch (IOException error) {
            error.printStackTrace();
        }
        byte[] varsRecord = outputStream.toByteArray();
        try {
            // The first save adds the record, which gets id 1 in a new store; later saves
            // overwrite id 1, so the store never holds more than one record.
            if (varsStore.getNumRecords() < 1) {
                varsStore.addRecord(varsRecord, 0, varsRecord.length);
            } else {
                varsStore.setRecord(1, varsRecord, 0, varsRecord.length);
            }
        } catch (RecordStoreException error) {
            error.printStackTrace();
        }
    }

    /**
     * Carga la configuración de AppConfig desde el registro.
     */
    private void loadConfig() {
        try {
            // Clearing first means an empty config store leaves no vehicleID, so the constructor
            // treats the app as having no vehicle.
            AppConfig.session.clear();
            if (configStore.getNumRecords() > 0) {
                // Field order must match saveConfig: userID, userHash, the vehicle ID as an int,
                // vehicle name, utilization field and text, then the time flag.
                byte[] configRecord = configStore.getRecord(1);
                ByteArrayInputStream inputStream = new ByteArrayInputStream(configRecord);
                DataInputStream strIn = new DataInputStream(inputStream);
                // User data
                AppConfig.session.put("userID", strIn.readUTF());
                AppConfig.session.put("userHash", strIn.readUTF());
                // Last synchronized vehicle
                int sessionVehicleID = strIn.readInt();
                AppConfig.session.put("vehicleID", new Integer(sessionVehicleID));
                AppConfig.session.put("vehicleName", strIn.readUTF());
                AppConfig.session.put("vehicleUtilizationField", strIn.readUTF());
                AppConfig.session.put("vehicleUtilizationText", strIn.readUTF());
                // Other configuration
                AppConfig.session.put("utilizationIsTime", new Boolean(strIn.readBoolean()));
            }
        } catch (EOFException error) {
            // A truncated record leaves the session holding only the keys read before the end.
            error.printStackTrace();
        } catch (IOException error) {
            error.printStackTrace();
        } catch (RecordStoreException error) {
            error.printStackTrace();
        }
    }

    /**
     * Clears AppConfig.fuelTypes and refills it with one value/name pair per record, using the
     * value string as the key; if a value repeats, the last name read wins.
     */
    private void readFuelTypes() {
        AppConfig.fuelTypes.clear();
        try {
            if (fuelTypesStore.getNumRecords() > 0) {
                // No filter or comparator is given, so records come in store order, which does not
                // matter once they go into a Hashtable.
                RecordEnumeration fuelTypesRecords = fuelTypesStore.enumerateRecords(null, null, false);
                while (fuelTypesRecords.hasNextElement()) {
                    byte[] fuelTypesRecord = fuelTypesRecords.nextRecord();
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(fuelTypesRecord);
                    DataInputStream strIn = new DataInputStream(inputStream);
                    String fuelTypeValue = strIn.readUTF();
                    String fuelTypeName = strIn.readUTF();
                    AppConfig.fuelTypes.put(fuelTypeValue, fuelTypeName);
                }
            }
        } catch (EOFException error) {
            error.printStackTrace();
        } catch (IOException error) {
            error.printStackTrace();
        } catch (RecordStoreException error) {
            error.printStackTrace();
        }
    }

    /**
     * Guarda en el registro la configuración de AppConfig.
     */
    public final void saveConfig() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        DataOutputStream strOut = new DataOutputStream(outputStream);
        try {
            // User data
            strOut.writeUTF((String) AppConfig.session.get("userID"));
            strOut.writeUTF((String) AppConfig.session.get("userHash"));
            // Last synchronized vehicle
            strOut.writeInt(((Integer) AppConfig.session.get("vehicleID")).intValue());
            strOut.writeUTF((String) AppConfig.session.get("vehicleName"));
            strOut.writeUTF((String) AppConfig.session.get("vehicleUtilizationField"));
            strOut.writeUTF((String) AppConfig.session.get("vehicleUtilizationText"));
            // Other configuration
            strOut.writeBoolean(((Boolean) AppConfig.session.get("utilizationIsTime")).booleanValue());
        } catch (IOException error) {
            error.printStackTrace();
        }
        byte[] configRecord = outputStream.toByteArray();
        try {
            // Same single-record scheme as saveVars: add when empty, otherwise overwrite id 1.
            if (configStore.getNumRecords() < 1) {
                configStore.addRecord(configRecord, 0, configRecord.length);
            } else {
                configStore.setRecord(1, configRecord, 0, configRecord.length);
            }
        } catch (RecordStoreException error) {
            error.printStackTrace();
        }
    }

    /**
     * Guarda en el registro los tipos de combustible de AppConfig.
     */
    public final void saveFuelTypes() {
        try {
            // Deleting and recreating the store replaces the stored list with AppConfig.fuelTypes.
            // RMS deletes only a closed store, and loadFuelTypes closes it after reading.
            if (AppConfig.hasVehicle) {
                RecordStore.deleteRecordStore(fuelTypesStoreName);
            }
        } catch (RecordStoreNotOpenException error) {
            error.printStackTrace();
        } catch (RecordStoreException error) {
            error.printStackTrace();
        }
        try {
            fuelTypesStore = RecordStore.openRecordStore(fuelTypesStoreName, true);
        } catch (RecordStoreFullException error) {
            error.printStackTrace();
        } catch (RecordStoreNotFoundException error) {
            error.printStackTrace();
        } catch (RecordStoreException error) {
            error.printStackTrace();
        }
        // Writes one record per entry, the key and then its name, the layout readFuelTypes
        // expects.
        Enumeration fuelTypesKeys = AppConfig.fuelTypes.keys();
        while (fuelTypesKeys.hasMoreElements()) {
            String fuelTypeKey = (String) fuelTypesKeys.nextElement();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            DataOutputStream strOut = new DataOutputStream(outputStream);
            try {
                strOut.writeUTF(fuelTypeKey);
                strOut.writeUTF((String) AppConfig.fuelTypes.get(fuelTypeKey));
            } catch (IOException error) {
                error.printStackTrace();
            }
            byte[] fuelTypesRecord = outputStream.toByteArray();
            try {
                fuelTypesStore.addRecord(fuelTypesRecord, 0, fuelTypesRecord.length);
            } catch (RecordStoreException error) {
                error.printStackTrace();
            }
        }
        try {
            // Closed again so that a later delete by name can proceed.
            fuelTypesStore.closeRecordStore();
        } catch (RecordStoreNotOpenException error) {
            error.printStackTrace();
        } catch (RecordStoreException error) {
            error.printStackTrace();
        }
    }

    /**
     * Vaciar el hash donde se almacenan los campos del formulario.
     */
    public final void clearFields() {
        fieldValues.clear();
    }

    /**
     * Reiniciar el puntero de registros a la primera posición.
     */
    public final void rewindRecords() {
        // Reset so deleteCurrentRecord has no target until nextRecord runs.
        currentRecordId = -1;
        try {
            if (recordEnumeration == null) {
                // Uses this class as the comparator, so fills come out in the order compare
                // defines. With keepUpdated false, changes made later are seen only after rebuild.
                recordEnumeration = fillStore.enumerateRecords(null, this, false);
            } else {
                // rebuild picks up records added or deleted since the last pass, and reset moves
                // back to the first one.
                recordEnumeration.rebuild();
                recordEnumeration.reset();
            }
        } catch (RecordStoreNotOpenException error) {
            error.printStackTrace();
        }
    }

    /**
     * Indica si hay otro registro en el puntero.
     * @return Existencia del registro.
     */
    public final boolean hasNextRecord() {
        // Requires rewindRecords first, since recordEnumeration stays null until then.
        return recordEnumeration.hasNextElement();
    }

    /**
     * Obtiene la cantidad de registro.
     * @return Cantidad de registros.
     */
    public final int getRecordCount() {
        int result = 0;
        try {
            result = fillStore.getNumRecords();
        } catch (RecordStoreNotOpenException error) {
            error.printStackTrace();
        }
        return result;
    }

    /**
     * Obtiene el siguiente registro de forma ordenada usanto el valor de los registros
     * @return Identificador del registro
     */
    public final int nextRecord() {
        // Returns -1 when nextRecordId throws InvalidRecordIDException, for example past the last
        // record.
        currentRecordId = -1;
        try {
             currentRecordId = recordEnumeration.nextRecordId();
             // Loading here puts the record's fields into fieldValues, ready for buildFormParams.
             loadFill(currentRecordId);
        } catch (InvalidRecordIDException error) {
            error.printStackTrace();
        }
        return currentRecordId;
    }

    /**
     * Carga desde un registro los datos del formulario.
     * @param recordId Identificador del registro.
     * @return Flag de resultado.
     */
    public final boolean loadFill(int recordId) {
        boolean result = false;
        try {
            // Cleared first, so after a read failure fieldValues holds only the keys read before
            // the error and the method returns false.
            fieldValues.clear();
            byte[] record = fillStore.getRecord(recordId);
            ByteArrayInputStream inputStream = new ByteArrayInputStream(record);
            DataInputStream strIn = new DataInputStream(inputStream);
            fieldValues.put("date_year", new Integer(strIn.readInt()));
            fieldValues.put("date_month", new Integer(strIn.readInt()));
            fieldValues.put("date_day", new Integer(strIn.readInt()));
            if (utilizationIsTime) {
                fieldValues.put("utilizationFieldHour", strIn.readUTF());
                fieldValues.put("utilizationFieldMin", strIn.readUTF());
            } else {
                fieldValues.put("utilizationField", strIn.readUTF());
            }
            fieldValues.put("type_fuel", strIn.readUTF());
            fieldValues.put("amount", strIn.readUTF());
            fieldValues.put("cost", strIn.readUTF());
            fieldValues.put("unit_cost", strIn.readUTF());
            fieldValues.put("obs", strIn.readUTF());
            fieldValues.put("input_option", strIn.readUTF());
            result = true;
        } catch (EOFException error) {
            error.printStackTrace();
        } catch (IOException error) {
            error.printStackTrace();
        } catch (RecordStoreException error) {
            error.printStackTrace();
        }
        return result;
    }

    /**
     * Construye el arreglo de campos de formulario.
     */
    public final void buildFormParams() {
        // Date
        formFields[0][0] = "data[Fill][date][day]";
        // Needs the date Integers in fieldValues and the session keys. Integers become decimal
        // strings; for example, day 5 becomes "5".
        formFields[0][1] = ((Integer) fieldValues.get("date_day")).toString();
        formFields[1][0] = "data[Fill][date][month]";
        formFields[1][1] = ((Integer) fieldValues.get("date_month")).toString();
        formFields[2][0] = "data[Fill][date][year]";
        formFields[2][1] = ((Integer) fieldValues.get("date_year")).toString();
        // Vehicle
        formFields[3][0] = "data[Fill][vehicle_id]";
        formFields[3][1] = ((Integer) AppConfig.session.get("vehicleID")).toString();
        // Utilization
        if (utilizationIsTime) {
            // The parameter name embeds the vehicle's utilization field name from the session;
            // time mode sends two parameters, hour and min.
            formFields[4][0] = "data[Fill][" + AppConfig.session.get("vehicleUtilizationField") + "][hour]";
            formFields[4][1] = (String) fieldValues.get("utilizationFieldHour");
            formFields[5][0] = "data[Fill][" + AppConfig.session.get("vehicleUtilizationField") + "][min]";
            formFields[5][1] = (String) fieldValues.get("utilizationFieldMin");
        } else {
            formFields[4][0] = "data[Fill][" + AppConfig.session.get("vehicleUtilizationField") + "]";
            formFields[4][1] = (String) fieldValues.get("utilizationField");
            // Row 5 is nulled in single-value mode, so hour/min values from an earlier time-mode
            // build are not carried over.
            formFields[5][0] = null;
            formFields[5][1] = null;
        }
        // Data
        formFields[6][0] = "data[Fill][type_fuel]";
        formFields[6][1] = (String) fieldValues.get("type_fuel");
        formFields[7][0] = "data[Fill][amount]";
        formFields[7][1] = (String) fieldValues.get("amount");
        formFields[8][0] = "data[Fill][cost]";
        formFields[8][1] = (String) fieldValues.get("cost");
        formFields[9][0] = "data[Fill][unit_cost]";
        formFields[9][1] = (String) fieldValues.get("unit_cost");
        formFields[10][0] = "data[Fill][obs]";
        formFields[10][1] = (String) fieldValues.get("obs");
        // Input option
        formFields[11][0] = "data[Fill][input_option]";
        formFields[11][1] = (String) fieldValues.get("input_option");
        // Client Info
        formFields[12][0] = "data[AuthUser]";
        // Every request carries the session's user id and hash, plus midletVersion.
        formFields[12][1] = (String) AppConfig.session.get("userID");
        formFields[13][0] = "data[AuthHash]";
        formFields[13][1] = (String) AppConfig.session.get("userHash");
        formFields[14][0] = "data[MidletVersion]";
        formFields[14][1] = AppConfig.midletVersion;
    }

    /**
     * Elimina el registro seleccioando anteriormente en el puntero a registros.
     */
    public final void deleteCurrentRecord() {
        try {
            // When currentRecordId is -1 (after a rewind or a failed step), the store rejects the
            // id and the exception is only printed.
            fillStore.deleteRecord(currentRecordId);
        } catch (RecordStoreNotOpenException error) {
            error.printStackTrace();
        } catch (InvalidRecordIDException error) {
            error.printStackTrace();
        } catch (RecordStoreException error) {
            error.printStackTrace();
        }
    }

    /**
     * Elimina el registro especificado.
     * @param recordId Identificador del registro.
     */
    public final void deleteRecord(int recordId) {
        try {
            fillStore.deleteRecord(recordId);
        } catch (RecordStoreNotOpenException error) {
            error.printStackTrace();
        } catch (InvalidRecordIDException error) {
            error.printStackTrace();
        } catch (RecordStoreException error) {
            error.printStackTrace();
        }
    }

    /**
     * Devuelve la posición absoluta de los registros l comparar el valor en Strings.
     * @param record1 Registro 1
     * @param record2 Registro 2
     * @return Posición absoluta
     */
    public final int compare(byte[] record1, byte[] record2) {
        // Both records are compared as strings built from their raw bytes with the platform
        // default encoding.
        String keyRecord1 = new String(record1);
        String keyRecord2 = new String(record2);
        // The arguments are swapped on purpose. With record1 "a" and record2 "b",
        // "b".compareTo("a") is positive, so the result is PRECEDES, and enumeration runs in
        // ascending string order.
        int result = keyRecord2.compareTo(keyRecord1);
        if (result == 0) {
            return RecordComparator.EQUIVALENT;
        } else if (result > 0) {
            return RecordComparator.PRECEDES;
        } else {
            return RecordComparator.FOLLOWS;
        }
    }
}
