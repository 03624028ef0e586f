// Stand-in for the maker's native library "core" behind com.valdetro.j.J, which is not here: a
// Robolectric shadow that skips the library load and answers J's five calls with plain parts.
package com.valdetro.stubs;

import com.valdetro.j.J;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

@Implements(J.class)
public class ShadowJ {
    /** System property naming the base address of the suggestion and record server. */
    public static final String SERVER = "j.server";
    private static final String[] BACKGROUNDS = {"#FFFFFF", "#0A2B1D", "#FFFFFF", "#000000",
            "#121212", "#222222", "#0F192A", "#1B2426"};
    private static final String[] FOREGROUNDS = {"#000000", "#F8F8F8", "#000000", "#D3D3D3",
            "#FFFFFF", "#00FF00", "#D1EDFF", "#B9BDB6"};
    /** Field names of J.rec's positional record, in its order. */
    private static final String[] RECORD_KEYS = {"n", "s", "r", "m", "v", "w", "d", "i"};

    @Implementation
    protected static void __staticInitializer__() {
    }

    /** A plain page head with theme index's colours. */
    @Implementation
    public String getStyle(int index) {
        return "<html><head><style>body{background:" + BACKGROUNDS[index] + ";color:"
                + FOREGROUNDS[index] + "}</style>";
    }

    /** The highlighter engine is a renderer, not rebuilt: an empty script. */
    @Implementation
    public String getCore() {
        return "<script type=\"text/javascript\">/* highlighter stand-in */</script>";
    }

    /** -1 ends the page, -2 closes the code block's tag, any other index opens it. */
    @Implementation
    public String getBrush(int index) {
        if (index == -1) {
            return "</pre></body></html>";
        }
        if (index == -2) {
            return "\">";
        }
        return "</head><body><pre class=\"brush: ";
    }

    /** 0 is the suggestion address, any other index the record address. */
    @Implementation
    public String r(int index) {
        return System.getProperty(SERVER) + (index == 0 ? "/suggest" : "/record");
    }

    /** Posts the record to the record address and answers the flag that comes back. */
    @Implementation
    public String rec(String[] data) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < data.length; i++) {
                form.append(i == 0 ? "" : "&").append(RECORD_KEYS[i]).append('=')
                        .append(URLEncoder.encode(data[i], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(r(1)).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(body);
            }
            return new JSONObject(body.toString("UTF-8")).getString("flag");
        } catch (Exception e) {
            return "-2";
        }
    }
}
