package com.daldevan.motor0;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AppConfig;
import unnamed.FuelDataStore;
import unnamed.HttpUtils;
import unnamed.LoginSender;
import unnamed.SyncRunner;
import unnamed.UiStrings;

/**
 * The main MIDlet class
 */
public class Principal extends MIDlet implements CommandListener
{
	// Main Form
    private final Command exitCommand = new Command(UiStrings.exitLabel,
			                                            Command.EXIT, 5);
    private final Command saveCommand = new Command(UiStrings.saveAndSendAllLabel,
    		                                            Command.OK, 2);
    private final Command saveAndListCommand = new Command(UiStrings.saveLabel,
			                                                   Command.EXIT, 1);
    private final Command listCommand = new Command(UiStrings.fillsLabel,
			                                            Command.SCREEN, 1);
    // End Of Main Form
    
    // Entry List
    private final Command syncCommand = new Command(UiStrings.sendAllLabel,
		                                                Command.OK, 1);
    private final Command resetCommand = new Command(UiStrings.newFillLabel,
                                                         Command.OK, 2);
    private final Command deleteCommand = new Command(UiStrings.deleteLabel,
                                                          Command.ITEM, 3);
	private final Command selectEntryCommand = new Command(UiStrings.editLabel,
                                                               Command.ITEM, 4);
    private final Command setupCommand = new Command(UiStrings.configurateLabel,
                                                         Command.ITEM, 5);
    // End Of Entry List
    
    // Confirm Delete Alert
    private final Command confirmDeleteCommand = new Command(UiStrings.deleteLabel,
                                                                 Command.OK, 1);
    private final Command cancelDeleteCommand = new Command(UiStrings.cancelLabel,
                                                                Command.CANCEL, 2);
    // End Of Confirm Delete Alert
    
    private final Command backCommand = new Command(UiStrings.editLabel,
                                                         Command.OK,1);
	
    private Form mainForm = null;
    
    // Used to display the vehicle being filled
    private StringItem vehicleNameItem = null;
	// end of 'vehicle being filled'
	
    // Main form fields
    private DateField dateField = new DateField(UiStrings.fillDateLabel, DateField.DATE);

    
    /**
     * Holds the field used to collect the utilization data
     * (odometer, or hours for time-based vehicles).
     */
    private TextField activeUtilizationField = null;
    
    /**
     *  Odometer utilization field.
     */
        private TextField utilizationField = null;
    // Vehicles that measure Time utilization use hour and minute fields
    private TextField hoursField = new TextField(UiStrings.hourLabel,
                                                     "", 4, TextField.NUMERIC);
    private TextField minutesField = new TextField(UiStrings.minutesLabel,
                                                       "", 2, TextField.NUMERIC);
    private StringItem utilizationLabel = null;
    // End Of Time Utilization fields    
    
    private TextField amountField = new TextField(UiStrings.amountLabel,
                                                      "", 6, TextField.DECIMAL);
    private TextField costField = new TextField(UiStrings.fillCostLabel, "", 8, TextField.DECIMAL);
    private TextField unitCostField = new TextField(UiStrings.fuelPriceLabel, "", 6, TextField.DECIMAL);
    
    private ChoiceGroup fuelTypeChoice = new ChoiceGroup(UiStrings.fuelTypeLabel, ChoiceGroup.EXCLUSIVE);
    private TextField notesField = new TextField(UiStrings.observationsLabel, "", 120, TextField.ANY);
    private ChoiceGroup inputOptionChoice = new ChoiceGroup(UiStrings.inputOptionLabel,
                                                            ChoiceGroup.EXCLUSIVE);
    // end of form fields
    
    // Form helpers for storage
    public FuelDataStore store = new FuelDataStore();
    
	// The entryList screen
	private List entryList = null;
    
	/**
	 * The list of vehicles that appears after a successful login
	 */
	private List vehicleList = null;
	private final Command selectVehicleCommand = new Command(UiStrings.selectLabel,
                                                                 Command.ITEM, 0);
    private Alert deleteConfirmAlert = null;
    
	// helpers for creation, selection, and displaying of selected entry
	private int[] entryIds = null; // Fuel entry database id's
    /**
     * Parallel to the rows of vehicleList and rebuilt on every login result.
     */
    private String[] vehicleXmls = null; // the XML representation of the vehicles available
    // end of entry list helpers
	private Alert errorAlert = null;
    
	//messages to inform success or failure of the transaction (2)
	private Alert loginErrorAlert = null;
	private Alert infoAlert = null;
    
	// Validation success or failure (2)
	private Alert validationAlert = null;
	// end of form helpers
    
    private Form progressForm = null;
    
    // Setup
    private Form setupForm = null;
    private StringItem setupLabel = null;
    private Command setupSaveCommand = null;
    public TextField userField = null;
    public TextField passwordField = null;
    // end of setup
	
	// Used to close the above alerts
    private final Command okAlertCommand = new Command(UiStrings.acceptLabel,
                                                           Command.SCREEN,1);
    // used to display a gauge during sync
    public Gauge progressGauge = new Gauge(UiStrings.sendDataLabel,
                                               false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
    
    private final Command okCommand = new Command(UiStrings.okLabel,
                                                      Command.OK,1);

    /**
     * -1 marks a new fill. Any other value is the store record id being edited.
     */
    public int selectedEntryId = -1; // New entry
	// end of helpers
	
    // Used by alerts to decide what transition string to show
	// and which buttons to show
    public int alertMode = 2;
    
    
    
    
    /**
     * Default constructor
     */
    public Principal()
    {
    	AppConfig.initInputOptions();
        AppConfig.midletVersion = "Motor0ME-" + this.getAppProperty("MIDlet-Version");
        String serverUrl = this.getAppProperty("Motor0-Server-URL");
        if (serverUrl != null)
        {
            AppConfig.baseUrl = serverUrl;
        }
        AppConfig.platformName = HttpUtils.getPlatformName();
        AppConfig.configurationName = System.getProperty("microedition.configuration");
        AppConfig.profileName = System.getProperty("microedition.profiles");
        // Without a stored vehicle, the form fields are not built and mainForm stays null.
        // startApp then shows the login screen, because the session has no vehicle name.
        if (AppConfig.hasVehicle == true)
        {
            initFields();
    	    resetMainForm();
        }
    }
    
    /**
     * Initializes the form fields
     */
    private void initFields()
    {
    	vehicleNameItem = new StringItem(UiStrings.vehicleLabel,
                                             (String)AppConfig.session.get("vehicleName"));

        utilizationField = new TextField((String)AppConfig.session.get("vehicleUtilizationText"), "", 9,
    			TextField.NUMERIC);
    	store.utilizationIsTime =
    		(Boolean)AppConfig.session.get("utilizationIsTime");

    	if (store.utilizationIsTime == true)
    	{
    	    // For time vehicles, the hours field is the one that receives focus.
    	    activeUtilizationField = hoursField;
    	    utilizationLabel = new StringItem((String)AppConfig.session.get("vehicleUtilizationText"), null);
    	}
    	else
    	{
    	    activeUtilizationField = utilizationField;
    	}
    }
    /**
     * Destroy the current MIDlet immediately
     */
    public void destroyApp(boolean unconditional)
        throws MIDletStateChangeException
    {
    	notifyDestroyed();
    }
    
	public void pauseApp()
	{
	}

	/**
	 * We display a different Displayable based on the current session
	 * state.
	 * 
	 * If it doesnt find a vehicle being filled, it will show a login 
	 * screen. 
	 */
	public void startApp()
	throws MIDletStateChangeException
	{
        // The session's vehicle name decides which screen opens. mainForm is expected to exist
        // whenever it is set.
        if (AppConfig.session.get("vehicleName") == null)
        {
        	showSetup();
    	}
        else
        {
            Display.getDisplay(this).setCurrent(mainForm);
            Display.getDisplay(this).setCurrentItem(activeUtilizationField);
        }
	}
	
    // ************** Initialization and re-initialization methods 
    public final void buildMainForm()
    {
    	mainForm = new Form(UiStrings.newFillTitle);
 
    	mainForm.addCommand(exitCommand);
		mainForm.addCommand(saveCommand);
		mainForm.addCommand(saveAndListCommand);
		mainForm.addCommand(listCommand);
		mainForm.setCommandListener(this);
		
        mainForm.append(vehicleNameItem);
		amountField.setLayout(Item.LAYOUT_2);
		costField.setLayout(Item.LAYOUT_2);
		unitCostField.setLayout(Item.LAYOUT_2);
		
		// We show a different field if it is a time-based vehicle
		if (store.utilizationIsTime == true)
		{
			mainForm.append(utilizationLabel);
			mainForm.append(hoursField);
			mainForm.append(minutesField);
		}	
		else
		{
			mainForm.append(utilizationField);
		}
		
		mainForm.append(new StringItem(UiStrings.enterTwoOfBelowHint, null));
		mainForm.append(amountField);
		mainForm.append(costField);
		mainForm.append(unitCostField);
		
		// Load the fuel types
		Enumeration enumFuelTypes = null;
		String fuelType = null;
		
		// The ChoiceGroup objects are fields that survive a form rebuild after a vehicle change.
		// They are emptied first so the choices are not appended twice.
		fuelTypeChoice.deleteAll();
		
		enumFuelTypes = AppConfig.fuelTypes.keys();
		while (enumFuelTypes.hasMoreElements())
			{
			fuelType = (String)enumFuelTypes.nextElement();
			fuelTypeChoice.append(fuelType, null);
		}
		mainForm.append(fuelTypeChoice);
		
		mainForm.append(notesField);
		mainForm.append(dateField);
		
		// Load the input options
		Enumeration enumInputOptions = null;
		String inputOption = null;
		
        // Emptied for the same reason as the fuel types. Choice positions follow the key order of
        // AppConfig.inputOptions, and validateEntry and resetMainForm use those positions as 0, 1
        // and 2.
        inputOptionChoice.deleteAll();
		
		enumInputOptions = AppConfig.inputOptions.keys();
		while (enumInputOptions.hasMoreElements())
		{
			inputOption = (String)enumInputOptions.nextElement();
			if (inputOption != null)
			{
			    inputOptionChoice.append(inputOption, null);
			}
		}
		mainForm.append(inputOptionChoice);
    }
    
    public final void buildSetupForm()
    {
    	setupForm = new Form(UiStrings.loginIntroMessage);

    	setupLabel = new StringItem(UiStrings.authenticationTitle, null);
    	// Fields
    	userField = new TextField(UiStrings.userLabel, "", 15, TextField.ANY);
    	passwordField = new TextField(UiStrings.passwordLabel,"", 15, TextField.PASSWORD);
    	
    	setupSaveCommand = new Command(UiStrings.loginLabel, Command.OK, 1);
    	
    	
    	setupForm.append(setupLabel);
    	setupForm.append(userField);
    	setupForm.append(passwordField);
    	setupForm.addCommand(setupSaveCommand);
    	setupForm.addCommand(exitCommand);
    	setupForm.setCommandListener(this);
    }
    
    /**
     * Reset this form to its initial state
     */
    public final void resetMainForm()
    {
    	if (mainForm == null)
    	{
    		buildMainForm();
    	}
    	
    	// -1 tells saveFill to store a new record instead of overwriting the edited one.
    	selectedEntryId = -1; // Signal a new entry on Sync
    	mainForm.setTitle(UiStrings.newFillTitle);
    	
        if (store.utilizationIsTime == true)
        {
            hoursField.setString(store.utilizationHour);
            minutesField.setString(store.utilizationMin);
        }
        else
        {
            // Keeps all but the last three characters of the saved utilization: "123456" becomes
            // "123", and three characters or fewer become an empty field. store.utilization must
            // be non-null here.
            String updatedValue = store.utilization;
            // Drop the last three characters
            if (updatedValue.length() > 3)
                updatedValue = updatedValue.substring(0,(updatedValue.length() - 3));
            else
                updatedValue = "";
            utilizationField.setString(updatedValue);
        }
        
        amountField.setString("");
        costField.setString("");
        unitCostField.setString(store.unitCost);
        // Needs at least one fuel type in the choice group, or setSelectedIndex throws
        // IndexOutOfBoundsException.
        fuelTypeChoice.setSelectedIndex(0, true);
        notesField.setString("");
        dateField.setDate(new Date());
        // Preselects the option at position 2, which needs at least three input options. It is the
        // option that validateEntry checks for both utilization and quantity or cost.
        inputOptionChoice.setSelectedIndex(2, true);
    }
    
    /**
     * Initialize the mainForm with a selected fill
     * for editing (may only be called in the context of
     * a vehicle)
     */
    public final void fillFormForEdit()
    {
    	if (mainForm == null)
    	{
    		buildMainForm();
    	}
    	
    	mainForm.setTitle(UiStrings.editFillTitle);
    	if (store.loadFill(selectedEntryId) == true)
    	{
    	    // We check for ODO or Time-based vehicles
            if (store.utilizationIsTime == true)
            {
                hoursField.setString((String)store.fieldValues.get("utilizationFieldHour"));
                minutesField.setString((String)store.fieldValues.get("utilizationFieldMin"));
            }
            else
            {
                utilizationField.setString((String)store.fieldValues.get("utilizationField"));
            }
            amountField.setString((String)store.fieldValues.get("amount"));
            costField.setString((String)store.fieldValues.get("cost"));
            unitCostField.setString((String)store.fieldValues.get("unit_cost"));
            String fuelType = null;
            int fuelIndex = 0;
            fuelType = (String)store.fieldValues.get("type_fuel");
            // Walks the choices until the label's mapped fuel id equals the stored one. The stored
            // id must be one of AppConfig.fuelTypes, or getString runs past the last choice and
            // throws IndexOutOfBoundsException.
            while (fuelType.equals(AppConfig.fuelTypes.get(fuelTypeChoice.getString(fuelIndex))) == false)
            {
                fuelIndex++;
            }
            fuelTypeChoice.setSelectedIndex(fuelIndex, true);
            
            notesField.setString((String)store.fieldValues.get("obs"));
            
            // Set the date
            Calendar calendar = Calendar.getInstance();
            int day = ((Integer)store.fieldValues.get("date_day")).intValue();
            // The store keeps months as 1 to 12, but Calendar.MONTH is zero-based. A stored 3
            // becomes 2, which is March.
            int month = ((Integer)store.fieldValues.get("date_month")).intValue() - 1;
            int year = ((Integer)store.fieldValues.get("date_year")).intValue();
            calendar.set(Calendar.DATE, day);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.YEAR, year); 
            dateField.setDate(calendar.getTime());
            
            String inputOption = (String)store.fieldValues.get("input_option");
            int inputIndex = 0;
            // Same lookup for the input option: the stored value must be one of
            // AppConfig.inputOptions, or getString throws IndexOutOfBoundsException.
            while (inputOption.equals(AppConfig.inputOptions.get(inputOptionChoice.getString(inputIndex))) == false)
            {
                inputIndex++;
            }
            inputOptionChoice.setSelectedIndex(inputIndex, true);
    	}
    	else
    	{
    		resetMainForm();
    	}
    }
    
	/**
	 * Initialize the entryList
	 */
	public final void buildEntryList()
	{
		entryList = new List(UiStrings.fillsNotSentTitle, List.IMPLICIT);
		entryList.addCommand(exitCommand);
		entryList.addCommand(syncCommand);
		entryList.addCommand(resetCommand);
		entryList.addCommand(deleteCommand);
		entryList.addCommand(selectEntryCommand);
        entryList.addCommand(setupCommand);
		entryList.setCommandListener(this);
	}
	/**
	 * Initializes the vehicle list
	 */
	public final void buildVehicleList()
    {
    	vehicleList = new List(UiStrings.selectVehicleTitle,
                                   List.IMPLICIT);
    	// Makes choosing a row in the implicit list fire selectVehicleCommand.
    	vehicleList.setSelectCommand(selectVehicleCommand);
    	vehicleList.addCommand(selectVehicleCommand);
    	vehicleList.setCommandListener(this);
    }
	/**
	 * Refreshes the list with all the records that exist
	 * on the message store
	 */
	public final void refreshEntryList()
	{
		entryList.deleteAll();
		store.rewindRecords();
		// entryIds is filled in the same order as the rows of entryList, so a list index maps
		// straight to a record id. Delete and edit rely on this, so the list must be refreshed
		// after every change to the store.
		entryIds = new int[store.getRecordCount()];
		int entryCounter = -1;
		int recordId = 0;
		while (store.hasNextRecord())
		{
			entryCounter++;
			recordId = store.nextRecord();
			entryIds[entryCounter] = recordId;
			
			String entry;
			entry = ((Integer)store.fieldValues.get("date_day")).toString();
			entry += "/";
			entry += ((Integer)store.fieldValues.get("date_month")).toString();
			entry += "/";
			entry += ((Integer)store.fieldValues.get("date_year")).toString();
			if (store.utilizationIsTime == true)
			{
                entry += " - " + store.fieldValues.get("utilizationFieldHour");
                entry += ":" + store.fieldValues.get("utilizationFieldMin");
			}
			else
			{
                entry += " - " + store.fieldValues.get("utilizationField");
			}
			entryList.append(entry, null);
		}
	}

    /**
     * Initializes the Delete alert
     */
    public final void buildDeleteAlert()
    {
    	deleteConfirmAlert = new Alert(UiStrings.deleteConfirmTitle,
                                           UiStrings.deleteConfirmMessage, 
    			                           null,AlertType.CONFIRMATION);
    	deleteConfirmAlert.addCommand(cancelDeleteCommand);
    	deleteConfirmAlert.addCommand(confirmDeleteCommand);
    	deleteConfirmAlert.setCommandListener(this);
    }

    /**
     * Deletes the currently-selected entry from the store
     */
    public final void deleteSelectedEntry()
    {
    	// Uses the row-to-id mapping built by refreshEntryList. The delete command only shows this
    	// path when the store has records, so a row is selected.
    	int entry = this.entryIds[entryList.getSelectedIndex()];
    	store.deleteRecord(entry);
    }
    
    
	/**
	 * Initializes the error alert
	 */
	public final void buildErrorAlert()
	{
		errorAlert = new Alert(null, null, null, AlertType.ERROR);
		errorAlert.setTimeout(Alert.FOREVER);
		errorAlert.setCommandListener(this);
	}
	
	/**
	 * Initializes the login error alert
	 */
	public final void buildLoginErrorAlert()
	{
		loginErrorAlert = new Alert(null, null, null, AlertType.ERROR);
		loginErrorAlert.setTimeout(Alert.FOREVER);
		loginErrorAlert.addCommand(okAlertCommand);
		loginErrorAlert.addCommand(exitCommand);
		loginErrorAlert.setCommandListener(this);
	}
	
	/**
	 * Initializes the info alert
	 */
	public final void buildInfoAlert()
	{
		infoAlert = new Alert(UiStrings.transferSuccessMessage,
                                  null, null, AlertType.INFO);
		infoAlert.setTimeout(Alert.FOREVER);
		infoAlert.addCommand(okCommand);
		infoAlert.setCommandListener(this);
	}
	
	/**
	 * Checks if the entry on the input options is valid
	 */
	public final boolean validateEntry()
	{
		boolean isValid = true;
		
		if (validationAlert == null)
		{
			validationAlert = new Alert(UiStrings.verifyProblemTitle, null,
                                            null, AlertType.ERROR);
		}
		
		// Options 1 and 2 need a utilization value. A time vehicle passes if either hours or
		// minutes is filled, and fails only when both are empty.
		if (inputOptionChoice.getSelectedIndex() == 1 ||
			inputOptionChoice.getSelectedIndex() == 2)
		{
			if (store.utilizationIsTime == true)
			{
				if (hoursField.getString().length() < 1 &&
						minutesField.getString().length() < 1)
					isValid=false;
			}
			else
			{
				if (utilizationField.getString().length() < 1)
				{
					isValid = false;
				}
			}
			if (isValid == false)
				validationAlert.setString(UiStrings.mustEnterMessage + " " +
                                              AppConfig.session
                                              .get("vehicleUtilizationText"));
		}
		
		if (isValid == true)
		{
			/*
			 * If we are a fuel or a total, then we must have either
			 * Amount or (Cost and Unit cost)
			 */
			 if ((inputOptionChoice.getSelectedIndex() == 0 ||
					 inputOptionChoice.getSelectedIndex() == 2))
			 {
			 	// Options 0 and 2 need either the amount alone, or both cost and unit cost. This
			 	// runs only if the utilization check passed, so the alert text names the first
			 	// problem found.
			 	if (amountField.getString().length() < 1)
			 	{
					  if (costField.getString().length() < 1 ||
						  unitCostField.getString().length() < 1)
			 		{
			 			validationAlert.setString(UiStrings.mustEnterQuantityOrCost);
			 			isValid = false;
			 		}
				}
			}
		}
		
		return isValid;
	}
    
	/**
	 * Checks if the setup form data is valid to create a session
	 */
	public final boolean validateSetup()
	{
		boolean isValid = true;
		
		if (validationAlert == null)
		{
			validationAlert = new Alert(UiStrings.verifyProblemTitle, null, null,AlertType.ERROR);
		}
		
		if (userField.getString().length() < 1)
			isValid = false;
		
		if (passwordField.getString().length() < 1)
			isValid = false;
		
		if (isValid == false)
			validationAlert.setString(UiStrings.loginRequiredMessage);
		
		return isValid;
	}
	
    // ************ End ***************
	
    // *********** User Interface methods
    /**
     * Forwards the user to the login screen
     */
    private void showSetup()
    {
    	if (setupForm == null)
    	{
    		buildSetupForm();
    	}
    	Display.getDisplay(this).setCurrent(setupForm);
    	Display.getDisplay(this).setCurrentItem(userField);
    }
    
    

    // *****************************************************
    // High-level methods to coordinate the execution
    // Command actions 
    // *****************************************************
    public void commandAction(Command command, Displayable displayable)
    {
    	if (command == exitCommand)
    	{
    		try
    		{
    			destroyApp(false);
    		}
    		catch (MIDletStateChangeException e)
    		{
    			e.printStackTrace();
    		}
    		notifyDestroyed();
    	}
        else if (command == saveCommand)
    	{
        	if (validateEntry() == true)
        	{
    		    saveEntry();
				startSync();
			}
        	else
        	{
        		Display.getDisplay(this).setCurrent(validationAlert);
        	}
    	}
		else if (command == syncCommand)
	    {	
			startSync();
		}
		else if (command == saveAndListCommand)
    	{
    		if (validateEntry() == true)
    		{
                saveEntry();
				if (entryList == null)
				{
							buildEntryList();
				}
				refreshEntryList();
				Display.getDisplay(this).setCurrent(entryList);
			}
    		else
    		{
                Display.getDisplay(this).setCurrent(validationAlert);
    		}
    	}
    	else if (command == listCommand)
    	{
            if (entryList == null)
            {
            	buildEntryList();
            }
            refreshEntryList();
            Display.getDisplay(this).setCurrent(entryList);
    	}
        else if (command == resetCommand)
        {
        	this.resetMainForm();
        	// Send focus to the top first
        	Display.getDisplay(this).setCurrent(mainForm);
        	Display.getDisplay(this).setCurrentItem(vehicleNameItem);
        	Display.getDisplay(this).setCurrentItem(activeUtilizationField);
        }
		else if (command == deleteCommand)
		{
			if (deleteConfirmAlert == null)
			{
			    buildDeleteAlert();	
			}
			if (store.getRecordCount() > 0)
			{
		        Display.getDisplay(this).setCurrent(deleteConfirmAlert);
			}
		}
		else if (command == selectEntryCommand)
		{
			if (store.getRecordCount() > 0)
			{
				selectedEntryId = entryIds[entryList.getSelectedIndex()];
				this.fillFormForEdit();
	            Display.getDisplay(this).setCurrent(mainForm);
	            // Focusing the top item first and then the utilization field leaves the cursor on
	            // the utilization field.
	            Display.getDisplay(this).setCurrentItem(vehicleNameItem);
	            Display.getDisplay(this).setCurrentItem(activeUtilizationField);
			}
		}
        else if (command == setupCommand)
        {
            showSetup();
        }
        else if (command == confirmDeleteCommand)
        {
			this.deleteSelectedEntry();
			this.refreshEntryList();
			Display.getDisplay(this).setCurrent(entryList);
		}
		else if (command == cancelDeleteCommand)
		{
			Display.getDisplay(this).setCurrent(entryList);
		}
		else if (command == backCommand)
		{
			// Reverts buffer changes made to the form
			this.fillFormForEdit();
			Display.getDisplay(this).setCurrent(mainForm);
			Display.getDisplay(this).setCurrentItem(vehicleNameItem);
			Display.getDisplay(this).setCurrentItem(activeUtilizationField);
		}
		else if (command == okCommand)
		{
		    this.resetMainForm();
			Display.getDisplay(this).setCurrent(mainForm);
			Display.getDisplay(this).setCurrentItem(vehicleNameItem);
			Display.getDisplay(this).setCurrentItem(activeUtilizationField);
		}
		else if (command == setupSaveCommand)
		{
			if (validateSetup() == true)
			{
				startUpload();
			}
			else
			{
				Display.getDisplay(this).setCurrent(validationAlert);
			}
		}
		else if (command == okAlertCommand)
    	{
    		// This command forwards the user back to the setup
    		// menu when Alert.OK is pressed.
    		Display.getDisplay(this).setCurrent(setupForm);
    		Display.getDisplay(this).setCurrentItem(userField);
    	}
		else if (command == selectVehicleCommand)
		{
			selectVehicle(vehicleXmls[vehicleList.getSelectedIndex()]);
		}
    }

    /**
     * Saves the current fill entry on the form into the store
     */
    private void saveEntry()
    {
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTime(dateField.getDate());
        int day = calendar.get(Calendar.DATE);
        // Calendar.MONTH is zero-based, so 1 is added and the store holds 1 to 12. For March,
        // Calendar gives 2 and 3 is stored.
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
    	
        store.clearFields();
        store.fieldValues.put("date_day", new Integer(day));
        store.fieldValues.put("date_month", new Integer(month));
        store.fieldValues.put("date_year", new Integer(year));
        if (store.utilizationIsTime == true)
        {
        	store.fieldValues.put("utilizationFieldHour", hoursField.getString());
        	store.fieldValues.put("utilizationFieldMin", minutesField.getString());
        }
        else
        {
        	store.fieldValues.put("utilizationField", utilizationField.getString());
        }
        String fuel = (String)(AppConfig.fuelTypes.get(fuelTypeChoice.getString(fuelTypeChoice.getSelectedIndex())));
    	store.fieldValues.put("type_fuel", fuel);
        store.fieldValues.put("amount", amountField.getString());
        store.fieldValues.put("cost", costField.getString());
        store.fieldValues.put("unit_cost", unitCostField.getString());
        store.fieldValues.put("obs", notesField.getString());
    	String inputOption = (String)(AppConfig.inputOptions.get(inputOptionChoice.getString(inputOptionChoice.getSelectedIndex())));
    	store.fieldValues.put("input_option", inputOption);
        
    	// Overwrites the record selectedEntryId, or adds a new one when it is -1.
    	store.saveFill(selectedEntryId);

        // Update the session variables
    	if (store.utilizationIsTime == true)
    	{
    		store.utilizationHour = hoursField.getString();
    		store.utilizationMin = minutesField.getString();
    	}
    	else
    	{
    		store.utilization = utilizationField.getString();
    	}
    	// The last utilization and unit cost are kept after the record is written, and
    	// resetMainForm loads them into the next new fill.
    	store.unitCost = unitCostField.getString();
    	store.saveVars();
    }
    
    /**
	 * Transmits all the saved records in the background while
	 * the gauge screen is displayed.
	 */
	private void startSync()
	{
		// The store cursor is rewound before the sender thread starts, so it begins at the first
		// record.
		store.rewindRecords();
		// Only happens once!
		if (progressForm == null)
		{
		    progressForm = new Form(UiStrings.sendingDataMessage);
		    progressForm.append(progressGauge);
		}
	    Display.getDisplay(this).setCurrent(progressForm);	
	    
	    SyncRunner syncRunner = new SyncRunner(this);
	    Thread syncThread = new Thread(syncRunner);
	    syncThread.start();
	}

    /**
     * Sends the setup data to the server to check if we can
     * start a valid session, showing the gauge meanwhile.
     */
    private void startUpload()
    {
        // progressForm and its gauge are shared with startSync and created only once.
        if (progressForm == null)
        {
            progressForm = new Form(UiStrings.sendingDataMessage);
            progressForm.append(progressGauge);
        }
        Display.getDisplay(this).setCurrent(progressForm);
        LoginSender loginSender = new LoginSender(this);
        Thread loginThread = new Thread(loginSender);
        loginThread.start();
    }
    
    public final void showMessage(String errorMessage)
    {

    	// alertMode is public and set by the background sender before this is called. 0 means a
    	// network error, 1 means a data problem the user must correct, and any other value means
    	// success.
    	if (alertMode == 0)
    	{
    		if (errorAlert == null)
    			buildErrorAlert();
    		errorAlert.setTitle(UiStrings.internetErrorMessage);
    		errorAlert.setString(errorMessage);
    		// A network error offers the fill list. The edit command from a previous mode 1 is
    		// removed so only one of the two is shown.
    		errorAlert.addCommand(listCommand);
        	errorAlert.removeCommand(backCommand);
    		Display.getDisplay(this).setCurrent(errorAlert);
    	}
    	else if (alertMode == 1)
    	{
    		if (errorAlert == null)
    			buildErrorAlert();
    		errorAlert.setTitle(UiStrings.editFillForSolvingMessage);
    		errorAlert.setString(errorMessage);
    		// A data error offers backCommand, which reloads the record in selectedEntryId into
    		// the form for correcting.
    		errorAlert.addCommand(backCommand);
    		errorAlert.removeCommand(listCommand);
    		Display.getDisplay(this).setCurrent(errorAlert);
    	}
    	else
    	{
    		if (infoAlert == null)
    		{
    			buildInfoAlert();
    		}
    		infoAlert.setString(UiStrings.transferCompleteMessage);
    		Display.getDisplay(this).setCurrent(infoAlert);
    	}
    }
    
    /**
     * Displays the proper alerts and controls what happens next after
     * a login with the server
     *
     * @param error Error text returned by the server
     * @param vehicles The XML list of available vehicles on success
     */
    public final void showLoginResult(String error, String vehicles)
    {
    	// Called in asynch mode, so we need to show the right info to the user without
    	// interrupting his flow.

        if (alertMode == 0)
        {
    	    if (loginErrorAlert == null)
    		    buildLoginErrorAlert();
    	    loginErrorAlert.setTitle(UiStrings.internetErrorMessage);
    	    loginErrorAlert.setString(error);
    	    Display.getDisplay(this).setCurrent(loginErrorAlert);
    	}
    	else if (alertMode == 1)
    	{
    	    if (loginErrorAlert == null)
    		    buildLoginErrorAlert();
    	    loginErrorAlert.setTitle(UiStrings.correctEntriesMessage);
    	    loginErrorAlert.setString(error);
    	    Display.getDisplay(this).setCurrent(loginErrorAlert);
    	}
    	else
    	{
    		// We count the returned vehicles to decide what to do
    		
    		int vehicleCount;
    		vehicleCount = parseVehicles(vehicles);
			
    		// One vehicle is selected straight away. Several vehicles go to the vehicle list, and
    		// none shows the no-vehicles alert, which returns to setup.
    		if (vehicleCount == 1)
    		{
    			// Select the only vehicle available
    			selectVehicle(vehicleXmls[0]);
    		}
    		else if (vehicleCount > 1)
    		{
    			Display.getDisplay(this).setCurrent(vehicleList);
    		}
    		else
    		{
    			if (loginErrorAlert == null)
    				buildLoginErrorAlert();
    			loginErrorAlert.setTitle(UiStrings.noVehiclesTitle);
    			loginErrorAlert.setString(UiStrings.noVehiclesMessage);
    			
    			Display.getDisplay(this).setCurrent(loginErrorAlert);
    		}
    	}
    }
    
    /**
     * Returns the number of vehicles available on the passed XML
     * 
     * @param vehicles the XML representation of the list of 
     *         available vehicles
     */
    private int parseVehicles(String vehicles)
    {
    	int vehicleCount = 0;
    	int tagIndex = 0;
    	String vehicleName = null;
    	
    	if (vehicleList == null)
    	{
    		buildVehicleList();
    	}

    	// Count vehicles
    	while ((tagIndex = vehicles.indexOf("<vehicle", tagIndex + 1)) > 0)
    	{
    		vehicleCount++;
    	}
    	
    	// vehicleXmls is sized by the count above, and its indices match the rows of vehicleList.
    	// selectVehicleCommand and the single-vehicle case read it by row index.
    	vehicleList.deleteAll();
    	vehicleXmls = new String[vehicleCount];
    	String remainingVehicles = vehicles;
    
    	for (int i=0; vehicleCount > i; i++)
    	{
    		// Each pass takes the first vehicle element and then cuts the text after its closing
    		// tag. 10 is the length of "</vehicle>", so "a</vehicle><vehicle>b" continues at
    		// "<vehicle>b".
    		vehicleXmls[i] = HttpUtils.extractTagContent("vehicle",remainingVehicles);
    		// skip past "</vehicle>"
    		remainingVehicles = remainingVehicles.substring(remainingVehicles.indexOf("</vehicle") + 10);
    		// We just get the first name of each vehicle, format is assumed to be right
    		vehicleName = HttpUtils.extractTagContent("name",vehicleXmls[i]);
    		vehicleList.append(vehicleName, null);
    	}
    
    	return vehicleCount;
    }
    
    /**
     * Stores the selected vehicle in the session and shows the
     * 'setup OK' message
     * @param vehicleXml The XML representation of the selected vehicle
     */
    private void selectVehicle(String vehicleXml)
    {
    	String utilizationIsTime = null;
    	
    	int tagIndex = 0;
    	
    	// Integer.valueOf below throws NumberFormatException if the id text is not a plain
    	// integer.
    	String id = HttpUtils.extractTagContent("id",vehicleXml);
    	utilizationIsTime = HttpUtils.extractTagContent("utilization_is_time", vehicleXml);
    	
    	// Update our current session with the new vehicle
        AppConfig.session.put("vehicleID", Integer.valueOf(id));
        AppConfig.session.put("vehicleName", HttpUtils.extractTagContent("name", vehicleXml));
        AppConfig.session.put("vehicleUtilizationField", HttpUtils.extractTagContent("utilization_field", vehicleXml));
        AppConfig.session.put("vehicleUtilizationText", HttpUtils.extractTagContent("utilization_text", vehicleXml));
        // Only the exact text "1" marks a time-based vehicle. Anything else, including an empty
        // tag, is treated as odometer.
        AppConfig.session.put("utilizationIsTime", new Boolean(utilizationIsTime.equals("1")));
        // The old vehicle's fuel types are cleared so only the new vehicle's list is saved and
        // shown.
        AppConfig.fuelTypes.clear();
        boolean keepSearching = true;
        String fuelTypeName = null;
        String fuelXml = HttpUtils.extractTagContent("type_fuel",vehicleXml);
        String fuelId = null;
        
        while (keepSearching == true)
        {
        	fuelId = HttpUtils.extractTagContent("fuel_id",fuelXml);
        	fuelTypeName = HttpUtils.extractTagContent("fuel_name",fuelXml);
        	// Each pass reads the first fuel_id/fuel_name pair and then cuts the text after its
        	// closing name tag. 12 is the length of "</fuel_name>". When no closing tag remains,
        	// the loop makes one last pass on the leftover text and then stops.
        	tagIndex = fuelXml.indexOf("</fuel_name");
        	if (tagIndex > 0)
        	{
        		// skip past "</fuel_name>"
                fuelXml = fuelXml.substring(tagIndex + 12);
        	}
        	else
        		keepSearching = false;
            // Pairs where either the id or the name is empty are not added. This drops the
            // leftover pass after the last real fuel.
            if (fuelId.equals("") == false && fuelTypeName.equals("") == false)
            {
                AppConfig.fuelTypes.put(fuelTypeName, fuelId);
            }
        }
	    // Save the updates into the stores
        store.openVehicleStores();
        // Stores are opened before the fuel types and vehicle data are saved and loaded.
        // initFields then reads the session values set above, so it must come after them.
        store.openConfStore();
        store.saveFuelTypes();
        AppConfig.hasVehicle = true;
        store.loadVehicleData();
        // reset the main form to reflect the new vehicle
        initFields();
        // When mainForm is null after this, okCommand on the info alert calls resetMainForm, which
        // builds it again.
        if (mainForm != null)
        {
        	// An Item can belong to only one Form at a time, and the field objects are reused by
        	// the next buildMainForm, so they are detached here before the form is dropped. The
        	// null form then makes the next resetMainForm rebuild it for the new vehicle's
        	// utilization kind and fuel types.
        	mainForm.deleteAll();
        	mainForm = null;
        }
    
	    // Show the 'setup OK' message
		if (infoAlert == null)
		    buildInfoAlert();
		infoAlert.setString(UiStrings.settingAppliedMessage);
		Display.getDisplay(this).setCurrent(infoAlert);
    }
    
    // ********** End of UI methods ***********************
}
