/*
 * Drives the npKodeks MIDlet headlessly in MicroEmulator and checks which screen each command
 * leads to. start launches it, waits for the splash and dismisses it. The tests then call
 * commandAction directly and poll the Display until the expected Displayable is current.
 * Registration runs twice: with npKodeks itself, whose SMS is not sent, later entries stay locked
 * and the record store keeps "0". With PaidNpKodeks, whose sendSms returns true, the store holds
 * "1" and every entry opens.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.netbeans.microedition.lcdui.SplashScreen;

public class NpKodeksTest {
    /**
     * Both messages are compared verbatim with what the chapter form shows, so a change to either
     * wording in npKodeks has to be copied here.
     */
    static final String TOO_LARGE = "Тази част(глава) е прекалено голяма за бъде показана наведнъж, поради което е разделена по съдържащите се в нея глави(раздели).";
    static final String UNREGISTERED = "Нерегистрираната версия на програмата, Ви позволява да четете само първите 20 глави. Регистрирането на програмата става Опции/Регистрация";

    // starts the MIDlet as MicroEmulator does and dismisses its splash screen
    static npKodeks start(String className) throws Exception {
        // The MIDlet is cast to npKodeks below, which needs it loaded by the test's own class
        // loader; record stores are kept in memory rather than on disk.
        Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory", className});
        npKodeks m = (npKodeks) MIDletBridge.getCurrentMIDlet();
        // The dismiss is sent only after the MIDlet has made the splash current.
        waitFor(m, m.getSplashScreen());
        m.commandAction(SplashScreen.DISMISS_COMMAND, m.getSplashScreen());
        waitFor(m, m.getList());
        return m;
    }

    static void waitFor(npKodeks m, Displayable expected) throws InterruptedException {
        // Polls for up to 100 × 50 ms = 5 s; assertSame then fails if the screen never arrived.
        for (int i = 0; i < 100 && m.getDisplay().getCurrent() != expected; i++) {
            Thread.sleep(50);
        }
        assertSame(expected, m.getDisplay().getCurrent());
    }

    // selects list entry i with "Избери" and returns the text that the chapter form shows
    static String choose(npKodeks m, int i) throws InterruptedException {
        m.getList().setSelectedIndex(i, true);
        m.commandAction(m.getSelectCommand(), m.getList());
        waitFor(m, m.getChapterForm());
        return m.getChapterStringItem().getText();
    }

    static void register(npKodeks m) throws InterruptedException {
        m.commandAction(m.getRegistrationItemCommand(), m.getList());
        waitFor(m, m.getRegistrationForm());
        m.commandAction(m.getOkCommand(), m.getRegistrationForm());
        // Waits up to 20 × 50 ms = 1 s for rsr to turn nonzero; for an unpaid run it stays 0 and
        // the loop simply times out.
        for (int i = 0; i < 20 && m.mc.rsr == 0; i++) {
            Thread.sleep(50);
        }
        m.commandAction(m.getRegistrationBackCommand(), m.getRegistrationForm());
        waitFor(m, m.getList());
    }

    @Test
    public void startShowsSplashThenTheTableOfContents() throws Exception {
        npKodeks m = start("npKodeks");
        List list = m.getList();
        // 87 entries means indices 0 to 86; the first is a part heading and the last is Глава 77.
        assertEquals(87, list.size());
        assertEquals("Част 1", list.getString(0));
        assertEquals("Глава 1", list.getString(1));
        assertEquals("Глава 77", list.getString(86));
    }

    @Test
    public void freeChapterShowsItsTextAndBackReturnsToTheList() throws Exception {
        npKodeks m = start("npKodeks");
        assertEquals("Глава 1\nТекст на главата.", choose(m, 1));
        m.commandAction(m.getChapterBackCommand(), m.getChapterForm());
        waitFor(m, m.getList());
    }

    @Test
    public void partHeadingIsTooLarge() throws Exception {
        // Entry 0 is the part heading "Част 1", which is shown only as the too-large notice.
        assertEquals(TOO_LARGE, choose(start("npKodeks"), 0));
    }

    @Test
    public void entriesFromTwentyOnAreLockedWhileUnregistered() throws Exception {
        npKodeks m = start("npKodeks");
        assertEquals(UNREGISTERED, choose(m, 25));
        assertEquals(UNREGISTERED, choose(m, 21));
    }

    @Test
    public void registrationStaysUnpaidUnlessTheSmsIsSent() throws Exception {
        npKodeks m = start("npKodeks");
        register(m);
        // Gives a background registration time to finish, so the zeros checked below are final.
        Thread.sleep(500);
        assertEquals(0, m.mc.rsr);
        assertEquals("0", m.mc.readRecords(1));
        assertEquals(UNREGISTERED, choose(m, 25));

        npKodeks paid = start("PaidNpKodeks");
        register(paid);
        assertEquals(1, paid.mc.rsr);
        assertEquals("1", paid.mc.readRecords(1));
        // Entry 21 is a part heading, so the entries after it are shifted by two and index 25 is
        // Глава 24.
        assertEquals("Глава 24\nТекст на главата.", choose(paid, 25));
        assertEquals(TOO_LARGE, choose(paid, 21));
        // A fresh mCanvas reads the record store again, which shows the paid flag was stored and
        // not only held in the field.
        mCanvas restarted = new mCanvas();
        restarted.StartReadStore();
        assertEquals(1, restarted.rsr);
    }

    @Test
    public void everyEntryOpensOnceRegistered() throws Exception {
        npKodeks m = start("PaidNpKodeks");
        register(m);
        List list = m.getList();
        for (int i = 0; i < list.size(); i++) {
            String text = choose(m, i);
            // The entry's label is the failure message. Part headings must give TOO_LARGE;
            // chapters must start with their own label and a newline.
            assertTrue(list.getString(i), list.getString(i).startsWith("Част") ? text.equals(TOO_LARGE) : text.startsWith(list.getString(i) + "\n"));
        }
    }

    @Test
    public void aboutShowsTheAboutImage() throws Exception {
        npKodeks m = start("npKodeks");
        m.commandAction(m.getAboutItemCommand(), m.getList());
        waitFor(m, m.getAboutForm());
        // The about image is expected to be 220 × 220 pixels.
        assertEquals(220, m.getAboutImageItem().getImage().getWidth());
        assertEquals(220, m.getAboutImageItem().getImage().getHeight());
        m.commandAction(m.getAboutBackCommand(), m.getAboutForm());
        waitFor(m, m.getList());
    }

    @Test
    public void helpShowsTheHelpForm() throws Exception {
        npKodeks m = start("npKodeks");
        m.commandAction(m.getHelpItemCommand(), m.getList());
        waitFor(m, m.getHelpForm());
        m.commandAction(m.getHelpBackCommand(), m.getHelpForm());
        waitFor(m, m.getList());
    }

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        npKodeks m = start("npKodeks");
        m.commandAction(m.getExitItemCommand(), m.getList());
        // The exit command alone removes the MIDlet, with no waiting.
        assertNull(MIDletBridge.getCurrentMIDlet());
    }
}
