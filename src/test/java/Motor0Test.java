import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;
import java.util.concurrent.locks.LockSupport;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.util.MemoryRecordStoreManager;

import com.sun.net.httpserver.HttpServer;

import unnamed.HttpPostTask;
import unnamed.HttpUtils;
import unnamed.UiStrings;

/**
 * Works Motor0 in MicroEmulator without a window, through its own screens and soft keys,
 * against the replacement fuel site of stubs/.
 */
public class Motor0Test {
    private static Common emulator;
    private FuelSite site;
    private HttpServer server;

    @Before
    public void start() throws Exception {
        site = new FuelSite("stubs/fuelsite-data.txt");
        server = site.start(0);
        File jad = new File("target/motor0-test.jad");
        Files.write(jad.toPath(), new String(Files.readAllBytes(Paths.get("stubs/motor0-local.jad")), StandardCharsets.UTF_8)
            .replace("http://localhost:8090", "http://localhost:" + server.getAddress().getPort()).getBytes(StandardCharsets.UTF_8));
        if (emulator == null) {
            Headless.main(new String[] {"--rms", "memory", "--propertiesjad", jad.getPath(), "com.daldevan.motor0.Principal"});
            Method instance = Common.class.getDeclaredMethod("getInstance");
            instance.setAccessible(true);
            emulator = (Common) instance.invoke(null);
        } else {
            emulator.setRecordStoreManager(new MemoryRecordStoreManager());
            restart();
        }
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static void restart() {
        emulator.initMIDlet(true);
    }

    private static MIDlet midlet() {
        return emulator.getLauncher().getCurrentMIDlet();
    }

    private static Displayable current() {
        return Display.getDisplay(midlet()).getCurrent();
    }

    /** Waits for the screen with this title and returns it. */
    private static Displayable await(String title) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            Displayable shown = current();
            if (shown != null && title.equals(shown.getTitle())) {
                return shown;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("expected screen " + title + ", shown: " + (current() == null ? null : current().getTitle()));
    }

    /** Presses the soft key with this label on the screen, as the phone does. */
    private static void press(Displayable screen, String label) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        for (Object command : (Vector) commands.invoke(screen)) {
            if (((Command) command).getLabel().equals(label)) {
                ((CommandListener) listener.invoke(screen)).commandAction((Command) command, screen);
                return;
            }
        }
        throw new AssertionError("no key " + label + " on " + screen.getTitle());
    }

    private static Item item(Displayable form, String label) {
        for (int i = 0; i < ((Form) form).size(); i++) {
            if (label.equals(((Form) form).get(i).getLabel())) {
                return ((Form) form).get(i);
            }
        }
        return null;
    }

    private static void type(Displayable form, String label, String text) {
        ((TextField) item(form, label)).setString(text);
    }

    private static String text(Displayable form, String label) {
        return ((TextField) item(form, label)).getString();
    }

    private static void choose(Displayable form, String label, String option) {
        ChoiceGroup choice = (ChoiceGroup) item(form, label);
        for (int i = 0; i < choice.size(); i++) {
            if (choice.getString(i).equals(option)) {
                choice.setSelectedIndex(i, true);
            }
        }
    }

    private static String alertText(String title) throws InterruptedException {
        return ((Alert) await(title)).getString();
    }

    private static Displayable login(String user, String password) throws Exception {
        Displayable setup = await(UiStrings.loginIntroMessage);
        type(setup, UiStrings.userLabel, user);
        type(setup, UiStrings.passwordLabel, password);
        press(setup, UiStrings.loginLabel);
        return setup;
    }

    /** Logs in and takes the vehicle of that name; returns the New Fill form. */
    private static Displayable vehicle(String user, String name) throws Exception {
        login(user, user + "123");
        return pick(user.equals("beto") ? UiStrings.transferSuccessMessage : UiStrings.selectVehicleTitle, name);
    }

    /** Selects the vehicle on the list, if one is shown; returns the New Fill form. */
    private static Displayable pick(String shown, String name) throws Exception {
        Displayable screen = await(shown);
        if (screen instanceof List) {
            for (int i = 0; i < ((List) screen).size(); i++) {
                if (((List) screen).getString(i).equals(name)) {
                    ((List) screen).setSelectedIndex(i, true);
                }
            }
            press(screen, UiStrings.selectLabel);
        }
        assertEquals(UiStrings.settingAppliedMessage, alertText(UiStrings.transferSuccessMessage));
        press(current(), UiStrings.okLabel);
        return await(UiStrings.newFillTitle);
    }

    /** Types a fill ("hh:mm" for an hours-based vehicle) and presses the key. */
    private static void fill(Displayable form, String utilization, String amount, String price, String key) throws Exception {
        if (utilization.indexOf(':') > 0) {
            type(form, UiStrings.hourLabel, utilization.substring(0, utilization.indexOf(':')));
            type(form, UiStrings.minutesLabel, utilization.substring(utilization.indexOf(':') + 1));
        } else {
            type(form, "Odometer (km)", utilization);
        }
        type(form, UiStrings.amountLabel, amount);
        type(form, UiStrings.fuelPriceLabel, price);
        press(form, key);
    }

    private static List save(Displayable form, String utilization, String amount, String price) throws Exception {
        fill(form, utilization, amount, price, UiStrings.saveLabel);
        return (List) await(UiStrings.fillsNotSentTitle);
    }

    private static String today() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        return now.get(java.util.Calendar.DATE) + "/" + (now.get(java.util.Calendar.MONTH) + 1) + "/" + now.get(java.util.Calendar.YEAR);
    }

    @Test
    public void firstStartAsksForTheLogin() throws Exception {
        Displayable setup = await(UiStrings.loginIntroMessage);
        assertEquals(UiStrings.authenticationTitle, ((Form) setup).get(0).getLabel());
        assertTrue(item(setup, UiStrings.userLabel) instanceof TextField);
        assertTrue(item(setup, UiStrings.passwordLabel) instanceof TextField);
        login("", "secret");
        assertEquals(UiStrings.loginRequiredMessage, alertText(UiStrings.verifyProblemTitle));
    }

    @Test
    public void loginAnswersPerUser() throws Exception {
        Displayable setup = login("ana", "wrong");
        assertEquals("Login failed\nWrong password for ana", alertText(UiStrings.correctEntriesMessage));
        press(current(), UiStrings.acceptLabel);
        assertTrue(await(UiStrings.loginIntroMessage) == setup);
        login("carla", "carla123");
        assertEquals(UiStrings.noVehiclesMessage, alertText(UiStrings.noVehiclesTitle));
        press(current(), UiStrings.acceptLabel);
        Displayable form = vehicle("beto", "Fiat Uno");
        assertEquals("Fiat Uno", ((StringItem) item(form, UiStrings.vehicleLabel)).getText());
    }

    @Test
    public void choosingAVehicleOpensItsForm() throws Exception {
        login("ana", "ana123");
        assertEquals(2, ((List) await(UiStrings.selectVehicleTitle)).size());
        Displayable form = pick(UiStrings.selectVehicleTitle, "Tractor JD");
        assertEquals("Tractor JD", ((StringItem) item(form, UiStrings.vehicleLabel)).getText());
        assertTrue(item(form, "Hour meter") instanceof StringItem);
        assertTrue(item(form, UiStrings.hourLabel) instanceof TextField);
        assertTrue(item(form, UiStrings.minutesLabel) instanceof TextField);
        ChoiceGroup fuels = (ChoiceGroup) item(form, UiStrings.fuelTypeLabel);
        assertEquals(1, fuels.size());
        assertEquals("Diesel", fuels.getString(0));
    }

    @Test
    public void savedFillIsListedAndInvalidOnesAreNot() throws Exception {
        Displayable form = vehicle("beto", "Fiat Uno");
        fill(form, "", "40", "", UiStrings.saveLabel);
        assertEquals(UiStrings.mustEnterMessage + " Odometer (km)", alertText(UiStrings.verifyProblemTitle));
        fill(form, "1000", "", "", UiStrings.saveLabel);
        assertEquals(UiStrings.mustEnterQuantityOrCost, alertText(UiStrings.verifyProblemTitle));
        press(form, UiStrings.fillsLabel);
        assertEquals(0, ((List) await(UiStrings.fillsNotSentTitle)).size());
        press(current(), UiStrings.newFillLabel);
        List fills = save(await(UiStrings.newFillTitle), "1000", "40", "");
        assertEquals(1, fills.size());
        assertEquals(today() + " - 1000", fills.getString(0));
    }

    @Test
    public void inputOptionsNeedTheirOwnFields() throws Exception {
        Displayable form = vehicle("beto", "Fiat Uno");
        choose(form, UiStrings.inputOptionLabel, "Unicamente Utilización");
        fill(form, "", "40", "", UiStrings.saveLabel);
        assertEquals(UiStrings.mustEnterMessage + " Odometer (km)", alertText(UiStrings.verifyProblemTitle));
        assertEquals(1, save(form, "1000", "", "").size());
        press(current(), UiStrings.newFillLabel);
        form = await(UiStrings.newFillTitle);
        choose(form, UiStrings.inputOptionLabel, "Unicamente Carga de Combustible");
        type(form, UiStrings.fillCostLabel, "50");
        fill(form, "", "", "", UiStrings.saveLabel);
        assertEquals(UiStrings.mustEnterQuantityOrCost, alertText(UiStrings.verifyProblemTitle));
        type(form, UiStrings.fillCostLabel, "");
        assertEquals(2, save(form, "", "30", "").size());
    }

    @Test
    public void editingChangesThatFill() throws Exception {
        List fills = save(vehicle("beto", "Fiat Uno"), "1000", "40", "");
        press(fills, UiStrings.editLabel);
        Displayable form = await(UiStrings.editFillTitle);
        assertEquals("1000", text(form, "Odometer (km)"));
        assertEquals("40", text(form, UiStrings.amountLabel));
        fills = save(form, "1005", "42", "");
        assertEquals(1, fills.size());
        assertEquals(today() + " - 1005", fills.getString(0));
    }

    @Test
    public void deletingRemovesOnlyTheChosenFill() throws Exception {
        save(vehicle("beto", "Fiat Uno"), "1000", "40", "");
        press(current(), UiStrings.newFillLabel);
        List fills = save(await(UiStrings.newFillTitle), "1500", "40", "");
        assertEquals(2, fills.size());
        fills.setSelectedIndex(1, true);
        press(fills, UiStrings.deleteLabel);
        press(await(UiStrings.deleteConfirmTitle), UiStrings.cancelLabel);
        assertEquals(2, ((List) await(UiStrings.fillsNotSentTitle)).size());
        String kept = fills.getString(0);
        press(fills, UiStrings.deleteLabel);
        press(await(UiStrings.deleteConfirmTitle), UiStrings.deleteLabel);
        await(UiStrings.fillsNotSentTitle);
        for (int i = 0; i < 100 && fills.size() != 1; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, fills.size());
        assertEquals(kept, fills.getString(0));
    }

    @Test
    public void sendAllDeliversAcceptedFillsAndStopsOnARefusedOne() throws Exception {
        Displayable form = vehicle("beto", "Fiat Uno");
        fill(form, "1000", "40", "5", UiStrings.saveAndSendAllLabel);
        assertEquals(UiStrings.transferCompleteMessage, alertText(UiStrings.transferSuccessMessage));
        assertEquals(1, site.fills.size());
        assertTrue(site.fills.get(0), site.fills.get(0).contains("vehicle 21 odometer 1000 fuel"));
        press(current(), UiStrings.okLabel);
        fill(await(UiStrings.newFillTitle), "900", "40", "5", UiStrings.saveAndSendAllLabel);
        assertEquals("Fill refused\nOdometer (km) 900 is below the last fill", alertText(UiStrings.editFillForSolvingMessage));
        press(current(), UiStrings.editLabel);
        List fills = save(await(UiStrings.editFillTitle), "1100", "40", "5");
        assertEquals(1, fills.size());
        press(fills, UiStrings.sendAllLabel);
        assertEquals(UiStrings.transferCompleteMessage, alertText(UiStrings.transferSuccessMessage));
        assertEquals(2, site.fills.size());
        press(current(), UiStrings.okLabel);
        fills = save(await(UiStrings.newFillTitle), "1200", "40", "5");
        server.stop(0);
        press(fills, UiStrings.sendAllLabel);
        alertText(UiStrings.internetErrorMessage);
        press(current(), UiStrings.fillsLabel);
        assertEquals(today() + " - 1200", ((List) await(UiStrings.fillsNotSentTitle)).getString(0));
        assertEquals(2, site.fills.size());
    }

    @Test
    public void restartOpensTheChosenVehicleWithWhatWasRemembered() throws Exception {
        save(vehicle("ana", "Tractor JD"), "10:30", "40", "5");
        restart();
        Displayable form = await(UiStrings.newFillTitle);
        assertEquals("Tractor JD", ((StringItem) item(form, UiStrings.vehicleLabel)).getText());
        assertEquals("10", text(form, UiStrings.hourLabel));
        assertEquals("30", text(form, UiStrings.minutesLabel));
        assertEquals("5", text(form, UiStrings.fuelPriceLabel));
        press(form, UiStrings.fillsLabel);
        assertEquals(today() + " - 10:30", ((List) await(UiStrings.fillsNotSentTitle)).getString(0));
    }

    @Test
    public void configurateSwitchesToTheOtherVehiclesFills() throws Exception {
        List fills = save(vehicle("ana", "Ford Ranger"), "12345", "40", "4");
        press(fills, UiStrings.configurateLabel);
        fills = save(vehicle("ana", "Tractor JD"), "7:15", "20", "5");
        assertEquals(1, fills.size());
        assertEquals(today() + " - 7:15", fills.getString(0));
        press(fills, UiStrings.sendAllLabel);
        assertEquals(UiStrings.transferCompleteMessage, alertText(UiStrings.transferSuccessMessage));
        assertEquals(1, site.fills.size());
        assertTrue(site.fills.get(0), site.fills.get(0).contains("vehicle 12 hourmeter 7:15"));
        press(current(), UiStrings.okLabel);
        press(await(UiStrings.newFillTitle), UiStrings.fillsLabel);
        press(await(UiStrings.fillsNotSentTitle), UiStrings.configurateLabel);
        fills = save(vehicle("ana", "Ford Ranger"), "12400", "40", "4");
        assertEquals(2, fills.size());
        restart();
        Displayable form = await(UiStrings.newFillTitle);
        assertEquals("12", text(form, "Odometer (km)"));
        assertEquals("4", text(form, UiStrings.fuelPriceLabel));
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        MIDlet motor0 = midlet();
        press(await(UiStrings.loginIntroMessage), UiStrings.exitLabel);
        assertFalse(midlet() == motor0);
    }

    @Test
    public void postTaskMapsEachAnswer() throws Exception {
        HttpServer answers = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answers.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = ("<success>" + path.substring(1) + "</success><message>m</message><errors><error>e</error></errors>").getBytes();
            int code = path.startsWith("/5") || path.startsWith("/4") ? Integer.parseInt(path.substring(1)) : 200;
            exchange.sendResponseHeaders(code, body.length);
            exchange.getResponseBody().write(body, 0, 20);
            exchange.getResponseBody().flush();
            LockSupport.parkNanos(100000000);
            exchange.getResponseBody().write(body, 20, body.length - 20);
            exchange.close();
        });
        answers.start();
        String base = "http://localhost:" + answers.getAddress().getPort() + "/";
        String[][] expected = {
            {"1", "2", "m", "e"},
            {"0", "1", "m", "e"},
            {"x", "0", "<success>x</success><message>m</message><errors><error>e</error></errors>", "e"},
            {"401", "0", UiStrings.authenticationErrorTitle, UiStrings.authenticationFailedMessage},
            {"500", "0", UiStrings.serverErrorStatusMessage + " 500", ""},
            {"503", "0", UiStrings.invalidServerResponseMessage + " [503]", ""},
        };
        for (String[] answer : expected) {
            HttpPostTask task = new HttpPostTask(base + answer[0], "a=b", 1);
            task.run();
            assertEquals(answer[0], answer[1], String.valueOf(task.status));
            assertEquals(answer[0], answer[2], task.message);
            assertEquals(answer[0], answer[3], task.errorMessage);
        }
        answers.stop(0);
    }

    @Test
    public void queryAndTagsRoundTrip() throws Exception {
        String query = HttpUtils.buildQuery(new String[][] {{"data[User][name]", "José & Ana=1 ¿Nº 5? \uD83D\uDE97"}, {"data[Fill][obs]", null}});
        assertTrue(query, query.matches("[A-Za-z0-9%=&]*"));
        String[] pair = query.substring(0, query.length() - 1).split("=");
        assertEquals("data[User][name]", URLDecoder.decode(pair[0], "UTF-8"));
        assertEquals("José & Ana=1 ¿Nº 5? \uD83D\uDE97", URLDecoder.decode(pair[1], "UTF-8"));
        assertEquals(2, pair.length);
        String answer = "<response><success>0</success><message>Fill refused</message><errors><error>No vehicle</error></errors></response>";
        assertEquals("No vehicle", HttpUtils.extractTagContent("error", HttpUtils.extractTagContent("errors", answer)));
        assertEquals("", HttpUtils.extractTagContent("userHash", answer));
    }
}
