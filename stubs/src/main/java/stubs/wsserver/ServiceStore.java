package stubs.wsserver;
/** What the HTTP side of the web services server stand-in reads from its store. */
public interface ServiceStore {
    /** A copy of the stored document at uri (e.g. tig:///admin/wscontext/S), or null. */
    org.w3c.dom.Document document(String uri);
    /** The uris of the stored documents that start with prefix (e.g. tig:///admin/wscontext/). */
    java.util.List<String> uris(String prefix);
    /** A server property by key, e.g. WebservicesConfiguration/Globals/http-security/enabled; null if unset. */
    String property(String key);
    /** True when user/password is a user of the server. */
    boolean authenticate(String user, String password);
    /** Appends an entry to log:///webservices (level info|warning|error|debug). */
    void log(String level, String message);
}
