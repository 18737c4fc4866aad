/*
 * Immutable holder of authentication settings: key, user name, password, realm, region, endpoint,
 * client id, token and locale. Instances come only from the nested Builder, because the
 * constructor is private. The builder fixes the key up front and takes each other value through a
 * chained with method. Two instances are equal when all nine fields match, and hashCode uses the
 * same nine fields, so instances work as map keys.
 */
package evridor.sdk;

public class AuthCredentials {
    private final String key;
    private final String username;
    private final String password;
    private final String realm;
    private final String region;
    private final String endpoint;
    private final String clientId;
    private final String token;
    private final String locale;

    /**
     * Each builder value is copied once here, so later calls on the builder do not change an
     * instance that was already built.
     */
    private AuthCredentials(Builder builder) {
        this.key = builder.key;
        this.username = builder.username;
        this.password = builder.password;
        this.locale = builder.locale;
        this.token = builder.token;
        this.region = builder.region;
        this.clientId = builder.clientId;
        this.realm = builder.realm;
        this.endpoint = builder.endpoint;
    }

    /**
     * Only the key is checked. The result is true when the key is non-null and not empty, so a key
     * of a single space counts as present. A null argument throws NullPointerException, because
     * the field is read directly.
     */
    public static boolean isPresent(AuthCredentials credentials) {
        return credentials.key != null && !"".equals(credentials.key);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof AuthCredentials)) return false;
        AuthCredentials credentials = (AuthCredentials) o;
        // Compares all nine fields. Two nulls count as equal; otherwise String.equals is used, so
        // every comparison is case-sensitive.
        return (key == null ? credentials.key == null : key.equals(credentials.key)) &&
                (username == null ? credentials.username == null : username.equals(credentials.username)) &&
                (password == null ? credentials.password == null : password.equals(credentials.password)) &&
                (realm == null ? credentials.realm == null : realm.equals(credentials.realm)) &&
                (region == null ? credentials.region == null : region.equals(credentials.region)) &&
                (endpoint == null ? credentials.endpoint == null : endpoint.equals(credentials.endpoint)) &&
                (clientId == null ? credentials.clientId == null : clientId.equals(credentials.clientId)) &&
                (token == null ? credentials.token == null : token.equals(credentials.token)) &&
                (locale == null ? credentials.locale == null : locale.equals(credentials.locale));

    }

    @Override
    public int hashCode() {
        // Mixes the same nine fields as equals, so equal instances get equal hashes. The order
        // differs from equals, which does not affect that rule. Example: starting at 17, a key of
        // "a" (hash 97) gives 31*17+97 = 624. Each null field adds 0 before the next multiply by
        // 31.
        int result = 17;
        result = 31 * result + (key == null ? 0 : key.hashCode());
        result = 31 * result + (username == null ? 0 : username.hashCode());
        result = 31 * result + (password == null ? 0 : password.hashCode());
        result = 31 * result + (endpoint == null ? 0 : endpoint.hashCode());
        result = 31 * result + (realm == null ? 0 : realm.hashCode());
        result = 31 * result + (region == null ? 0 : region.hashCode());
        result = 31 * result + (clientId == null ? 0 : clientId.hashCode());
        result = 31 * result + (token == null ? 0 : token.hashCode());
        result = 31 * result + (locale == null ? 0 : locale.hashCode());
        return result;
    }

    public String getKey() {
        return key;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getRealm() {
        return realm;
    }

    public String getRegion() {
        return region;
    }

    public String getClientId() {
        return clientId;
    }

    public String getToken() {
        return token;
    }

    public String getLocale() {
        return locale;
    }

    public String getEndpoint() {
        return endpoint;
    }

    /**
     * Collects values for one instance. Only the key is fixed by the constructor. Every other
     * field starts null and keeps the last value passed to its with method, and each of those
     * methods returns this so calls can be chained.
     */
    public static class Builder {
        private final String key;
        private String username;
        private String password;
        private String realm;
        private String region;
        private String endpoint;
        private String clientId;
        private String token;
        private String locale;

        /**
         * No check is made, so the key may be null or empty. isPresent then reports it as missing.
         */
        public Builder(String key) {
            this.key = key;
        }

        public Builder withUsername(String username) {
            this.username = username;
            return this;
        }

        public Builder withPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder withRealm(String realm) {
            this.realm = realm;
            return this;
        }

        public Builder withRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder withEndpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public Builder withClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder withToken(String token) {
            this.token = token;
            return this;
        }

        public Builder withLocale(String locale) {
            this.locale = locale;
            return this;
        }

        /**
         * Each call makes a new instance from the current values. One builder can therefore
         * produce several instances, and changes made after a build affect only later builds.
         */
        public AuthCredentials build() {
            return new AuthCredentials(this);
        }
    }
}
