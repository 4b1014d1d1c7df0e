package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's backend: the user accounts service. It keeps accounts, their upvotes,
 * the newsletter list and issued Google access tokens in memory, and issues and checks HS256
 * JWTs signed with a key made at start-up. A refusal is thrown as a Refusal carrying the message
 * the server sends back.
 */
final class Accounts {

    static final String EMAIL_TYPE = "Email and Password";
    private static final long TOKEN_SECONDS = 30L * 24 * 3600;

    /** One account. Social accounts have no password. */
    static final class Account {
        String type;
        String provider;
        String email;
        String password;
        String firstName;
        String lastName;
        boolean verified;
        final LinkedHashSet<String> votes = new LinkedHashSet<>();
    }

    /** A request the service turns down; the server answers it with HTTP 422. */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refusal(String message) {
            super(message);
        }
    }

    private final String base;
    private final byte[] key = new byte[32];
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Set<String> newsletter = new HashSet<>();
    private final Map<String, String> googleCodes = new HashMap<>();

    Accounts(String base) {
        this.base = base;
        new SecureRandom().nextBytes(key);
    }

    void clear() {
        accounts.clear();
        newsletter.clear();
        googleCodes.clear();
    }

    /** Sign-in with email and password: answers {jwt}. */
    JsonObject authorize(JsonObject body) {
        Account a = accounts.get(lower(Store.str(body, "email")));
        if (a == null || a.password == null || !a.password.equals(Store.str(body, "password"))) {
            throw new Refusal("The email or password is incorrect.");
        }
        return jwtReply(a, false);
    }

    /** Sign-up with email and password. New email accounts start unverified. */
    JsonObject createEmail(JsonObject body) {
        String email = lower(Store.str(body, "email"));
        String first = Store.str(body, "firstname");
        String last = Store.str(body, "lastname");
        String password = Store.str(body, "password");
        if (email.isEmpty() || !email.contains("@") || first.isEmpty() || last.isEmpty() || password.isEmpty()) {
            throw new Refusal("First name, last name, a valid email and a password are required.");
        }
        if (accounts.containsKey(email)) {
            throw new Refusal("An account with this email already exists.");
        }
        Account a = new Account();
        a.type = EMAIL_TYPE;
        a.email = email;
        a.password = password;
        a.firstName = first;
        a.lastName = last;
        accounts.put(email, a);
        sendVerification(a);
        return jwtReply(a, true);
    }

    /**
     * Sign-in or sign-up with a provider token. A Google token must come from the token exchange;
     * any other provider's token is taken as the user's identity. The first call creates a
     * verified account and answers welcome true.
     */
    JsonObject createSocial(String provider, JsonObject body) {
        String token = Store.str(body, "token");
        String identity = provider.equals("google") ? googleCodes.get(token) : token;
        if (token.isEmpty() || identity == null) {
            throw new Refusal("The " + provider + " sign-in could not be confirmed.");
        }
        String email = provider + "-" + hex(sha256(identity)).substring(0, 10) + "@example.com";
        Account a = accounts.get(email);
        if (a != null) {
            return jwtReply(a, false);
        }
        a = new Account();
        a.type = provider.substring(0, 1).toUpperCase() + provider.substring(1);
        a.provider = provider;
        a.email = email;
        a.firstName = a.type;
        a.lastName = "Reader";
        a.verified = true;
        accounts.put(email, a);
        return jwtReply(a, true);
    }

    /** The Google token exchange: a form with a code gives an access token createSocial takes. */
    JsonObject googleToken(Map<String, String> form) {
        String code = form.getOrDefault("code", "");
        if (code.isEmpty()) {
            throw new Refusal("The authorization code is missing.");
        }
        String token = "stub-" + UUID.randomUUID();
        googleCodes.put(token, code);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        return o;
    }

    /** The signed-in user's profile, with a fresh token as jwt_token. */
    JsonObject show(Account a, long exp) {
        JsonObject o = new JsonObject();
        o.addProperty("type", a.type);
        o.addProperty("account_href", base + "/accounts/show");
        o.addProperty("firstName", a.firstName);
        o.addProperty("lastName", a.lastName);
        o.addProperty("email", a.email);
        o.addProperty("is_facebook", "facebook".equals(a.provider));
        o.addProperty("is_google", "google".equals(a.provider));
        o.addProperty("verified", a.verified);
        o.addProperty("initials", (a.firstName.substring(0, 1) + a.lastName.substring(0, 1)).toUpperCase());
        o.addProperty("account_type", a.provider == null ? "email" : "social");
        o.addProperty("exp", String.valueOf(exp));
        o.addProperty("user_account_exists", true);
        o.addProperty("jwt_token", jwt(a.email));
        return o;
    }

    /** New names, and a new password when currentPassword matches and newPassword equals confirm. */
    JsonObject update(Account a, JsonObject body) {
        String newPassword = Store.str(body, "newPassword");
        if (!newPassword.isEmpty()) {
            if (a.password == null || !a.password.equals(Store.str(body, "currentPassword"))) {
                throw new Refusal("The current password is incorrect.");
            }
            if (!newPassword.equals(Store.str(body, "confirm"))) {
                throw new Refusal("The new passwords do not match.");
            }
            a.password = newPassword;
        }
        if (!Store.str(body, "firstname").isEmpty()) {
            a.firstName = Store.str(body, "firstname");
        }
        if (!Store.str(body, "lastname").isEmpty()) {
            a.lastName = Store.str(body, "lastname");
        }
        return jwtReply(a, false);
    }

    JsonObject delete(Account a) {
        accounts.remove(a.email);
        return info("The account " + a.email + " was deleted.");
    }

    JsonObject forgotPassword(JsonObject body) {
        Account a = known(Store.str(body, "email"));
        System.out.println("[stub] email to " + a.email + ": a link to choose a new password");
        return info("A link to reset your password was sent to " + a.email + ".");
    }

    JsonObject sendVerificationEmail(JsonObject body) {
        Account a = known(Store.str(body, "email"));
        sendVerification(a);
        return info("A verification email was sent to " + a.email + ".");
    }

    /** The link from a verification email: marks the account verified when the token matches. */
    String verify(String email, String token) {
        Account a = known(email);
        if (!sign("verify:" + a.email).equals(token)) {
            throw new Refusal("This verification link is not valid.");
        }
        a.verified = true;
        return a.email;
    }

    void markVerified(String email) {
        known(email).verified = true;
    }

    /** The newsletter: {success: true} the first time an address signs up. */
    JsonObject newsletter(JsonObject body) {
        String email = lower(Store.str(body, "email"));
        JsonObject o = new JsonObject();
        if (!email.contains("@")) {
            o.addProperty("success", false);
            o.addProperty("errormsg", "Please enter a valid email address.");
        } else if (!newsletter.add(email)) {
            o.addProperty("success", false);
            o.addProperty("errormsg", email + " is already signed up.");
        } else {
            o.addProperty("success", true);
        }
        return o;
    }

    /** Total upvotes the accounts gave an entry. */
    int votesFor(String entryId) {
        int n = 0;
        for (Account a : accounts.values()) {
            n += a.votes.contains(entryId) ? 1 : 0;
        }
        return n;
    }

    /**
     * The account behind an "Authorization: Bearer" header, or null when the token is missing,
     * badly signed, expired or its account is gone.
     */
    Account user(String authorization) {
        long exp = expiry(authorization);
        return exp < 0 ? null : accounts.get(payload(authorization).get("email").getAsString());
    }

    /** The exp (seconds) of a valid bearer token, or -1. */
    long expiry(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return -1;
        }
        String[] parts = authorization.substring(7).trim().split("\\.");
        if (parts.length != 3 || !sign(parts[0] + "." + parts[1]).equals(parts[2])) {
            return -1;
        }
        long exp = payload(authorization).get("exp").getAsLong();
        return exp > System.currentTimeMillis() / 1000 ? exp : -1;
    }

    private JsonObject payload(String authorization) {
        String part = authorization.substring(7).trim().split("\\.")[1];
        return JsonParser.parseString(new String(Base64.getUrlDecoder().decode(part), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    String jwt(String email) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject payload = new JsonObject();
        payload.addProperty("email", email);
        payload.addProperty("iat", now);
        payload.addProperty("exp", now + TOKEN_SECONDS);
        String signed = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64(payload.toString().getBytes(StandardCharsets.UTF_8));
        return signed + "." + sign(signed);
    }

    private JsonObject jwtReply(Account a, boolean welcome) {
        JsonObject o = new JsonObject();
        o.addProperty("jwt", jwt(a.email));
        o.addProperty("welcome", welcome);
        return o;
    }

    private void sendVerification(Account a) {
        System.out.println("[stub] email to " + a.email + ": verify at " + base + "/accounts/verify?email="
                + Store.encode(a.email) + "&token=" + sign("verify:" + a.email));
    }

    private Account known(String email) {
        Account a = accounts.get(lower(email));
        if (a == null) {
            throw new Refusal("No account was found for this email.");
        }
        return a;
    }

    private static JsonObject info(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("info", message);
        return o;
    }

    private String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return b64(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }

    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String lower(String s) {
        return s.trim().toLowerCase();
    }
}
