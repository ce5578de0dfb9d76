package host;

import com.zentalia.lpvr.avslib.connection.ClientUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stand-in server (stubs/server) started as the README says, on a free port, with a files
 * folder of its own; the setting lorvivik.server points the app at it. Its output is kept, for
 * the verification codes it prints as text messages.
 */
public class Server {
    private static final List<String> output = new CopyOnWriteArrayList<>();
    public static File files;

    public static synchronized void start() throws Exception {
        if (files != null) return;
        files = Files.createTempDirectory("server-files").toFile();
        File macList = new File(files, "UpLoader/apk/lorvivik.mac.txt");
        macList.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/files/UpLoader/apk/lorvivik.mac.txt").toPath(), macList.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Process server = new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"),
                "stubs/server/AccountServer.java", "0", files.getPath()).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        BufferedReader lines = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String first = lines.readLine();
        if (first == null || !first.startsWith("listening on ")) throw new IllegalStateException("server: " + first);
        System.setProperty(ClientUtil.SERVER, "http://localhost:" + first.split(" ")[2].replace(",", ""));
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = lines.readLine()) != null; ) output.add(line);
            } catch (Exception ended) {
                // the server is gone
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** Hands the voice service the directives (one a line) it answers the next voice request with. */
    public static void answer(String directives) throws Exception {
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(System.getProperty(ClientUtil.SERVER) + "/avs/answer").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(directives.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        if (post.getResponseCode() != 204) throw new IllegalStateException("answer refused: " + post.getResponseCode());
    }

    /** What the server has printed so far. */
    public static List<String> output() {
        return output;
    }

    /** The last code the server sent to that phone, as the phone's text message shows it. */
    public static String code(String phone) {
        String code = null;
        for (String line : output) {
            if (line.startsWith("code for " + phone + " ")) code = line.substring(line.lastIndexOf(' ') + 1);
        }
        return code;
    }
}
