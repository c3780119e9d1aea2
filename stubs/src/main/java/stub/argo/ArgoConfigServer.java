package stub.argo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for the remote Argo config service, which can't be reached here. It holds the configs
 * of each app id as a JSON file, argo/<app id>.json, and answers a profile with its app id's file.
 */
public class ArgoConfigServer {
    /**
     * @return the configs for the profile's "app_id" as JSON text, or null when it has none
     */
    public static String query(Map<String, String> profile) {
        InputStream in = ArgoConfigServer.class.getResourceAsStream("/argo/" + profile.get("app_id") + ".json");
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
