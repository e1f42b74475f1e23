/*
 * Loads a UTF-8 text resource from the classpath and splits it into lines. read() passes the
 * resource named by rfile to readTextFile, cuts the text at each '\n' and drops one trailing '\r',
 * so LF and CRLF files give the same lines.
 */
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public class usedFunctions {
    // name of the resource that read() reads
    public String rfile;

    public String[] read(){
        Vector lines = new Vector();
        try{
            String text = readTextFile(rfile, 0);
            int start = 0;
            while (start < text.length()){
                int end = text.indexOf('\n', start);
                if (end < 0)
                    end = text.length();
                String line = text.substring(start, end);
                if (line.endsWith("\r"))
                    line = line.substring(0, line.length()-1);
                lines.addElement(line);
                // A final newline ends the loop with start equal to the length, so it adds no
                // empty last line.
                start = end+1;
            }
        }catch(IOException e){
        }
        // When the resource cannot be read, the empty catch leaves lines empty and a zero-length
        // array is returned.
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
    public String readTextFile(String name, int from) throws IOException{
        InputStreamReader reader = new InputStreamReader(getClass().getResourceAsStream("/"+name), "UTF-8");
        StringBuffer text = new StringBuffer();
        char[] buf = new char[512];
        int len;
        while ((len = reader.read(buf, 0, buf.length)) != -1)
            text.append(buf, 0, len);
        reader.close();
        // from must lie between 0 and the text length, or substring throws.
        return text.toString().substring(from);
    }
}
