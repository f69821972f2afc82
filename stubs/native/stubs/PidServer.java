// Stand-in for the Pinkfong ID sign-in server (OAuth 2 with PKCE), on LocalServer. It holds the codes it gave
// and the tokens it issued, and answers from them:
//   GET  /pid/oauth2/authorize?...  the sign-in page, answered at once for the account in `user`: 302 to
//                                   redirect_uri?code=&state= (or ?error=access_denied&state= when user is null)
//   POST /pid/oauth2/token          grant_type=authorization_code: a code once, with its client_id, redirect_uri and
//                                   a code_verifier that hashes to its code_challenge; answers the tokens or invalid_grant
package stubs;

import android.net.Uri;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class PidServer {
    /** The account that signs in at the page; null: the user refuses. */
    public static volatile String user = "pinkfong-kid";
    /** Access token to the account it was issued for. */
    public static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, Uri> codes = new HashMap<>();

    /** Starts LocalServer with the sign-in paths; returns their base URL. */
    public static String start() throws Exception {
        String base = LocalServer.url() + "/pid/oauth2";
        LocalServer.route("/pid/oauth2/", r -> {
            if (r.path.endsWith("/authorize")) {
                Uri query = r.queryParameters();
                Uri.Builder back = Uri.parse(query.getQueryParameter("redirect_uri")).buildUpon();
                if (user == null) {
                    back.appendQueryParameter("error", "access_denied");
                } else {
                    String code = UUID.randomUUID().toString();
                    synchronized (codes) {
                        codes.put(code, query);
                    }
                    back.appendQueryParameter("code", code);
                }
                LocalServer.Response redirect = LocalServer.Response.text(302, "");
                redirect.headers.put("Location", back.appendQueryParameter("state", query.getQueryParameter("state")).toString());
                return redirect;
            }
            Uri form = r.formParameters();
            Uri asked;
            synchronized (codes) {
                asked = codes.remove(String.valueOf(form.getQueryParameter("code")));
            }
            if (!"authorization_code".equals(form.getQueryParameter("grant_type")) || asked == null
                    || !asked.getQueryParameter("client_id").equals(form.getQueryParameter("client_id"))
                    || !asked.getQueryParameter("redirect_uri").equals(form.getQueryParameter("redirect_uri"))
                    || !asked.getQueryParameter("code_challenge").equals(challenge(form.getQueryParameter("code_verifier")))) {
                return new LocalServer.Response(400, "application/json", "{\"error\":\"invalid_grant\"}".getBytes(StandardCharsets.UTF_8));
            }
            String token = UUID.randomUUID().toString();
            synchronized (tokens) {
                tokens.put(token, user);
            }
            return LocalServer.Response.json("{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\",\"expires_in\":3600,"
                    + "\"refresh_token\":\"" + UUID.randomUUID() + "\"}");
        });
        return base;
    }

    private static String challenge(String verifier) throws Exception {
        if (verifier == null) {
            return "";
        }
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
        return Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
