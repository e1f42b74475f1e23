import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.netbeans.microedition.lcdui.SplashScreen;

/**
 * Main screen of the app. It loads chapter titles and chapter text from resource files, and lets
 * registered users read every chapter; unregistered users see only indices below 20. Registration
 * sends an SMS from a background thread.
 */
public class npKodeks extends MIDlet implements CommandListener, Runnable {

    private boolean midletPaused = false;
    usedFunctions uf = new usedFunctions();
    String[] titles;
    mCanvas mc;

    /**
     * The canvas is created and its record store read here, before startApp. That way mc.rsr
     * already holds the saved registration state when the first chapter is opened.
     */
    public npKodeks() {
        if (mc == null) {
            mc = new mCanvas();
        }
        mc.StartReadStore();
    }

    protected void sizeChanged(int w, int h) {
    }

    private List list;
    private Form chapterForm;
    private StringItem chapterStringItem;
    private SplashScreen splashScreen;
    private Form aboutForm;
    private ImageItem aboutImageItem;
    private Form registrationForm;
    private StringItem registrationStringItem;
    private Form helpForm;
    private StringItem helpStringItem;
    private Command aboutItemCommand;
    private Command exitItemCommand;
    private Command exitCommand;
    private Command screenCommand;
    private Command selectCommand;
    private Command registrationItemCommand;
    private Command chapterBackCommand;
    private Command aboutBackCommand;
    private Command registrationBackCommand;
    private Command okCommand;
    private Command helpItemCommand;
    private Command helpBackCommand;
    private Font splashFont;

    /**
     * Initialize the MIDlet
     */
    private void initialize() {
    }

    /**
     * Start the MIDlet
     */
    public void startMIDlet() {
        uf.rfile = "m.txt";
        titles = uf.read();
        // Only element 0 loses its first character, because it is the start of the file. The other
        // titles are used as read, apart from the trim() applied when they are appended to the
        // list.
        titles[0] = titles[0].substring(1, titles[0].length());

        // Titles must be loaded before this point, because dismissing the splash calls getList(),
        // which builds its entries from titles.
        switchDisplayable(null, getSplashScreen());
    }

    /**
     * Resume the MIDlet
     */
    public void resumeMIDlet() {
    }

    /**
     * Switch display to the specified displayable. The <code>Displayable</code> object
     * to which display is switched may be an <code>Alert</code>, in which
     * case the next <code>Displayable</code> may be specified.
     *
     * @param alert the <code>Alert</code> (or <code>null</code>)
     *  @param nextDisplayable the <code>Displayable</code> to be made current
     */
    public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
        // A null alert just replaces the current screen. Otherwise the alert is shown first and
        // nextDisplayable follows when it is dismissed.
        Display display = getDisplay();
        if (alert == null) {
            display.setCurrent(nextDisplayable);
        } else {
            display.setCurrent(alert, nextDisplayable);
        }
    }

    /**
     * Called when a <code>Command</code> has been invoked on a <code>Displayable</code>.
     *
     * @param command the <code>Command</code>
     *  @param displayable the <code>Displayable</code> on which the command has been invoked
     *
     * The method here determines which <code>Displayable</code> has been affected,
     * and which <code>Command</code>.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (displayable == chapterForm) {
            if (command == chapterBackCommand) {
                switchDisplayable(null, getList());
                // Reapplies the small monospace font to every entry each time the user returns to
                // the list, matching the font set when the list was built.
                if (titles.length > 0) {
                    Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                    for (int i = 0; i < titles.length; i++) {
                        getList().setFont(i, font);
                    }
                }
            }
        } else if (displayable == aboutForm) {
            if (command == aboutBackCommand) {
                switchDisplayable(null, getList());
                if (titles.length > 0) {
                    Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                    for (int i = 0; i < titles.length; i++) {
                        getList().setFont(i, font);
                    }
                }
            }
        } else if (displayable == registrationForm) {
            if (command == registrationBackCommand) {
                switchDisplayable(null, getList());
            } else if (command == okCommand) {
                // Sending the SMS can block and can raise a permission prompt, so it runs on its
                // own thread instead of the event thread that delivers commands.
                new Thread(this).start();
            }
        } else if (displayable == helpForm) {
            if (command == helpBackCommand) {
                switchDisplayable(null, getList());
            }
        } else if (displayable == list) {
            // getList() installs selectCommand as the select command, so activating an item
            // arrives as selectCommand and is handled in the branch below.
            if (command == List.SELECT_COMMAND) {
                listAction();
            } else if (command == aboutItemCommand) {
                switchDisplayable(null, getAboutForm());
            } else if (command == exitItemCommand) {
                exitMIDlet();
            } else if (command == registrationItemCommand) {
                switchDisplayable(null, getRegistrationForm());
            } else if (command == helpItemCommand) {
                switchDisplayable(null, getHelpForm());
            } else if (command == selectCommand) {

                // These indices show a notice instead of a chapter file. For example, index 21
                // never reads "21.txt".
                if (getList().getSelectedIndex() == 0 || getList().getSelectedIndex() == 21 || getList().getSelectedIndex() == 29 || getList().getSelectedIndex() == 42 || getList().getSelectedIndex() == 44 || getList().getSelectedIndex() == 48 || getList().getSelectedIndex() == 50 || getList().getSelectedIndex() == 64 || getList().getSelectedIndex() == 74 || getList().getSelectedIndex() == 85) {
                    switchDisplayable(null, getChapterForm());
                    // A chapter is open when the user is registered (rsr == 1) or its index is 0
                    // to 19; every other index gets the unregistered notice.
                    if (mc.rsr == 1 || list.getSelectedIndex() < 20) {
                        chapterStringItem.setText("Тази част(глава) е прекалено голяма за бъде показана наведнъж, поради което е разделена по съдържащите се в нея глави(раздели).");
                    } else {
                        chapterStringItem.setText("Нерегистрираната версия на програмата, Ви позволява да четете само първите 20 глави. Регистрирането на програмата става Опции/Регистрация");
                    }
                } else {
                    switchDisplayable(null, getChapterForm());
                    if (mc.rsr == 1 || list.getSelectedIndex() < 20) {
                        // The file name is the list index. For example, selecting entry 7 reads
                        // "7.txt".
                        uf.rfile = Integer.toString(getList().getSelectedIndex()) + ".txt";
                        // Cleared first so that, if reading fails and the exception is swallowed,
                        // the form is left empty instead of still showing the previous chapter.
                        chapterStringItem.setText(null);
                        //get the content of the file and show in chapterStringItem
                        try {
                            String str = uf.readTextFile(uf.rfile, 0);
                            // As with the titles file, the first character of each chapter file is
                            // dropped before the text is shown.
                            str = str.substring(1, str.length());
                            chapterStringItem.setText(str.trim());
                        } catch (Exception ex) {
                        }
                    } else {
                        chapterStringItem.setText("Нерегистрираната версия на програмата, Ви позволява да четете само първите 20 глави. Регистрирането на програмата става Опции/Регистрация");
                    }

                }
            }
        } else if (displayable == splashScreen) {
            if (command == SplashScreen.DISMISS_COMMAND) {
                switchDisplayable(null, getList());
            }
        }
    }

    /**
     * Performs an action assigned to the selected list element.
     */
    public void listAction() {
        String listSelected = getList().getString(getList().getSelectedIndex());
    }

    /**
     * Returns an initiliazed instance of aboutItemCommand component.
     * @return the initialized component instance
     */
    public Command getAboutItemCommand() {
        if (aboutItemCommand == null) {
            aboutItemCommand = new Command("За програмата", "За програмата", Command.ITEM, 1);
        }
        return aboutItemCommand;
    }

    /**
     * Returns an initiliazed instance of exitItemCommand component.
     * @return the initialized component instance
     */
    public Command getExitItemCommand() {
        if (exitItemCommand == null) {
            exitItemCommand = new Command("Изход", "Изход", Command.ITEM, 3);
        }
        return exitItemCommand;
    }

    /**
     * Returns an initiliazed instance of chapterForm component.
     * @return the initialized component instance
     */
    public Form getChapterForm() {
        if (chapterForm == null) {
            chapterForm = new Form("Наказателно-процесуален кодекс", new Item[]{getChapterStringItem()});
            chapterForm.addCommand(getChapterBackCommand());
            chapterForm.setCommandListener(this);
        }
        return chapterForm;
    }

    /**
     * Returns an initiliazed instance of chapterStringItem component.
     * @return the initialized component instance
     */
    public StringItem getChapterStringItem() {
        if (chapterStringItem == null) {
            chapterStringItem = new StringItem("", null);
            chapterStringItem.setLayout(Item.LAYOUT_DEFAULT);
        }
        return chapterStringItem;
    }

    /**
     * Returns an initiliazed instance of exitCommand component.
     * @return the initialized component instance
     */
    public Command getExitCommand() {
        if (exitCommand == null) {
            exitCommand = new Command("Exit", Command.EXIT, 0);
        }
        return exitCommand;
    }

    /**
     * Returns an initiliazed instance of screenCommand component.
     * @return the initialized component instance
     */
    public Command getScreenCommand() {
        if (screenCommand == null) {
            screenCommand = new Command("Избери", Command.SCREEN, 0);
        }
        return screenCommand;
    }

    /**
     * Returns an initiliazed instance of selectCommand component.
     * @return the initialized component instance
     */
    public Command getSelectCommand() {
        if (selectCommand == null) {
            selectCommand = new Command("Избери", Command.EXIT, 0);
        }
        return selectCommand;
    }

    /**
     * Returns an initiliazed instance of chapterBackCommand component.
     * @return the initialized component instance
     */
    public Command getChapterBackCommand() {
        if (chapterBackCommand == null) {
            chapterBackCommand = new Command("Назад", Command.BACK, 0);
        }
        return chapterBackCommand;
    }

    /**
     * Returns an initiliazed instance of registrationItemCommand component.
     * @return the initialized component instance
     */
    public Command getRegistrationItemCommand() {
        if (registrationItemCommand == null) {
            registrationItemCommand = new Command("Регистрация", Command.ITEM, 0);
        }
        return registrationItemCommand;
    }

    /**
     * Returns an initiliazed instance of list component.
     * @return the initialized component instance
     */
    public List getList() {
        if (list == null) {
            // Built once, the first time it is needed; later calls return the same list with the
            // same entries.
            list = new List("Наказателно-процесуален кодекс", Choice.IMPLICIT);
            list.addCommand(getRegistrationItemCommand());
            list.addCommand(getAboutItemCommand());
            list.addCommand(getHelpItemCommand());
            list.addCommand(getExitItemCommand());
            list.addCommand(getSelectCommand());
            list.setCommandListener(this);
            list.setFitPolicy(Choice.TEXT_WRAP_ON);
            list.setSelectCommand(getSelectCommand());
            // An empty flag array leaves the selection state of the IMPLICIT list unchanged.
            list.setSelectedFlags(new boolean[0]);

            Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            // Uses titles, so this must not run before startMIDlet has loaded them.
            for (int i = 0; i < titles.length; i++) {
                list.append(titles[i].trim(), null);
            }

            for (int i = 0; i < titles.length; i++) {
                list.setFont(i, font);
            }
        }
        return list;
    }

    /**
     * Returns an initiliazed instance of splashFont component.
     * @return the initialized component instance
     */
    public Font getSplashFont() {
        if (splashFont == null) {
            splashFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        }
        return splashFont;
    }

    /**
     * Returns an initiliazed instance of splashScreen component.
     * @return the initialized component instance
     */
    public SplashScreen getSplashScreen() {
        if (splashScreen == null) {
            splashScreen = new SplashScreen(getDisplay());
            splashScreen.setTitle("");
            splashScreen.setCommandListener(this);
            splashScreen.setFullScreenMode(true);
            splashScreen.setImage(getSplashImage());
            splashScreen.setText("");
            splashScreen.setTextFont(getSplashFont());
            // The splash closes after 3000 ms, or earlier on key press. Either way DISMISS_COMMAND
            // moves to the list.
            splashScreen.setTimeout(3000);
        }
        return splashScreen;
    }

    /**
     * Returns an initiliazed instance of aboutForm component.
     * @return the initialized component instance
     */
    public Form getAboutForm() {
        if (aboutForm == null) {
            aboutForm = new Form("За програмата", new Item[]{getAboutImageItem()});
            aboutForm.addCommand(getAboutBackCommand());
            aboutForm.setCommandListener(this);
        }
        return aboutForm;
    }

    /**
     * Returns an initiliazed instance of splashImage component.
     * @return the initialized component instance
     */
    public Image getSplashImage() {
        // If loading fails the field stays null, so the next call tries the image again. The
        // splash is then shown without an image.
        if (splashImage == null) {
            try {
                splashImage = Image.createImage("/splash.png");
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return splashImage;
    }
    private Image splashImage;

    /**
     * Returns an initiliazed instance of aboutBackCommand component.
     * @return the initialized component instance
     */
    public Command getAboutBackCommand() {
        if (aboutBackCommand == null) {
            aboutBackCommand = new Command("Назад", Command.BACK, 0);
        }
        return aboutBackCommand;
    }

    /**
     * Returns an initiliazed instance of aboutImageItem component.
     * @return the initialized component instance
     */
    public ImageItem getAboutImageItem() {
        if (aboutImageItem == null) {
            aboutImageItem = new ImageItem("", null, Item.LAYOUT_CENTER | Item.LAYOUT_VCENTER | Item.LAYOUT_2, "<Missing Image>");
            // The image is built once and cached, so a registration made later in the session does
            // not change it until restart. The registration text warns the user about this.
            aboutImageItem.setImage(mc.aboutImage());
        }
        return aboutImageItem;
    }

    /**
     * Returns an initiliazed instance of registrationForm component.
     * @return the initialized component instance
     */
    public Form getRegistrationForm() {
        if (registrationForm == null) {
            registrationForm = new Form("Регистрация", new Item[]{getRegistrationStringItem()});
            registrationForm.addCommand(getRegistrationBackCommand());
            registrationForm.addCommand(getOkCommand());
            registrationForm.setCommandListener(this);
        }
        return registrationForm;
    }

    /**
     * Returns an initiliazed instance of registrationBackCommand component.
     * @return the initialized component instance
     */
    public Command getRegistrationBackCommand() {
        if (registrationBackCommand == null) {
            registrationBackCommand = new Command("Назад", Command.BACK, 0);
        }
        return registrationBackCommand;
    }

    /**
     * Returns an initiliazed instance of okCommand component.
     * @return the initialized component instance
     */
    public Command getOkCommand() {
        if (okCommand == null) {
            okCommand = new Command("Регистрирай", Command.OK, 0);
        }
        return okCommand;
    }

    /**
     * Returns an initiliazed instance of registrationStringItem component.
     * @return the initialized component instance
     */
    public StringItem getRegistrationStringItem() {
        if (registrationStringItem == null) {
            registrationStringItem = new StringItem("", "Нерегистрираната версия на програмата, Ви позволява да четете само първите 20 глави. Регистрирането на програмата става със натискането на бутона 'Регистрирай'. След натискането му се изпраща SMS на стойност 2,40лв. Веднага след изпращането му, програмата вече е регистрирана, без серийни номера и други подобни.След регистрацията веднага се отключват \"заключените\" глави, но във \"За програмата\" ще пише \"нерегистрирана\", докато не рестартирате самата програма.");
        }
        return registrationStringItem;
    }

    /**
     * Returns an initiliazed instance of helpItemCommand component.
     * @return the initialized component instance
     */
    public Command getHelpItemCommand() {
        if (helpItemCommand == null) {
            helpItemCommand = new Command("Помощ", Command.ITEM, 2);
        }
        return helpItemCommand;
    }

    /**
     * Returns an initiliazed instance of helpForm component.
     * @return the initialized component instance
     */
    public Form getHelpForm() {
        if (helpForm == null) {
            helpForm = new Form("Помощ", new Item[]{getHelpStringItem()});
            helpForm.addCommand(getHelpBackCommand());
            helpForm.setCommandListener(this);
        }
        return helpForm;
    }

    /**
     * Returns an initiliazed instance of helpStringItem component.
     * @return the initialized component instance
     */
    public StringItem getHelpStringItem() {
        if (helpStringItem == null) {
            helpStringItem = new StringItem("", "Изход от програмата: \"Опции\" (в някои телефони\"Меню\")->Изход\n" + "Навигация: Навигацията се осъществява чрез бутони \"Нагоре\" и \"Надолу\" на джойстика\n" + "Регистрация: \"Опции\"(\"Меню\")->Регистрация. След като прочетете информацията относно регистрирането и желаете да продължите, натискате бутон \"Регистрирай\" в долният край на дисплея. След което телефонът ще ви попита желаете ли да изпратите СМС. Потвърждавате. Получавате СМС че програмата е регистрирана, но даже и да не получите отговор, програмата ще бъде регистрирана.\n" + "Избиране на раздел: Става с бутона \"Избери\"");
        }
        return helpStringItem;
    }

    /**
     * Returns an initiliazed instance of helpBackCommand component.
     * @return the initialized component instance
     */
    public Command getHelpBackCommand() {
        if (helpBackCommand == null) {
            helpBackCommand = new Command("Назад", Command.BACK, 0);
        }
        return helpBackCommand;
    }

    /**
     * Returns a display instance.
     * @return the display instance.
     */
    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    /**
     * Exit MIDlet.
     */
    public void exitMIDlet() {
        // destroyApp(true) below also calls notifyDestroyed, so this path signals termination
        // twice.
        System.gc();
        switchDisplayable(null, null);
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Called when MIDlet is started.
     * Checks whether the MIDlet have been already started and initialize/starts or resumes the MIDlet.
     */
    public void startApp() {
        // midletPaused tells a resume from the first start. On resume nothing is reloaded and the
        // current screen is kept.
        if (midletPaused) {
            resumeMIDlet();
        } else {
            initialize();
            startMIDlet();
        }
        midletPaused = false;
    }

    /**
     * Called when MIDlet is paused.
     */
    public void pauseApp() {
        midletPaused = true;
    }

    /**
     * Called to signal the MIDlet to terminate.
     * @param unconditional if true, then the MIDlet has to be unconditionally terminated and all resources has to be released.
     */
    public void destroyApp(boolean unconditional) {
        // Closes the record store through the canvas before the references are dropped. After
        // this, mc and titles are null, so any later command handling on them would throw.
        mc.closeRecStore();
        uf = null;
        titles = null;
        mc = null;
        System.gc();
        notifyDestroyed();

    }

    /**
     * Returns true only if the message was sent without any exception. A denied permission
     * (SecurityException) and any other failure both return false.
     */
    public boolean sendSms(String num, String txt) {
        boolean flg = true;
        try {
            String destination = "sms://" + num;
            MessageConnection conn = null;
            conn = (MessageConnection) Connector.open(destination);
            TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);

            //set the payload

            msg.setPayloadText(txt);

            //Send the message over the network

            conn.send(msg);
            // Reached only after a successful send.
            conn.close();
        } catch (SecurityException e) {
            flg = false;
        } catch (Exception e) {
            flg = false;
        }
        return flg;
    }

    public void run() {
        // The outcome of the send decides what is stored in record 1 of the canvas's record store.
        if (sendSms("1935", "BGKODEKS")) {
            // Setting rsr in memory unlocks the chapters at once. writeRecord stores "1" so the
            // state survives a restart.
            mc.rsr = 1;
            mc.writeRecord(Integer.toString(1), false, 1);
        } else {
            // On failure "0" is stored and rsr is left unchanged.
            mc.writeRecord(Integer.toString(0), false, 1);
        }
    }
}
