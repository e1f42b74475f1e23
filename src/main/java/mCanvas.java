/*
 * Provides a J2ME canvas whose paint, key, pointer and command handlers are all empty, plus
 * helpers that render centred text into immutable images and keep a registration flag in a record
 * store. StartReadStore opens the store, seeds record 1 with "0" when the store is empty, and
 * otherwise parses record 1 into rsr; aboutImage then reads rsr to pick its status line.
 * openRecStore must succeed before writeRecord, readRecords or closeRecStore can work. Every store
 * method catches all exceptions, so a failure leaves rs or a result null instead of throwing.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class mCanvas extends Canvas implements CommandListener{
    /**
     * Stays null until openRecStore succeeds; the other store methods then hit a
     * NullPointerException that their own catch blocks absorb.
     */
    public RecordStore rs = null;
    // registration state read from record 1; 0 means unregistered
    public int rsr;
    
    public void paint(Graphics g){
    }
    protected void keyPressed(int keyCode){        
    }
    protected void keyReleased(int keyCode){    
    }
    protected void keyRepeated(int keyCode){        
    }
    protected void pointerDragged(int x, int y){        
    }
    protected void pointerPressed(int x, int y){        
    }
    protected void pointerReleased(int x, int y){        
    }
    public void commandAction(Command command, Displayable displayable){        
    }
    /**
     * Centres message in a framed box 10 pixels narrower than the canvas and 50 tall; with a
     * 240-pixel canvas the box is 230 wide, so a 100-pixel string starts at x = 115 - 50 = 65.
     * Text wider than the box is not wrapped.
     */
    public Image MutableImage(String message){
        Image tmpImg = Image.createImage(getWidth()-10, 50);
        Graphics graphics = tmpImg.getGraphics();
        Font font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
        graphics.setFont(font);
        graphics.drawString(message,tmpImg.getWidth()/2-font.stringWidth(message)/2, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawRect(0, 0, tmpImg.getWidth()-1, tmpImg.getHeight()-1);
        // Returns an immutable snapshot, so later drawing cannot change it.
        return Image.createImage(tmpImg);
    }
    public Image aboutImage(){
        String title = new String("Наказателно");
        String subtitle = new String("процесуален кодекс");
        String version = new String("версия 1.00");
        String registeredText = new String("Регистрирана");
        String unregisteredText = new String("Нерегистрирана");
        String author = new String("Иван Петров");
        String email = new String("author@mail.example");
        String website = new String("http://software.example/");

        // The size is fixed at 220 by 220 whatever the screen size, with lines every 25 pixels
        // starting at y = 10.
        Image tmpImg = Image.createImage(220, 220);
        Graphics graphics = tmpImg.getGraphics();
        Font font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
        graphics.setFont(font);
        graphics.drawString(title,tmpImg.getWidth()/2-font.stringWidth(title)/2, 10, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(subtitle,tmpImg.getWidth()/2-font.stringWidth(subtitle)/2, 35, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("за мобилни телефони",tmpImg.getWidth()/2-font.stringWidth("за мобилни телефони")/2, 60, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(version,tmpImg.getWidth()/2-font.stringWidth(version)/2, 85, Graphics.TOP | Graphics.LEFT);
        // Any nonzero rsr counts as registered.
        if (rsr == 0)
            graphics.drawString(unregisteredText,tmpImg.getWidth()/2-font.stringWidth(unregisteredText)/2, 110, Graphics.TOP | Graphics.LEFT);
        else
            graphics.drawString(registeredText,tmpImg.getWidth()/2-font.stringWidth(registeredText)/2, 110, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(author,tmpImg.getWidth()/2-font.stringWidth(author)/2, 135, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(email,tmpImg.getWidth()/2-font.stringWidth(email)/2, 160, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(website,tmpImg.getWidth()/2-font.stringWidth(website)/2, 185, Graphics.TOP | Graphics.LEFT);
        
        // Three frames, each inset 2 more pixels; subtracting 1, 5 and 9 keeps each right and
        // bottom edge inside the image.
        graphics.drawRect(0, 0, tmpImg.getWidth()-1, tmpImg.getHeight()-1);
        graphics.drawRect(2, 2, tmpImg.getWidth()-5, tmpImg.getHeight()-5);
        graphics.drawRect(4, 4, tmpImg.getWidth()-9, tmpImg.getHeight()-9);
        return Image.createImage(tmpImg);
    }
    public void openRecStore(){
        try{
            rs = RecordStore.openRecordStore("npkodeks",true);
        }catch(Exception e){
        }
    }
    public void closeRecStore(){
        try{
            rs.closeRecordStore();
        } catch(Exception e){
        }
    }
    /**
     * With append set, recordId is ignored and the store assigns the id; otherwise the record
     * recordId is overwritten. The bytes use the platform default encoding.
     */
    public void writeRecord(String str, boolean append, int recordId){
        byte[] rec = str.getBytes();
        int recordID = recordId;
        try{
            if (append)
                rs.addRecord(rec, 0, rec.length);
            else
                rs.setRecord(recordID,rec,0,rec.length);
        } catch(Exception e){
        }
    }
    public String readRecords(int recordId){
        String result= null;
        try{
            byte[] recData = new byte[512];

            int len;
            // The 512-byte buffer is only replaced when the record is larger, and len limits
            // decoding to the bytes actually read.
            if(rs.getRecordSize(recordId) > recData.length)
                recData = new byte[rs.getRecordSize(recordId)];
            len = rs.getRecord(recordId, recData, 0);
            result= new String(recData, 0, len);
        }catch (Exception e) {
        }
        return result;
    }
    private void db(String str) {
        System.err.println("Msg: "+str);
    }
    public void StartReadStore(){
        try{
            openRecStore();
            // In a new, empty store the first added record gets id 1, so afterwards record 1 holds
            // "0".
            if (rs.getNumRecords() == 0){
                writeRecord(Integer.toString(0), true, 1);
                rsr = 0;
            }else{
                // If record 1 is unreadable or not numeric, parseInt throws, the exception is
                // swallowed and rsr keeps its previous value, 0 by default.
                rsr = Integer.parseInt(readRecords(1));
            }
        }catch(Exception e){
        }
    }
}
